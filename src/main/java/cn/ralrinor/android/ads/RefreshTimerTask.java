/*
 * Timer task that posts message 1 to bannerView.handler on each tick, so the frame work moves from
 * the timer thread to the handler's thread.
 */
package cn.ralrinor.android.ads;

import java.util.TimerTask;

/**
 * 定时向处理器发送消息的任务.
 */
class RefreshTimerTask extends TimerTask {

	final RotatingBannerView bannerView;

	RefreshTimerTask(RotatingBannerView bannerView) {
		super();
		this.bannerView = bannerView;
	}

	@Override
	public void run() {
		bannerView.handler.sendEmptyMessage(1);
	}
}
