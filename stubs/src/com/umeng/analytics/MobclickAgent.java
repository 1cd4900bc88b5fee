/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (not served): the calls the screens make.
 * It reports nothing; it has no online parameters, so getConfigParams answers "".
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
