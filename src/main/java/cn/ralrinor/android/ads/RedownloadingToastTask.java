/*
 * Shows the localized "downloading" toast for RedownloadTask, which posts it through the dialog's
 * handler instead of showing it from its own worker thread.
 */
package cn.ralrinor.android.ads;

import android.content.Context;

import cn.ralrinor.android.ad.CommonUtils;
import cn.ralrinor.android.ad.LocaleStrings;

class RedownloadingToastTask implements Runnable {

	final RedownloadTask parent;

	RedownloadingToastTask(final RedownloadTask p, final Context context) {
		this.parent = p;
		this.context = context;
	}

	private final Context context;

	public void run() {
		CommonUtils.showToast(context, LocaleStrings.getLocalizedString("downloading"));
	}
}
