/*
 * Runnable started by TextAdView.build; it sends one shown report for the view's adData through
 * AdRequestManager with the application context.
 */
package cn.ralrinor.android.ads;

import cn.ralrinor.android.ad.AdRequestManager;

/**
 * 文字广告的显示回报线程
 */
class TextAdLoadTask implements Runnable {

	final TextAdView textAdView;

	TextAdLoadTask(TextAdView textAdView) {
		this.textAdView = textAdView;
	}

	@Override
	public void run() {
		// 发送显示回报
		AdRequestManager.getInstance(textAdView.appContext).reportAdShown(textAdView.adData);
	}
}
