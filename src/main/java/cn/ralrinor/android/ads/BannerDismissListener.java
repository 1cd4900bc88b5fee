/*
 * Close-button listener for the double-image banner: it empties, hides and clears the banner's
 * background. It then calls onDismissScreen on the static AdView.adListener if one is set.
 */
package cn.ralrinor.android.ads;

import android.view.View;

import cn.ralrinor.android.AdView;

/**
 * 横幅广告关闭监听器
 */
class BannerDismissListener implements View.OnClickListener {

	final BannerAdView bannerAdView;

	BannerDismissListener(BannerAdView bannerAdView) {

		this.bannerAdView = bannerAdView;
	}

	@Override
	public void onClick(View v) {

		bannerAdView.removeAllViews();
		bannerAdView.setVisibility(View.GONE);
		bannerAdView.setBackgroundDrawable(null);

		// 广告关闭回调
		if (AdView.adListener != null) {
			AdView.adListener.onDismissScreen();
		}

	}
}
