/*
 * Page-event client for the ad-wall WebView: load errors go to the owning view's pageHelper with
 * the ad type and ad data, and every URL navigation is decided by that helper.
 */
package cn.ralrinor.android.ads;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ralrinor.android.model.AdInfo;

/**
 * 广告墙内容页的系统消息处理处理器。<br>
 * 
 */
class AdWebViewClient extends WebViewClient {
	final AdWebView adWebView;
	private final AdInfo adData;
	private final int adType;

	public AdWebViewClient(AdWebView adWebView, AdInfo adData, int adType) {
		super();
		this.adWebView = adWebView;
		this.adData = adData;
		this.adType = adType;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		adWebView.pageHelper.handleError(view, errorCode, description, failingUrl, adType, adData);
	}

	/**
	 * 在URL跳转过程中，交由页面辅助类判断并处理.<br>
	 * 
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true stops the WebView from loading the URL itself; the helper's answer is
		// passed through as is.
		return adWebView.pageHelper.handleUrlOverride(view, url);
	}

}
