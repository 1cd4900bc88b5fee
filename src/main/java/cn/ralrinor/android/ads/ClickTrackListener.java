/*
 * Touch listener that counts a tap on an interstitial as a click only when the finger goes down
 * and up with no move, cancel or outside event in between. On such a release it starts the ad task
 * for the stored ad data with the argument 1.
 */
package cn.ralrinor.android.ads;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import cn.ralrinor.android.ad.TaskLauncher;
import cn.ralrinor.android.model.AdInfo;

// 广告点击监听器（内部类）
class ClickTrackListener  implements View.OnTouchListener {
	final InterstitialAdView adDisplayView;
	private final Context context;
	private final AdInfo adData;
	/**
	 * Marks whether the current gesture can still count as a click; any ACTION_MOVE clears it,
	 * even a small jitter.
	 */
	private boolean touched=false;
	ClickTrackListener(InterstitialAdView adDisplayView,Context context,AdInfo adData) {
		this.adDisplayView=adDisplayView;
		this.context=context;
		this.adData=adData;
		touched=false;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touched=true;
                break;
            case MotionEvent.ACTION_MOVE:
                touched=false;
                 break;
            case MotionEvent.ACTION_UP:
                 // 按下后未移动或取消时才算一次点击
                 if(touched)
                 {
                	 TaskLauncher.startAdTask(context, adData, 1);
                 }
                 break;
            case MotionEvent.ACTION_CANCEL:
                touched=false;
                break;
            case MotionEvent.ACTION_OUTSIDE:
            	touched=false;
                break;
    
		}
		// Returning false leaves the event unconsumed, so the view's own touch and click handling
		// still runs.
		return false;
   
	}
}
