/*
 * Reads the adapter's current ad on each touch, so the last ad loaded is the one reported and
 * opened.
 */
package com.adsmogo.adapters.api;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.adsmogo.model.obj.WeiQian;

/**
 * A tap on the ad's WebView reports the click beacon and opens the ad's click URL. Every touch is
 * consumed, so links inside the page are not followed.
 */
class AdTouchListener implements View.OnTouchListener {

	private final WeiQianAPIAdapter adapter;

	AdTouchListener(WeiQianAPIAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		WeiQian ad = adapter.ad;
		// Only the finger lift counts, so one tap reports once; a touch before any ad loads does
		// nothing.
		if (event.getAction() == MotionEvent.ACTION_UP && ad != null) {
			AdRequestTask.beacon(ad.getBeaconsClickUrl());
			if (!TextUtils.isEmpty(ad.getClickUrl())) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getClickUrl()));
				// NEW_TASK lets the view's context start the viewer even when it is not an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				v.getContext().startActivity(intent);
			}
		}
		return true;
	}
}
