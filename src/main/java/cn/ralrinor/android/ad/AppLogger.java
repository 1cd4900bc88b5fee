/*
 * Maps five logging calls onto android.util.Log's verbose, debug, info, warn and error levels,
 * passing the tag unchanged.
 */
package cn.ralrinor.android.ad;

import android.util.Log;

/**
 * The SDK's log; a null message (an exception's or a reply's) is logged as "null".
 */
public class AppLogger {

	public static void log(String tag, String msg) {
		// log writes at verbose level.
		Log.v(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
