/*
 * Builds an interstitial's content inside a RelativeLayout, chosen by the ad's show mode: "1"
 * shows a banner, "2" shows a popup image and "3" shows a web page. An ad that is missing or fails
 * isValid, or any exception during setup, finishes the hosting Activity and reports a dismiss to
 * the static InterstitialAd listener. Mode "3" reuses the web view that InterstitialManager
 * preloaded, if there is one, and otherwise builds a new AdWebView. It then clears that shared
 * reference, starts an AdLoadTask on a new thread and reports a present to the listener.
 */
package cn.ralrinor.android.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import cn.ralrinor.android.BorderType;
import cn.ralrinor.android.InterstitialAd;
import cn.ralrinor.android.ad.AppLogger;
import cn.ralrinor.android.ad.BitmapLoader;
import cn.ralrinor.android.download.InterstitialManager;
import cn.ralrinor.android.model.AdInfo;

public class InterstitialAdView extends RelativeLayout {
	private AdInfo adInfo = null;
	private Context context = null;
	/**
	 * Size passed in by the caller; each mode sizes its content to 95% of the width and 94% of the
	 * height.
	 */
	int width;
	int height;
	private LayoutParams contentParams;
	
	/**
	 * The context must be an Activity, because both failure paths cast it and call finish(); the
	 * ad is checked before anything is drawn.
	 */
	public InterstitialAdView(Context context, AdInfo _adInfo,
			int width, int height, String borderType, int defaultFrameId) {
		super(context);
		try{
			this.context = context;
			adInfo = _adInfo;		
	
			// An invalid ad ends the screen at once, and the return leaves this view with no
			// children.
			if (adInfo == null || !adInfo.isValid(this.context)) {
				((Activity)this.context).finish();
				if (InterstitialAd.adListener != null) {
					InterstitialAd.adListener.onDismissScreen();
				}
				
				return;
			}
			
			this.width = width;
			this.height = height;		
			
			// A nonzero resource id takes priority over borderType; otherwise the border bitmap is
			// loaded from aduu_res by matching borderType against the BorderType enum names.
			if (defaultFrameId != 0) {
				setBackgroundResource(defaultFrameId);
			}else {
				if (borderType.equals(BorderType.Black.name())) {
					setBackgroundDrawable(new BitmapDrawable(BitmapLoader.
							loadBitmapFromAssetOrFile(context, "aduu_res/border_black.png", true)));
				}else if (borderType.equals(BorderType.White.name())) {
					setBackgroundDrawable(new BitmapDrawable(BitmapLoader.
							loadBitmapFromAssetOrFile(context, "aduu_res/border_white.png", true)));
				}else if (borderType.equals(BorderType.None)){
				}
			}

			String adMode = _adInfo.getShowMode();
			if ("1".equals(adMode)) {
				// draw the banner view.
				contentParams = new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				// Example: a width of 720 and a height of 1280 give 684 by 1203 pixels, because
				// the cast truncates 1203.2 down to 1203.
				contentParams.height = (int) (height * 0.94);
				contentParams.width = (int) (width * 0.95);
				BannerAdView bannerAdView = new BannerAdView(this.context, this.adInfo, 1, 
						(int)(width * 0.95),(int)(height * 0.94));
				bannerAdView.adjustLayout();
				this.removeAllViews();
				this.addView(bannerAdView, contentParams);
				AppLogger.info("DDD","---------------------------------");
			}
			
			if ("2".equals(adMode)) {
				// draw the popup view.
				contentParams = new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				contentParams.height = (int) (height * 0.94);
				contentParams.width = (int) (width * 0.95);
				// Close flag 1 makes buildView leave out the close button inside the interstitial.
				PopupAdView popupAdView = new PopupAdView(this.context, this.adInfo, 1);
				popupAdView.buildView();				
				this.removeAllViews();
				this.addView(popupAdView, contentParams);
				AppLogger.info("DDD","---------------------------------");
				addView(new PopupAdView(context, adInfo));
			}
			
			if ("3".equals(adMode)) {
				contentParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				contentParams.height = (int) (height * 0.94);
				contentParams.width = (int) (width * 0.95);
				
				AppLogger.info("DDD11111111", InterstitialManager.preloadedWebView + "---" + _adInfo.getAdUrl());
				// preloadedWebView is static state shared through InterstitialManager; when it is
				// null, a fresh AdWebView is built and configured here.
				if (InterstitialManager.preloadedWebView == null) {
					AdWebView _wv = null;
					if (_adInfo.getAdUrl().endsWith(".zip")) {
						String []filePaths = InterstitialManager.getInstance(context).extractHtmlFiles(_adInfo.getAdUrl());
						_wv = new AdWebView(context, null ,"file://" + filePaths[0], _adInfo, 2);
					}else {
						_wv = new AdWebView(context, null, _adInfo.getAdUrl(), _adInfo, 2);
					}
					
					_wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
					_wv.requestFocus(View.FOCUS_DOWN);
					_wv.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
					_wv.getSettings().setBuiltInZoomControls(false);
					_wv.setHorizontalScrollBarEnabled(false);
					_wv.setVerticalScrollBarEnabled(false);
					// On a freshly built view, a tap starts the ad task through
					// InterstitialTouchListener, while a preloaded view gets a ClickTrackListener
					// instead.
					_wv.setOnTouchListener(new InterstitialTouchListener(this, context, _adInfo));
					this.removeAllViews();
					this.addView(_wv, contentParams);					
				}else {
					if (_adInfo.getAdUrl().endsWith(".zip")) {
						String []filePaths = InterstitialManager.getInstance(context).extractHtmlFiles(_adInfo.getAdUrl());
						InterstitialManager.preloadedWebView.loadUrl("file://" + filePaths[0]);
					}else {
						InterstitialManager.preloadedWebView.loadUrl(_adInfo.getAdUrl());
					}
					
					InterstitialManager.preloadedWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
					InterstitialManager.preloadedWebView.requestFocus(View.FOCUS_DOWN);
					InterstitialManager.preloadedWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
					InterstitialManager.preloadedWebView.getSettings().setBuiltInZoomControls(false);
					InterstitialManager.preloadedWebView.setHorizontalScrollBarEnabled(false);
					InterstitialManager.preloadedWebView.setVerticalScrollBarEnabled(false);
					InterstitialManager.preloadedWebView.setOnTouchListener(
							new ClickTrackListener(this, context, _adInfo));
					this.removeAllViews();
					this.addView(InterstitialManager.preloadedWebView, contentParams);
				}
				new Thread(new AdLoadTask(this, context, _adInfo)).start();				
				// Clearing the shared reference after use means each preloaded view is shown by at
				// most one interstitial.
				InterstitialManager.preloadedWebView = null;
				if(InterstitialAd.adListener != null) {
					InterstitialAd.adListener.onPresentScreen();
				}
			}
			
			AppLogger.debug("DDD","INTERSTITIAL_AD_MODE_OK..（（（（（....");
		}catch (Exception ex) {
			((Activity)this.context).finish();
			// The Activity was finished just above, the same way as for an invalid ad, and a
			// dismiss is now reported.
			if (InterstitialAd.adListener != null) {
				InterstitialAd.adListener.onDismissScreen();
			}
		}
	}
}
