/*
 * run reads the activity through the adapter's layout references and builds the request URL from
 * the ration key and device data. It fetches and parses the answer on the calling thread. It then
 * posts to the main looper, where the ad is stored on the adapter and loadAd is called on the
 * callback. fetch and beacon serve both the ad request and the click reports.
 */
package com.adsmogo.adapters.api;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.model.obj.WeiQian;
import com.adsmogo.util.AdsMogoScreenCalc;
import com.adsmogo.util.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;

import org.json.JSONObject;

/**
 * Asks the WeiQian server API for one ad. The ration key is JSON holding AppID and PublisherID, like
 * the SDK adapter's. The parsed ad (null when the request, the key or the answer fails) is handed to
 * the adapter, and loadAd runs on the UI thread; loadAd reports failure for a missing ad.
 */
class AdRequestTask implements Runnable {

	private final WeiQianAPIAdapter adapter;
	/**
	 * The parsed ad is written to adapter but loadAd is called on callback; the two may be the
	 * same object.
	 */
	private final WeiQianAPIAdapter callback;
	private final Ration ration;

	AdRequestTask(WeiQianAPIAdapter adapter, WeiQianAPIAdapter callback, Ration ration) {
		this.adapter = adapter;
		this.callback = callback;
		this.ration = ration;
	}

	@Override
	public void run() {
		WeiQian ad = null;
		try {
			AdsMogoLayout layout = adapter.adMogoLayoutReference.get();
			// When the layout or its activity is gone, no request is made and loadAd still runs
			// with a null ad.
			Activity activity = layout == null ? null : layout.activityReference.get();
			if (activity != null) {
				ad = WeiQianAPIAdapter.parseAd(new JSONObject(fetch(adUrl(activity))));
			}
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "WeiQian API request err:" + e);
		}
		final WeiQian result = ad;
		// Both the write to adapter.ad and loadAd happen on the main thread, where AdTouchListener
		// also reads the ad.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				adapter.ad = result;
				callback.loadAd();
			}
		});
	}

	/** Fills the twelve slots: user agent, AppID, PublisherID, package, IP, network, screen,
	 * carrier, maker, model, IMEI and IMSI. */
	private String adUrl(Activity activity) throws Exception {
		// The key must parse as JSON with AppID and PublisherID; a missing one throws and is
		// caught in run.
		JSONObject key = new JSONObject(ration.key);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		NetworkInfo net = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		int[] size = AdsMogoScreenCalc.getWidthAndHeight(activity);
		// Empty unless both reads succeed; a SecurityException on the first also skips the second.
		String imei = "", imsi = "";
		try {
			imei = tm.getDeviceId();
			imsi = tm.getSubscriberId();
		} catch (SecurityException e) {
			// without the phone state permission both stay empty
		}
		// Arguments fill adUrlFormat's slots in order, so the two must change together; only the
		// user agent is passed unencoded.
		return String.format(WeiQianAPIAdapter.adUrlFormat, adapter.userAgent, encode(key.getString("AppID")),
				encode(key.getString("PublisherID")), encode(activity.getPackageName()), encode(localIp()),
				encode(net == null ? "" : net.getTypeName()), encode(size[0] + "x" + size[1]),
				encode(tm.getNetworkOperatorName()), encode(Build.MANUFACTURER), encode(Build.MODEL),
				encode(imei), encode(imsi));
	}

	private static String encode(String text) {
		// Null becomes an empty string before encoding.
		return WeiQianAPIAdapter.encodeUrl(text == null ? "" : text);
	}

	private static String localIp() throws IOException {
		Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
		if (nis == null) return "";
		for (NetworkInterface ni : Collections.list(nis)) {
			for (InetAddress address : Collections.list(ni.getInetAddresses())) {
				// Returns the first non-loopback IPv4 address in the order the interfaces are
				// listed; empty when there is none.
				if (address instanceof Inet4Address && !address.isLoopbackAddress()) return address.getHostAddress();
			}
		}
		return "";
	}

	static String fetch(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		try {
			// There is no status check: for an error status HttpURLConnection throws here, and the
			// caller logs it.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			in.close();
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** Reports a view or click beacon off the UI thread; its answer is not read. */
	static void beacon(final String url) {
		// Null or empty beacon URLs are skipped.
		if (TextUtils.isEmpty(url)) return;
		// Each beacon gets its own thread; failures are only logged.
		new Thread() {
			public void run() {
				try {
					fetch(url);
				} catch (IOException e) {
					L.e("AdsMOGO SDK", "WeiQian beacon err:" + e);
				}
			}
		}.start();
	}
}
