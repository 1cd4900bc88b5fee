/*
 * Stand-in for the AdChina ad SDK's banner view (com.adchina.android.ads.views.AdView), which is not
 * here. An empty ad space id is refused; once started and shown in a window, the banner reports
 * through the engine's listener: received for a well-formed ad space id (digits), failed otherwise.
 */
package com.adchina.android.ads.views;

import android.content.Context;
import android.widget.RelativeLayout;

import com.adchina.android.ads.AdEngine;
import com.adchina.android.ads.AdListener;
import com.adchina.android.ads.AdManager;

public class AdView extends RelativeLayout {

	private final boolean valid;
	private boolean started;

	public AdView(Context context, String adspaceId, boolean showBorder, boolean transparent) {
		super(context);
		valid = AdManager.isAdspaceId(adspaceId);
	}

	public void start() {
		started = true;
		if (isAttachedToWindow()) request();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (started) request();
	}

	private void request() {
		post(new Runnable() {
			public void run() {
				AdListener listener = AdEngine.listener;
				if (listener == null) return;
				if (valid) listener.onReceiveAd(AdView.this);
				else listener.onFailedToReceiveAd(AdView.this);
			}
		});
	}
}
