/*
 * Requests a banner from the ad SDK into the mediation layout and reports a single outcome to the
 * core listener. handle reads the appid and appsecret from the ration key, initializes the SDK,
 * then builds an AdView. The view is sized by screen width, colored from the config extras, and
 * centered in the layout. The SDK's success and failure callbacks and the timer's timeout all go
 * through sendResult. sendResult stops the timer, notifies the listener and then clears it. For
 * the full-screen ad type, handle only initializes the SDK and requests nothing.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.ralrinor.android.AdListener;
import cn.ralrinor.android.AdManager;
import cn.ralrinor.android.AdView;
import cn.ralrinor.android.AdViewSize;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Extra;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.L;

import org.json.JSONObject;

public class AdAduuAdapter extends AdsMogoAdapter implements AdListener {

	private AdView adView;
	private AdsMogoLayout adMogoLayout;
	private Activity activity;

	public AdAduuAdapter(AdsMogoLayout adMogoLayout,Ration ration){
		super(adMogoLayout,ration);
		L.d("AdsMOGO SDK","start aduu SDK");
	}
	@Override
	public void handle() {
		// If the layout or the activity can no longer be obtained, handle returns without starting
		// the timer or reporting a result.
		adMogoLayout = adMogoLayoutReference.get();
		if (adMogoLayout == null) return;
		activity = adMogoLayout.activityReference.get();
		if(activity == null) return;
		Extra extra = adMogoLayout.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra();
		try {
			// The key must be a JSON object with both fields; a missing field makes getString
			// throw into the catch below, which reports failure just as empty values do.
			JSONObject keyObj = new JSONObject(getRation().key);
			String appid = keyObj.getString("appid");
			String appsecret = keyObj.getString("appsecret");
			if(TextUtils.isEmpty(appid)||TextUtils.isEmpty(appsecret)){
				sendResult(false,null);
				return;
			}
			AdManager.init(activity, appid, appsecret, -9, 0, 0, 62); //初始化AdSDK
		} catch (Exception e) {
			L.e("AdsMOGO SDK","aduu getKey err:"+e);
			sendResult(false,null);
			return;
		}
		// The extras hold colors as hex digits without the leading '#'.
		final int bgColor = Color.parseColor("#"+extra.bgColor);
		final int fgColor = Color.parseColor("#"+extra.textColor);
		// 128 is the full screen ad type; only banners are requested here
		if(adMogoLayout.configCenter.getAdType() != 128)
			try {
				L.d("AdsMOGO SDK", "aduu request banner advertising! ");
					// The timer starts before the view is built, so requestTimeOut can still
					// report failure if the SDK never calls back.
					startTimer();
					adView = new AdView(activity); //创建adView
					AdViewSize bannerSize = AdViewSize.SIZE_320X50;
					// The first entry is the width. Below 468 the size stays 320x50, from 468 to
					// 727 it is 468x60, and from 728 up it is 728x90; a width of 600 gives 468x60.
					int[] widhAndHeight = AdsMogoScreenCalc.getWidthAndHeight(activity);
					if(widhAndHeight.length > 1)
						if(widhAndHeight[0]>=468&&widhAndHeight[0]<728){
							bannerSize = AdViewSize.SIZE_468X60;
						}else if(widhAndHeight[0] >= 728){
							bannerSize = AdViewSize.SIZE_728X90;
						}
					adView.setBannerSize(bannerSize);
					adView.setBackgroundColor(bgColor);
					adView.setTextColor(fgColor);
					adView.setSingleLine(false);
					adView.setCloseable(false);
					adView.setAdViewListener(this);
					RelativeLayout.LayoutParams adViewLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					adViewLayout.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
					adMogoLayout.addView(adView, adViewLayout);
			} catch (Exception e) {
				L.e("AdsMOGO SDK","aduu err:"+e);
				// adView may still be null here if the AdView constructor was what threw.
				sendResult(false, adView);
			}
	}
	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {
		// Only the references are dropped; the view stays in the layout.
		if(adView != null){
			adView = null;
		}
		if(adsMogoCoreListener != null)
			adsMogoCoreListener = null;
	}

	@Override
	public void onDismissScreen() {}
	@Override
	public void onPresentScreen() {}
	@Override
	public void onReceiveFail(int errorCode) {
		sendResult(false, adView);
	}
	@Override
	public void onAdSwitch() {}
	@Override
	public void onReceiveSuccess() {
		if(adMogoLayout.configCenter.getAdType() == 128)return;
		L.v("AdsMOGO SDK", " aduu banner request OK! ");
		sendResult(true, adView);
	}
	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", " aduu time out");
		sendResult(false, adView);
	}
	/**
	 * It is synchronized so that a timeout and an SDK callback arriving together cannot both pass
	 * the listener check.
	 */
	private synchronized void sendResult(boolean isSucceed, ViewGroup adView) {
		shoutdownTimer();
		if (activity == null || activity.isFinishing() || adsMogoCoreListener == null) {
			return;
		}
		if (!isSucceed) {
			adsMogoCoreListener.requestAdFail(adView);
		} else {
			adsMogoCoreListener.requestAdSuccess(adView,60);
		}
		// Clearing the listener makes every later call return early, so each request is reported
		// once.
		adsMogoCoreListener = null;
	}
}
