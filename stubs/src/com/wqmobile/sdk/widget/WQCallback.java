/*
 * Stand-in for the WeiQian ad SDK's callback (com.wqmobile.sdk.widget.WQCallback), which is not
 * here: an ad received or failed.
 */
package com.wqmobile.sdk.widget;

public interface WQCallback {

	void didReceiveAd();

	void didFailReceiveAd();
}
