/*
 * Runnable that sends a shown report for adData through the AdRequestManager tied to the stored
 * context; run makes the call on whatever thread executes it.
 */
package cn.ralrinor.android.ads;

import android.content.Context;

import cn.ralrinor.android.ad.AdRequestManager;
import cn.ralrinor.android.model.AdInfo;

//广告显示回报线程
class AdLoadTask implements Runnable
{
	final InterstitialAdView adDisplayView;
	private final Context context;
	private final AdInfo adData;

	AdLoadTask(InterstitialAdView adDisplayView, Context context, AdInfo adData)
	{
		this.adDisplayView=adDisplayView;
		this.context=context;
		this.adData=adData;
	}
	@Override
	public void run() {
		// 发送显示回报
		AdRequestManager.getInstance(context).reportAdShown(adData);
	}

}
