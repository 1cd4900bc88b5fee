/*
 * Reads the host package's versionCode from PackageManager, and gives 0 when the lookup throws.
 */
package cn.ralrinor.android.ad;

import android.content.Context;

/**
 * The host app's version code.
 */
class AppVersion {

	static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
