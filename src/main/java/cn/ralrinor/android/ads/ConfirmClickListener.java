/*
 * Handles the OK button shown when the file is not cached yet. It keeps the parameters
 * DownloadConfirmDialog derived from the URL and hands them, with itself, to a ConfirmDownloadTask
 * on a new thread. It then dismisses the dialog without waiting for that thread.
 */
package cn.ralrinor.android.ads;

import android.content.Context;
import android.content.DialogInterface;

import cn.ralrinor.android.model.AdInfo;

import java.io.File;

class ConfirmClickListener implements android.content.DialogInterface.OnClickListener {

	final DownloadConfirmDialog dialog;

	ConfirmClickListener(final DownloadConfirmDialog d, final File file, final Context context, final String url, final AdInfo info, final String name, final String extension, final String fileName, final String expectedKey) {
		this.dialog = d;
		this.file = file;
		this.context = context;
		this.url = url;
		this.info = info;
		this.name = name;
		this.extension = extension;
		this.fileName = fileName;
		this.expectedKey = expectedKey;
	}

	private final File file;

	private final Context context;

	private final String url;

	private final AdInfo info;

	private final String name;

	private final String extension;

	private final String fileName;

	private final String expectedKey;

	public void onClick(DialogInterface dialogInterface, final int index) {
		// A separate thread is needed because the task may call startDownload, which blocks until
		// FileUtils.downloadAndRecord returns.
		new Thread(new ConfirmDownloadTask(this, file, context, url, info, name, extension, fileName, expectedKey)).start();
		dialogInterface.dismiss();
	};
}
