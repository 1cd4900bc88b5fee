/*
 * Wraps the WeiQian SDK's ADView as a mediation adapter that receives results through WQCallback.
 * The constructor reads AppID and PublisherID from the ration key JSON. handle starts the request
 * timer, builds the view and adds it centered in the layout, and registers this adapter as the
 * receive callback. didReceiveAd, didFailReceiveAd and requestTimeOut all go through sendResult,
 * which stops the timer and reports to the core listener. After a report the listener is nulled,
 * so later calls report nothing.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;
import com.wqmobile.sdk.widget.ADView;
import com.wqmobile.sdk.widget.WQCallback;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiQianAdapter extends AdsMogoAdapter implements WQCallback{

	public static final int versionCode = 100;
	private ADView adView;
	private Activity activity;
	private String AppID =null;
	private String PublisherID =null;
	/**
	 * 当能反射到此类时，表示微趣jar包被添加到支持适配器里，如果没有加就是找不到
	 * 这个类，随之不会上报相应的渠道信息，这样服务器端就不会有微趣渠道，使用者就无法使用本渠道。
     */
	static {
		// The logged version comes from WeiQianVersion.
		L.v("WeiQian Loaded", "Version:"+WeiQianVersion.versionCode);
		
		try {
			Class<?> adsMogoAdapterFactory = Class.forName("com.adsmogo.adapters.AdsMogoAdapterFactory");
			Method getLoadedMap = adsMogoAdapterFactory.getMethod("getLoadedMap", null);
			HashMap<Integer, Boolean> loadedMap = (HashMap<Integer, Boolean>)getLoadedMap.invoke(adsMogoAdapterFactory, null);
			// Any reflection failure is swallowed, which leaves key 56 unregistered.
			loadedMap.put(Integer.valueOf(56), true);
		} catch (Exception exception) {
		}
	}
	
	public WeiQianAdapter(final AdsMogoLayout adMogoLayout, Ration ration) throws JSONException {
		super(adMogoLayout, ration);
		// The ration key must be JSON with AppID and PublisherID; if either is missing, the
		// JSONException escapes the constructor.
		final JSONObject jsonObject = new JSONObject(getRation().key);
		AppID = jsonObject.getString("AppID");
		PublisherID =jsonObject.getString("PublisherID");
		L.v("AdsMOGO SDK", "WeiQianSDKAdapter start");
	}

	@Override
	public void handle() {
		// The timer starts before any check, so each early return must shut it down.
		startTimer();
		final AdsMogoLayout adsMogoLayoutCore = adMogoLayoutReference.get();
		if (adsMogoLayoutCore == null) {
			shoutdownTimer();
			return;
		}
		
		activity = adsMogoLayoutCore.activityReference.get();
		if (activity == null) {
			shoutdownTimer();
			return;
		}
			
		try {
			// An ADView is created only for ad type 2.
			if(adsMogoLayoutCore.configCenter.getAdType()==2){
				adView = new ADView(activity);
				adView.Init(AppID,PublisherID,600,getRation().testmodel);
			}else{
				adsMogoLayoutCore.configCenter.getAdType();
			}
			adView.setAdReceiveCallBack(this);
				final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				adsMogoLayoutCore.addView(adView,layoutParams);
		}
		catch (final Exception exception) {
			L.d("AdsMOGO SDK","WeiQian failure");
			sendResult(false,adView);
		}
	}
	
	
	@Override
	public Ration click() {
		return getRation();
	}

	@Override
	public void finish() {
		// Nulling the listener makes any later sendResult return without reporting.
		adsMogoCoreListener=null;
		L.d("AdsMOGO SDK", "WeiQian finish");
	}
	
	
	@Override
	public void didReceiveAd() {
		L.d("AdsMOGO SDK", "WeiQian success");
		// Unhooking the callback first keeps the SDK from delivering a second result to this
		// adapter.
		adView.setAdReceiveCallBack(null);
		if(!activity.isFinishing())
			sendResult(true, adView);
	}
	@Override
	public void didFailReceiveAd() {
		L.d("AdsMOGO SDK", "WeiQian failure");
		adView.setAdReceiveCallBack(null);
		if(!activity.isFinishing())
			sendResult(false,adView);
	}
	
	
	private void sendResult(final boolean isSucceed,final ViewGroup adView) {
		// Stops the timer even when the result is then dropped.
		shoutdownTimer();
		final AdsMogoLayout adsMogoLayoutCore = adMogoLayoutReference.get();
		if (adsMogoLayoutCore == null) {
			return;
		}
		Activity activity = adsMogoLayoutCore.activityReference.get();
		if (activity == null||activity.isFinishing()) {
			return;
		}
		if (adsMogoCoreListener == null) {
			return;
		}
		if (!isSucceed) {
			adsMogoCoreListener.requestAdFail(adView);
		} else {
			adsMogoCoreListener.requestAdSuccess(adView, 56);
		}
		// Ensures each request reports at most once.
		adsMogoCoreListener = null;
	}
	
	
	@Override
	public void requestTimeOut() {
		L.e("AdsMOGO SDK", "weiqian time out");
		// Reports failure with no view before the superclass handles the timeout.
		sendResult(false,null);
		super.requestTimeOut();
	}
}
