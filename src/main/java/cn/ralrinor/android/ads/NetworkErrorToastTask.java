/*
 * Shows the localized network-failure toast. DownloadConfirmDialog.startDownload posts it to the
 * dialog's handler when no connection is found, which moves the toast off the worker thread.
 */
package cn.ralrinor.android.ads;

import android.content.Context;

import cn.ralrinor.android.ad.CommonUtils;
import cn.ralrinor.android.ad.LocaleStrings;

class NetworkErrorToastTask implements Runnable {

	final DownloadConfirmDialog dialog;

	NetworkErrorToastTask(final DownloadConfirmDialog d, final Context context) {
		this.dialog = d;
		this.context = context;
	}

	private final Context context;

	public void run() {
		CommonUtils.showToast(context, LocaleStrings.getLocalizedString("networkingfails"));
	}
}
