/*
 * Stand-in for the ad mediation SDK's log helper, which is not here: it writes to android.util.Log.
 */
package com.adsmogo.util;

import android.util.Log;

public class L {

	public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
	public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
	public static void v(String tag, String msg) { Log.v(tag, String.valueOf(msg)); }
}
