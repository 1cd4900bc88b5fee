/*
 * Key listener for the ad-wall WebView that turns a back press into in-page history navigation
 * while history remains; otherwise the key passes on.
 */
package cn.ralrinor.android.ads;

import android.view.KeyEvent;
import android.view.View;

/**
 * 广告墙页面的返回按键拦截器。
 * 
 */
class WebBackKeyListener implements View.OnKeyListener {
	final AdWebView adWebView;

	WebBackKeyListener(AdWebView adWebView) {
		this.adWebView = adWebView;
	}

	/** 截获返回按键 **/
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		try {
			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
				if (adWebView.canGoBack()) {
					adWebView.goBack(); // 返回前一个页面
					// Consuming the event keeps the activity from handling back. With no history
					// left, false is returned and back behaves normally.
					return true;
				}
			}
		} catch (Exception ex) {
		}
		return false;
	}

}
