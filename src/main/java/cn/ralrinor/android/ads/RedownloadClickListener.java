/*
 * Handles the OK button shown when the target file is already cached. Like ConfirmClickListener,
 * it stores the parameters from DownloadConfirmDialog and passes them to a worker, here a
 * RedownloadTask on a new thread. It then dismisses the dialog without waiting.
 */
package cn.ralrinor.android.ads;

import android.content.Context;
import android.content.DialogInterface;

import cn.ralrinor.android.model.AdInfo;

import java.io.File;

class RedownloadClickListener implements android.content.DialogInterface.OnClickListener {

	final DownloadConfirmDialog dialog;

	RedownloadClickListener(final DownloadConfirmDialog d, File file, final Context context, final String url, final AdInfo info,
			final String name, final String extension, final String fileName, final String expectedKey) {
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
	
	public void onClick(DialogInterface dialogInterface, final int i) {
		// The thread is needed because RedownloadTask can reach startDownload, which blocks until
		// FileUtils.downloadAndRecord returns.
		new Thread(new RedownloadTask(this, file, context, url, info, name, extension, fileName, expectedKey)).start();
		dialogInterface.dismiss();
	};
}
