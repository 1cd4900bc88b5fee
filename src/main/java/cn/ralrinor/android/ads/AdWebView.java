/*
 * WebView that loads an ad-wall URL and wires its behaviour in one init pass. It creates the
 * WebPageHelper that both attached clients delegate to, and exposes an AdWallBridge to page
 * scripts. It enables JavaScript and zoom, and routes back presses, page errors, URL overrides,
 * alerts and progress to its helper classes.
 */
package cn.ralrinor.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.ralrinor.android.ad.AdWallBridge;
import cn.ralrinor.android.core.WebPageHelper;
import cn.ralrinor.android.model.AdInfo;

/**
 * 广告墙的Web容器。
 */
public class AdWebView extends WebView {
	private Context context;

	public AdWebView(final Context context, final ProgressBar progressBar, String url,
			final AdInfo adData, final int adType) {
		super(context);
		init(context, progressBar, url, adData, adType);
	}

	/**
	 * 广告墙Web页面所需的基本属性配置.
	 */
	void init(final Context context, final ProgressBar progressBar, String url,
			final AdInfo adData, final int adType) {
		this.context = context;
		// pageHelper must exist before any client callback fires, because AdWebViewClient and
		// AdWebChromeClient dereference it directly.
		this.pageHelper = new WebPageHelper(this.context);

		this.loadUrl(url);

		this.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		// Page scripts reach the bridge under the global name AduuJS; they can only run because
		// JavaScript is enabled further down.
		this.addJavascriptInterface(new AdWallBridge(this.context, this), "AduuJS");

		this.setBackgroundColor(Color.TRANSPARENT);
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		this.requestFocus(View.FOCUS_DOWN);
		this.getSettings().setBuiltInZoomControls(true);
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setDefaultTextEncodingName("utf-8");// 避免中文乱码.
		this.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// 设置适应屏幕选项开启.
		this.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		// 截获返回按键
		this.setOnKeyListener(new WebBackKeyListener(this));

		// 页面加载监听
		this.setWebViewClient(new AdWebViewClient(this, adData, adType));

		// JS脚本弹框等情况处理
		this.setWebChromeClient(new AdWebChromeClient(this, progressBar, adData, adType));
	}

	WebPageHelper pageHelper;

}
