/*
 * Runs on a worker thread and re-sends a report for the install recorded in InstallInfo, chosen by
 * its install source: ADWALL re-sends the ad-wall event with task type 3, and APK_INSTALL sends an
 * ad event with task type 7 for an AdInfo carrying only the rsd value.
 */
package cn.ralrinor.android.ad;

import android.content.Context;

import cn.ralrinor.android.model.AdInfo;
import cn.ralrinor.android.model.InstallInfo;

class AdRetryRunnable implements Runnable {
	private final Context context;

	AdRetryRunnable(Context context) {
		this.context = context;
	}

	@Override
	public void run() {

		// Any other source, or no source at all, sends nothing.
		if (InstallInfo.getInstallFrom() != null) {
			if (InstallInfo.getInstallFrom().equals("ADWALL")) {
				TaskLauncher.startAdWallTask(context, InstallInfo.getExt(),
						InstallInfo.getAdId(), InstallInfo.getRsd(), 3);
			}
			if (InstallInfo.getInstallFrom().equals("APK_INSTALL")) {
				AdInfo ad = new AdInfo();
				ad.setRsd(InstallInfo.getRsd());
				TaskLauncher.startAdTask(context, ad, 7);
			}

		}

	}
}
