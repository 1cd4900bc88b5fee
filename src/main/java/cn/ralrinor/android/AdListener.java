/*
 * Declares the callbacks through which AdView and the interstitial screens tell the app about ad
 * results and screen changes.
 */
package cn.ralrinor.android;

/**
 * Callbacks of the SDK's banner, interstitial and show-ad requests. Error codes of
 * onReceiveFail: 0 an empty reply, 1 a failed request, 2 no valid ad.
 */
public interface AdListener {

	void onReceiveSuccess();

	void onReceiveFail(int errorCode);

	void onPresentScreen();

	void onDismissScreen();

	void onAdSwitch();
}
