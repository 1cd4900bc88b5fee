/*
 * Stand-in for the AdChina ad SDK's engine (com.adchina.android.ads.AdEngine), which is not here: it
 * holds the listener and plays full screen ads. A full screen request succeeds for a well-formed
 * ad space id (digits) and fails otherwise; a shown ad ends at once, calling the finish listener.
 */
package com.adchina.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class AdEngine {

	private static AdEngine engine;
	public static AdListener listener;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdFullScreenFinishListener finishListener;

	private AdEngine(Context context) {
		this.context = context;
	}

	public static void initAdEngine(Context context) {
		engine = new AdEngine(context);
	}

	public static AdEngine getAdEngine() {
		return engine;
	}

	public static void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void setFullScreenFinishEvent(AdFullScreenFinishListener finishListener) {
		this.finishListener = finishListener;
	}

	public void startFullScreenAd() {
		final boolean ok = AdManager.isAdspaceId(AdManager.fullScreenAdspaceId);
		handler.post(new Runnable() {
			public void run() {
				if (listener == null) return;
				if (ok) listener.onReceiveFullScreenAd();
				else listener.onFailedToReceiveFullScreenAd();
			}
		});
	}

	public void showFullScreenAd(ViewGroup parent) {
		handler.post(new Runnable() {
			public void run() {
				if (finishListener != null) finishListener.finished(context, null);
			}
		});
	}

	public void stopFullScreenAd() {}
}
