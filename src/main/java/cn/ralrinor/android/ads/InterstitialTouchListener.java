/*
 * Starts the ad task with code 1 when a touch ends without having moved or been cancelled, which
 * counts it as a tap.
 */
package cn.ralrinor.android.ads;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import cn.ralrinor.android.ad.TaskLauncher;
import cn.ralrinor.android.model.AdInfo;

class InterstitialTouchListener implements View.OnTouchListener {
	final InterstitialAdView interstitial;
	private final Context context;
	private final AdInfo adInfo;
	/**
	 * Set on ACTION_DOWN and cleared by move, cancel or outside events; ACTION_UP acts only while
	 * it is still set.
	 */
	private boolean touched;
	
	InterstitialTouchListener(InterstitialAdView interstitial,
			Context context, AdInfo adInfo) {
		this.interstitial = interstitial;
		this.context = context;
		this.adInfo = adInfo;
		touched = false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			touched = true;
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			touched = false;
			break;
		case MotionEvent.ACTION_MOVE:
			touched = false;
			break;
		case MotionEvent.ACTION_UP:
			if (touched) {
				TaskLauncher.startAdTask(context, adInfo, 1);
			}
			break;
		}
		// Returning false leaves the event unconsumed, so the view still gets its own touch
		// handling, such as scrolling the web page.
		return false;
	}
}
