/*
 * Runnable that reports a popup's ad as shown through the AdRequestManager singleton; PopupAdView
 * starts it on a new thread after each build.
 */
package cn.ralrinor.android.ads;

import cn.ralrinor.android.ad.AdRequestManager;

class PopupLoader implements Runnable {
	final PopupAdView popup;
	
	PopupLoader(PopupAdView popup) {
		this.popup = popup;
	}
	
	@Override
	public void run() {
		AdRequestManager requestManager = AdRequestManager.getInstance(popup.context);
		requestManager.reportAdShown(popup.adInfo);
	}
}
