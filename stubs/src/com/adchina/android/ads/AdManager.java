/*
 * Stand-in for the AdChina ad SDK's settings (com.adchina.android.ads.AdManager), which is not here.
 * It keeps the full screen ad space id; the other settings change nothing in this stand-in.
 */
package com.adchina.android.ads;

import android.location.LocationManager;

public class AdManager {

	static String fullScreenAdspaceId;

	/** AdChina ad space ids are digits; an empty one is refused. */
	public static boolean isAdspaceId(String id) {
		if (id == null || id.length() == 0) throw new IllegalArgumentException("empty adspace id");
		return id.matches("[0-9]+");
	}

	public static void setFullScreenAdspaceId(String id) {
		isAdspaceId(id);
		fullScreenAdspaceId = id;
	}

	public static void setmVideoPlayer(boolean on) {}
	public static void setAnimation(boolean on) {}
	public static void setLocationManager(LocationManager manager) {}
	public static void setDebugMode(boolean on) {}
	public static void setLogMode(boolean on) {}
	public static void setRefershinterval(int seconds) {}
	public static void setmLogShow(boolean on) {}
	public static void setAppName(String name) {}
	public static void setContentTargeting(String keywords) {}
	public static void setBirthday(String birthday) {}
	public static void setPostalCode(String postCode) {}
	public static void setTelephoneNumber(String number) {}
	public static void setFullScreenTimerTextColor(int color) {}
	public static void setShowFullScreenTimer(boolean on) {}
}
