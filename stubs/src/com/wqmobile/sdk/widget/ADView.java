/*
 * Stand-in for the WeiQian ad SDK's banner view (com.wqmobile.sdk.widget.ADView), which is not here.
 * Once initialised and shown in a window, it reports to its callback: received when both the app id
 * and the publisher id are given, failed otherwise.
 */
package com.wqmobile.sdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;

public class ADView extends RelativeLayout {

	private String appId;
	private String publisherId;
	private boolean initialised;
	private WQCallback callback;

	public ADView(Context context) {
		super(context);
	}

	public void Init(String appId, String publisherId, int refreshSeconds, boolean testMode) {
		this.appId = appId;
		this.publisherId = publisherId;
		initialised = true;
	}

	public void setAdReceiveCallBack(WQCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!initialised) return;
		post(new Runnable() {
			public void run() {
				if (callback == null) return;
				if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(publisherId)) callback.didReceiveAd();
				else callback.didFailReceiveAd();
			}
		});
	}
}
