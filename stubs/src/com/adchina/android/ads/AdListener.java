/*
 * Stand-in for the AdChina ad SDK's listener (com.adchina.android.ads.AdListener), which is not here:
 * the callbacks the AdChina adapter implements.
 */
package com.adchina.android.ads;

import com.adchina.android.ads.views.AdView;

public interface AdListener {

	boolean OnRecvSms(AdView view, String message);
	void onClickBanner(AdView view);
	void onDisplayFullScreenAd();
	void onEndFullScreenLandpage();
	void onFailedToPlayVideoAd();
	void onFailedToReceiveAd(AdView view);
	void onFailedToReceiveFullScreenAd();
	void onFailedToReceiveVideoAd();
	void onFailedToRefreshAd(AdView view);
	void onPlayVideoAd();
	void onReceiveAd(AdView view);
	void onRefreshAd(AdView view);
	void onReceiveFullScreenAd();
	void onReceiveVideoAd();
	void onStartFullScreenLandPage();
}
