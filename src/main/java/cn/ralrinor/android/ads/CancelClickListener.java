/*
 * Handles the cancel button shown when the file is not cached yet: it reports the ad task with
 * code 3 through TaskLauncher, then dismisses the dialog that delivered the click.
 */
package cn.ralrinor.android.ads;

import android.content.Context;
import android.content.DialogInterface;

import cn.ralrinor.android.ad.TaskLauncher;
import cn.ralrinor.android.model.AdInfo;

class CancelClickListener implements android.content.DialogInterface.OnClickListener {

	final DownloadConfirmDialog dialog;

	CancelClickListener(final DownloadConfirmDialog d, final Context context, final AdInfo info) {
		this.dialog = d;
		this.context = context;
		this.info = info;
	}

	private final Context context;

	private final AdInfo info;

	public void onClick(DialogInterface dialogInterface, int which) {
		TaskLauncher.startAdTask(context, info, 3);//关闭下载
		dialogInterface.dismiss();

	}

}
