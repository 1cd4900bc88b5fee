/*
 * Handler that, on each message, puts bannerView.selectedImage into the next ImageView of
 * bannerView.ivs. After the last one it cancels and clears the timer and finishes the activity.
 */
package cn.ralrinor.android.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * 逐个设置图片的处理器，全部设置完毕后结束页面.
 */
class FrameHandler extends Handler {
	final RotatingBannerView bannerView;
	int frameIndex = 0;

	FrameHandler(RotatingBannerView bannerView) {
		super();
		this.bannerView = bannerView;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (this.frameIndex < bannerView.ivs.length) {
			if (bannerView.selectedImage != null) {
				bannerView.ivs[this.frameIndex].setImageBitmap(bannerView.selectedImage);
			}
		}

		this.frameIndex++;
		// With three image views, the third message fills ivs[2], frameIndex becomes 3 and the
		// page closes.
		if (this.frameIndex >= bannerView.ivs.length) {
			if (bannerView.timer != null) {
				bannerView.timer.cancel();
			}
			bannerView.timer = null;

			((Activity) bannerView.context).finish();// 结束消息页面
		}
	}
}
