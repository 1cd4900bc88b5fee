/*
 * Runnable started by the single-image build; it sends one shown report for the banner's adData
 * using the banner's context.
 */
package cn.ralrinor.android.ads;

import cn.ralrinor.android.ad.AdRequestManager;

/**
 * 横幅广告的显示回报线程
 */
class BannerLoadTask implements Runnable {

	final BannerAdView bannerAdView;

	BannerLoadTask(BannerAdView bannerAdView) {

		this.bannerAdView = bannerAdView;
	}

	@Override
	public void run() {

		// 发送显示回报
		AdRequestManager.getInstance(bannerAdView.context).reportAdShown(bannerAdView.adData);
	}
}
