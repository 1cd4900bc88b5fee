/*
 * Chrome client for the ad-wall WebView that handles nothing itself: JS alerts and load progress
 * go to the owning AdWebView's pageHelper, together with the progress bar, ad data and ad type
 * captured at construction.
 */
package cn.ralrinor.android.ads;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.ralrinor.android.model.AdInfo;

/**
 * 广告墙内容的WebView中的Js脚本处理器。<br>
 * 将JS弹框和加载进度交由页面辅助类处理。<br>
 * 
 */
class AdWebChromeClient extends WebChromeClient {
	final AdWebView adWebView;
	private final AdInfo adData;
	private final int adType;
	private final ProgressBar progressBar;

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// The helper's boolean is returned unchanged, so the helper alone decides whether the
		// alert counts as handled.
		return adWebView.pageHelper.handleJsAlert(view, url, message, result);
	}

	public AdWebChromeClient(AdWebView adWebView, ProgressBar progressBar, AdInfo adData,
			int adType) {
		super();
		this.adWebView = adWebView;
		this.adData = adData;
		this.adType = adType;
		this.progressBar = progressBar;

	}

	/** 页面加载进度回调 **/
	@Override
	public void onProgressChanged(WebView view, int progress) {
		adWebView.pageHelper.handleProgress(view, progress, progressBar, adType, adData);
	}

}
