/*
 * Close-button listener for the RotatingBannerView page. It finishes the activity, so
 * bannerView.context must be an Activity, then calls onDismissScreen on
 * InterstitialManager.adListener when one is registered.
 */
package cn.ralrinor.android.ads;

import android.app.Activity;
import android.view.View;

import cn.ralrinor.android.download.InterstitialManager;

/**
 * 消息页面关闭按钮点击监听器
 */
class CloseActivityListener implements View.OnClickListener {
	final RotatingBannerView bannerView;

	CloseActivityListener(RotatingBannerView bannerView) {
		this.bannerView = bannerView;
	}

	@Override
	public void onClick(View v) {
		((Activity) bannerView.context).finish();

		// 通知广告监听器
		if (InterstitialManager.adListener != null) {
			InterstitialManager.adListener.onDismissScreen();
		}
	}
}
