/*
 * Shows the localized network-failure toast for DownloadPanel. Its startDownload posts this
 * through the panel's handler when DeviceInfo reports no connection.
 */
package cn.ralrinor.android.ads;

import android.content.Context;

import cn.ralrinor.android.ad.CommonUtils;
import cn.ralrinor.android.ad.LocaleStrings;

class PanelNetworkErrorToastTask implements Runnable {

	final DownloadPanel panel;

	PanelNetworkErrorToastTask(final DownloadPanel p, final Context context) {
		this.panel = p;
		this.context = context;
	}

	private final Context context;

	public void run() {
		CommonUtils.showToast(context, LocaleStrings.getLocalizedString("networkingfails"));
	}
}
