/*
 * Close-button listener for the single-image banner: it empties the banner, hides it and removes
 * its background, without notifying any ad listener.
 */
package cn.ralrinor.android.ads;

import android.view.View;

/**
 * 关闭横幅广告的监听器
 */
class BannerCloseListener implements View.OnClickListener {

	final BannerAdView bannerAdView;

	BannerCloseListener(BannerAdView bannerAdView) {

		this.bannerAdView = bannerAdView;
	}

	@Override
	public void onClick(View v) {

		bannerAdView.removeAllViews();
		bannerAdView.setVisibility(View.GONE);
		bannerAdView.setBackgroundDrawable(null);

	}
}
