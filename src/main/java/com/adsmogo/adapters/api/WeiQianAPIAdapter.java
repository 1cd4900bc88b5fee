/*
 * Fetches one WeiQian ad and shows it in a WebView. handle runs first: it reads the device user
 * agent and screen density, sizes a 320 by 48 dp slot, and schedules an AdRequestTask at once on
 * the layout's scheduler. parseAd turns server JSON into a WeiQian object, keeping only the first
 * ad. loadAd renders the ad field as text markup, as an image, or as a loaded page. When the page
 * finishes, the WebView client fires the view beacon and reports success through notifyAdResult,
 * which reaches the core listener only while the layout and activity are still alive.
 */
package com.adsmogo.adapters.api;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adapters.AdsMogoAdapterFactory;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.model.obj.WeiQian;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.L;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeiQianAPIAdapter extends AdsMogoAdapter {
	
	/**
	 * Twelve %s placeholders, filled in order from dev to imsi; the slot size sw=320 and sh=48 is
	 * fixed in the string.
	 */
	static String adUrlFormat = "http://s2s.adwaken.cn:8090/wqs2s/getad?dev=%s&key=%s&as=%s&pf=Android&pkg=%s&sw=320&sh=48&exm=true&IP=%s&ac=%s&sr=%s&ct=%s&mf=%s&md=%s&imei=%s&imsi=%s";
	String userAgent  = "";
	/**
	 * Static, so every instance shares it and it keeps the WebView from the latest handle call.
	 */
	static WebView userAgentView;
	private WebView webView;
	private double density;
	private double adHeightPx;
	private double adWidthPx;
	/**
	 * The ad to render; loadAd reports failure while it is null.
	 */
	WeiQian ad;
	
	/**
	 * 类加载时将本适配器登记到已加载适配器列表中
     */
	static {
		L.v("WeiQian API Loaded", "Version:100");
	    // Registers this adapter under key 10056, although notifyAdResult reports its results with
	    // type 56.
	    AdsMogoAdapterFactory.getLoadedMap().put(Integer.valueOf(10056), true);
	    
	}
	
	/**
	 * Reads only ads[0]; returns null when the array is empty or the type is "html".
	 */
	static WeiQian parseAd(final JSONObject json) {
		WeiQian weiQianAd=new WeiQian();
		try {
			final JSONArray ads = json.getJSONArray("ads");
			JSONObject curAd;
			if(ads.length()>0){
				curAd = ads.getJSONObject(0);
			}else{
				return null;
			}
			final String type = curAd.getString("type");
			
			weiQianAd.setType(type);
			
			if("text".equals(type)){
				weiQianAd.setHeadline(curAd.getString("headline"));
				weiQianAd.setBody(curAd.getString("body"));
			}else if("html".equals(type)){
				return null;
			} 
			
			String clickUrl="";
			try{
				// clickUrl is optional: if it is missing, the exception is swallowed and the empty
				// string means no click URL is set.
				clickUrl=curAd.getString("clickUrl");
			}catch(Exception exception){
				
			}
			
			if(clickUrl!=null&&!clickUrl.equals("")){
				weiQianAd.setClickUrl(clickUrl);
			}
			
			// url is required. If it is missing, the outer catch runs and the ad is returned
			// without url or beacons.
			weiQianAd.setUrl(curAd.getString("url"));
			
			
			
			//点击与查看上报
			final JSONArray beacons = curAd.getJSONArray("beacons");
			// If several beacons share a type, the last one's url wins.
			for(int i=0,l=beacons.length();i<l;i++){
				final JSONObject beacon = beacons.getJSONObject(i);
				final String btype = beacon.getString("type");
				if(btype.equals("view")){
					weiQianAd.setBeaconsViewUrl(beacon.getString("url"));
				}else if(btype.equals("click"))
				{
					weiQianAd.setBeaconsClickUrl(beacon.getString("url"));
				}
			}
			
			
		} catch (Exception exception) {
			// Any parse failure still returns the object with whatever fields were set before it,
			// not null. For example, JSON without "ads" yields an empty WeiQian.
			exception.printStackTrace();
		}
		
		return weiQianAd;
	}
	
	/**
	 * Drops the result silently if the layout or activity is gone, the activity is finishing, or
	 * no listener is set.
	 */
	final void notifyAdResult(final boolean isSucceed,final ViewGroup adViewGroup) {
		final AdsMogoLayout adsMogoLayoutCore = adMogoLayoutReference.get();
		if (adsMogoLayoutCore == null) {
			return;
		}
		final Activity activity = adsMogoLayoutCore.activityReference.get();
		if (activity == null||activity.isFinishing()) {
			return;
		}
		if (adsMogoCoreListener == null) {
			return;
		}
		if (isSucceed==false) {
			adsMogoCoreListener.requestAdFail(adViewGroup);		
		} else {
			// The pixel sizes computed in handle are truncated to int here.
			adsMogoCoreListener.requestAdSuccess(adViewGroup,56,(int)adWidthPx,(int)adHeightPx);
		}
	}
	public WeiQianAPIAdapter(final AdsMogoLayout adMogoLayout, Ration ration) {
		super(adMogoLayout, ration);
		L.v("AdsMOGO SDK", "WeiQianAPIAdapter start");
	}
	
	/**
	 * Maps null to "" and escapes the value, so ad text cannot break the HTML template it is
	 * formatted into.
	 */
	private static String htmlEncode(final String text){
		return text == null ? "" : TextUtils.htmlEncode(text);
	}
	
	/**
	 * For example, "a b" becomes "a+b"; if UTF-8 were unsupported, the raw text is returned.
	 */
	static String encodeUrl(final String text){
		try {
			return URLEncoder.encode(text, "utf-8");
		} catch (final UnsupportedEncodingException e) {
			return text;
		}
	}
	
	/**
	    * <br>Description: 根据广告类型把广告内容加载到 WebView 中
	    */
	public final void loadAd() {
		final AdsMogoLayout adsMogoLayoutCore = adMogoLayoutReference.get();
		if (adsMogoLayoutCore == null) {
			return;
		}
		
		Activity act = adsMogoLayoutCore.activityReference.get();
		if (act == null) {
			return;
		}
		
		// The WebView is built before the ad checks, so a failed ad still replaces the previous
		// reference.
		webView = new WebView(act);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		
		
		// Failure is reported with a null view, because no ad was rendered.
		if(ad==null){
			notifyAdResult(false,null);
			return;
		}
			
		String type = ad.getType();
		if(type==null||type.equals("")){
			notifyAdResult(false,null);
			return;
		}
		if(type.equals("text")){
			String headline = ad.getHeadline();
			String body = ad.getBody();
			String iconUrl = ad.getUrl();
			// Text ads: an icon from the ad url, floated left, with headline and body beside it.
			String html = String.format("<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} a:link{text-decoration:none;}</style>" +
					"<div style='width:320dpx;height:48dpx; '>" +
					"<img style='width:42dpx;height:42dpx;float:left;padding:3px;' src='%s'>" +
					"<div style='height:50dpx;' ><p>%s</p><p>%s</p></div>" +
					"</div>", htmlEncode(iconUrl), htmlEncode(headline), htmlEncode(body));
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		}
		else if(type.equals("image")){
			String imageUrl = ad.getUrl();
			// Image ads: the ad url is shown as one image at 320 by 50.
			String html = String.format("<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><style type='text/css'>*{padding:0px;margin:0px;} </style><img width='320' height='50' src='%s'></img>", htmlEncode(imageUrl));
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		}
		else{
			// Any other type treats the url as a page and loads it directly.
			webView.loadUrl(ad.getUrl());
		}
		
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// Success is reported only through AdWebViewClient.onPageFinished, not from this method.
		webView.setWebViewClient(new AdWebViewClient()); 
		webView.setWebChromeClient(new AdWebChromeClient());
		
		// The listener gets the adapter itself.
		webView.setOnTouchListener(new AdTouchListener(this));
	}


	@Override
	public void clearCache() {
		if(webView!=null){
			// Drops the reference so the next loadAd works on a fresh WebView.
			webView.clearView();
			webView = null;
		}
	}

	@Override
	public void finish() {
		
	}

	@Override
	public Ration click() {
		return getRation();

	}
	
	@Override
	public void handle() {		
		final AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
		if (adMogoLayout == null) {
			return;
		}
		final Activity activity = adMogoLayout.activityReference.get();
		if (activity == null) {
			return;
		}
		
		// This WebView is created only to read the default user agent string, which is then
		// URL-encoded.
		userAgentView = new WebView(activity);
		userAgent =encodeUrl((activity == null?"":userAgentView.getSettings().getUserAgentString()));
		density = AdsMogoScreenCalc.getDensity(activity);
		
		// The slot size 320 by 48 dp is converted to pixels with the device density;
		// notifyAdResult later reports these values.
		adHeightPx = AdsMogoScreenCalc.convertToScreenPixels(48, density);
		adWidthPx = AdsMogoScreenCalc.convertToScreenPixels(320, density);
		
		adMogoLayout.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
		// A zero delay means the request task runs as soon as the scheduler picks it up.
		adMogoLayout.scheduler.schedule(new AdRequestTask(this,this,getRation()),0, TimeUnit.SECONDS);
	}
	
	/**
	 * Client of the ad's WebView: a finished page is the ad shown, so it reports the view beacon
	 * and success with the WebView. An inner class, as loadAd creates it without the adapter.
	 */
	class AdWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			// The view beacon fires only when an ad object exists.
			if (ad != null) AdRequestTask.beacon(ad.getBeaconsViewUrl());
			// The WebView itself is reported as the ad view.
			notifyAdResult(true, view);
		}
	}
}
