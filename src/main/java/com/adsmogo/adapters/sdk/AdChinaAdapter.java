/*
 * Requests either a full-screen ad or a banner from the ad SDK, depending on the layout's ad type,
 * and reports one outcome to the core listener. handle starts the timer, applies static AdManager
 * settings and any non-empty targeting values, and then branches. The full-screen path initializes
 * AdEngine and starts a full-screen ad; the banner path creates an AdView from the ration key,
 * centers it in the layout and starts it. This adapter is the SDK listener. Its success and
 * failure callbacks detach it from AdEngine and call sendResult. The awaitingFirstRefresh flag,
 * shared by handle and onRefreshAd, lets only the first banner refresh count as success.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adchina.android.ads.AdEngine;
import com.adchina.android.ads.AdFullScreenFinishListener;
import com.adchina.android.ads.AdListener;
import com.adchina.android.ads.AdManager;
import com.adchina.android.ads.views.AdView;
import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoTargeting;
import com.adsmogo.util.L;

public class AdChinaAdapter extends AdsMogoAdapter implements AdListener {

	private AdView adView;
	private Activity activity;
	/**
	 * handle sets this to true before start(), and onRefreshAd sets it to false when it reports.
	 */
	private boolean awaitingFirstRefresh = true;

	public AdChinaAdapter(AdsMogoLayout adMogoLayout, Ration ration) {
		super(adMogoLayout, ration);
	}

	@Override
	public void handle() {
		
		// The timer starts before the early returns below, so each of those returns shuts it down
		// again.
		startTimer();
		AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
		if (adMogoLayout == null){
			shoutdownTimer();
			return;
		}
		activity = adMogoLayout.activityReference.get();
		if(activity == null){
			shoutdownTimer();
			return;
		}
		
		// These static settings are applied before the engine or any view is created.
		AdManager.setmVideoPlayer(false);  //设置是否可以播放视频广告
		AdManager.setAnimation(true);  //设置广告的动画
		AdManager.setLocationManager((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));//设置地理位置管理器
		AdManager.setDebugMode(false);  //设置是否是输入log大数据
		AdManager.setLogMode(false);  //设置用log输出
		AdManager.setRefershinterval(-1);  //设置刷新广告的频率
		AdManager.setmLogShow(true);  //设置广告log的显示
		// Null or empty targeting values are skipped rather than passed to the SDK.
		String appName = AdsMogoTargeting.getAppName();
		if(!TextUtils.isEmpty(appName))
			AdManager.setAppName(appName);
		String customKeywords = AdsMogoTargeting.getKeywords();
		if(!TextUtils.isEmpty(customKeywords))
			AdManager.setContentTargeting(customKeywords);
		String birthday = AdsMogoTargeting.getBirthday();
		if(!TextUtils.isEmpty(birthday))
			AdManager.setBirthday(birthday);
		String postCode = AdsMogoTargeting.getPostalCode();
		if(!TextUtils.isEmpty(postCode))
			AdManager.setPostalCode(postCode);
		// getLine1Number may return null or an empty string, or throw without the phone-state
		// permission; only a non-empty number is passed on.
		TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String telephone = null;
		try {
			telephone = manager.getLine1Number();
		} catch (SecurityException e) {
		}
		if(!TextUtils.isEmpty(telephone))
			AdManager.setTelephoneNumber(telephone);
		try {
			// 128 is the full screen ad type
			if(adMogoLayout.configCenter.getAdType() == 128){
				AdEngine.initAdEngine(activity);
				AdEngine.setAdListener(this);
				AdManager.setFullScreenTimerTextColor(Color.WHITE);
				AdManager.setShowFullScreenTimer(true);
				// The full-screen path uses the ration key as the ad space id and creates no view,
				// so adView stays null there.
				AdManager.setFullScreenAdspaceId(getRation().key);
				// This listener only stops the ad and logs; success has already been reported from
				// onReceiveFullScreenAd.
				AdEngine.getAdEngine().setFullScreenFinishEvent(new AdFullScreenFinishListener(){
					@Override
					public void finished(Context context, Object data) {
						AdEngine.getAdEngine().stopFullScreenAd();
						L.d("AdsMOGO SDK", "AdChina full screen ad finish");
					}});
				AdEngine.getAdEngine().startFullScreenAd();
			}else{
				AdEngine.setAdListener(this);
				// The banner path uses the same key as the view's ad space id.
				adView = new AdView(activity, getRation().key, true, false);
				RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				adMogoLayout.addView(adView, layout);
				// Resetting the flag lets the first refresh after this start() report the result.
				awaitingFirstRefresh = true;
				adView.start(); 
			}
		} catch(IllegalArgumentException e){
			// On the full-screen path adView is null, so the failure is reported without a view.
			sendResult(false,adView);
			L.e("AdsMOGO SDK", "adchina err :"+e);
		}
	}

	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {
	}

	@Override
	public void clearCache() {
		super.clearCache();
		L.d("AdsMOGO SDK", "AdChina Finished");
		if(adView != null){
			adView = null;
		}
		if(adsMogoCoreListener != null)
			adsMogoCoreListener = null;
	}

	@Override
	public boolean OnRecvSms(AdView view, String message) {
		return false;
	}

	@Override
	public void onClickBanner(AdView view) {
	}

	@Override
	public void onDisplayFullScreenAd() {
	}

	@Override
	public void onEndFullScreenLandpage() {
	}

	@Override
	public void onFailedToPlayVideoAd() {
		L.d("AdsMOGO SDK", "AdChina onFailedToPlayVideoAd");
	}

	@Override
	public void onFailedToReceiveAd(AdView view) {
		L.d("AdsMOGO SDK", "AdChina onFailedToReceiveAd");
		// The adapter detaches from the engine before reporting so that no further engine
		// callbacks reach it.
		AdEngine.getAdEngine().setAdListener(null);
		sendResult(false, adView);
		view.destroyDrawingCache();
	}

	@Override
	public void onFailedToReceiveFullScreenAd() {
		L.d("AdsMOGO SDK", "AdChina onFailedToReceiveFullScreenAd");
		AdEngine.getAdEngine().setAdListener(null);
		// This relies on activity having been set by handle; if the activity is finishing, no
		// result is sent.
		if(activity.isFinishing())return;
		sendResult(false, adView);
	}

	@Override
	public void onFailedToReceiveVideoAd() {
		L.d("AdsMOGO SDK", "AdChina onFailedToReceiveVideoAd");
		AdEngine.getAdEngine().setAdListener(null);
		if(activity.isFinishing())return;
		AdsMogoLayout adsMogoLayout = adMogoLayoutReference.get();
		// Failure is reported only while the layout is still reachable, and the banner view is
		// dropped after that.
		if(adsMogoLayout == null) return;
		sendResult(false, adView);
		adView.destroyDrawingCache();
		adView = null;
	}

	@Override
	public void onFailedToRefreshAd(AdView view) {
		
	}

	@Override
	public void onPlayVideoAd() {
		L.d("AdsMOGO SDK", "AdChina PlayVideoAd success");
	}

	@Override
	public void onReceiveAd(AdView view) {
		L.d("AdsMOGO SDK", "AdChina BannerAd success");
		AdEngine.getAdEngine().setAdListener(null);
		if(activity.isFinishing())return;
		// Success is reported with the view from the callback, not with the field.
		sendResult(true, view);
	}

	@Override
	public void onRefreshAd(AdView view) {
		// only the first refresh after start() counts as a successful request
		if(awaitingFirstRefresh){
			L.d("AdsMOGO SDK", "AdChina onRefreshAd");
			awaitingFirstRefresh = false;
			AdEngine.getAdEngine().setAdListener(null);
			if (!activity.isFinishing()){
				sendResult(true, view);
			}
		}
	}

	@Override
	public void onReceiveFullScreenAd() {
		L.d("AdsMOGO SDK", "AdChina FullScreenAd success");
		AdEngine.setAdListener(null);
		if (!activity.isFinishing()) {
			AdsMogoLayout adMogoLayout = adMogoLayoutReference.get();
			if (adMogoLayout == null) return;
			// The ad is shown as soon as it arrives, and success is reported with no view because
			// nothing was added to the layout.
			AdEngine.getAdEngine().showFullScreenAd(null);
			sendResult(true, null);
		}
	}

	@Override
	public void onReceiveVideoAd() {
		
	}

	@Override
	public void onStartFullScreenLandPage() {
		
	}
	/**
	 * The timer is stopped first. The method returns early if the activity is gone or the listener
	 * was already cleared. Clearing the listener at the end makes later callbacks and the timeout
	 * return early.
	 */
	private void sendResult(boolean isSucceed, ViewGroup view) {
		shoutdownTimer();
		if (activity == null || activity.isFinishing() || adsMogoCoreListener == null) {
			return;
		}
		if (!isSucceed) {
			adsMogoCoreListener.requestAdFail(view);
		} else {
			adsMogoCoreListener.requestAdSuccess(view,21);
		}
		adsMogoCoreListener = null;
	}
	@Override
	public void requestTimeOut() {
		// The base timeout handling runs before the failure is reported.
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "AdChina Time out");
		sendResult(false, adView);
	}
	

}
