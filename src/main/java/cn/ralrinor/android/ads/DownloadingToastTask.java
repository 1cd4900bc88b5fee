/*
 * Shows the localized "downloading" toast. ConfirmDownloadTask posts it through the dialog's
 * handler, so the toast runs on that handler's thread rather than the worker.
 */
package cn.ralrinor.android.ads;

import android.content.Context;

import cn.ralrinor.android.ad.CommonUtils;
import cn.ralrinor.android.ad.LocaleStrings;

class DownloadingToastTask implements Runnable {

	final ConfirmDownloadTask parent;

	DownloadingToastTask(final ConfirmDownloadTask p, final Context context) {
		this.parent = p;
		this.context = context;
	}

	private final Context context;

	public void run() {
		CommonUtils.showToast(context, LocaleStrings.getLocalizedString("downloading"));
	}
}
