/*
 * Runs on a worker thread after the OK button and acts on the URL's download state as
 * ApkDownloader reports it. A URL that is not downloaded, or whose download was interrupted, is
 * reported with code 1 and then downloaded through the owning dialog's startDownload. A URL that
 * needs no download and is not downloading is installed or launched from the cached file. Nothing
 * happens for a null file.
 */
package cn.ralrinor.android.ads;

import android.content.Context;

import cn.ralrinor.android.ad.ApkDownloader;
import cn.ralrinor.android.ad.TaskLauncher;
import cn.ralrinor.android.model.AdInfo;

import java.io.File;

class ConfirmDownloadTask implements Runnable {

	final ConfirmClickListener parent;

	ConfirmDownloadTask(final ConfirmClickListener p, final File file, final Context context, final String url, final AdInfo info,
			final String name, final String extension, final String fileName, final String expectedKey) {
		this.parent = p;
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
	
	public void run() {
		if (file != null) {
			// A null or empty package name selects installApk and any other name selects
			// launchApp. The name is read before any download and is not used on the download
			// path.
			final boolean flagInstall = ApkDownloader.getApkPackageName(context, file) == null
					|| ApkDownloader.getApkPackageName(context, file).length() == 0;

			boolean flagDownload = ApkDownloader.isNotDownloaded(context, url) || ApkDownloader.isDownloadInterrupted(context, url);
			if (flagDownload) {
				TaskLauncher.startAdTask(context, info, 1);//点击下载
				parent.dialog.startDownload(context, info, name, extension, url, fileName, expectedKey);
			} else if (!ApkDownloader.isDownloading(context, url)) {

				if (flagInstall) {
					ApkDownloader.installApk(context, file, info);
				}
				if (!flagInstall) {
					ApkDownloader.launchApp(context, ApkDownloader.getApkPackageName(context, file));
				}

			}

			// Tested after both branches, so it also fires if the URL is still downloading after
			// startDownload returns. The toast goes through the dialog's handler, not this
			// looper-less thread.
			if (ApkDownloader.isDownloading(context, url)) {
				parent.dialog.handler.post(new DownloadingToastTask(this, context));
			}
		}
	}
}
