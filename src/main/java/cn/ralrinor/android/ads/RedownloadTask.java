/*
 * Worker started by the re-download OK button. It follows the same state checks as
 * ConfirmDownloadTask but reports no ad task code before starting a download. A new download goes
 * through the owning dialog's startDownload. A URL that needs no download and is not downloading
 * is installed or launched from the cached file, and a running download triggers a toast posted to
 * the dialog's handler.
 */
package cn.ralrinor.android.ads;

import android.content.Context;

import cn.ralrinor.android.ad.ApkDownloader;
import cn.ralrinor.android.model.AdInfo;

import java.io.File;

class RedownloadTask implements Runnable {

	final RedownloadClickListener parent;

	RedownloadTask(final RedownloadClickListener p, File file, final Context context, final String url, final AdInfo info,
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
			// A null or empty package name selects installApk and a non-empty one selects
			// launchApp. It is computed once before any download, so a download started here does
			// not change it.
			final boolean flagInstall = ApkDownloader.getApkPackageName(context, file) == null
					|| ApkDownloader.getApkPackageName(context, file).length() == 0;

			boolean flagDownload = ApkDownloader.isNotDownloaded(context, url) || ApkDownloader.isDownloadInterrupted(context, url);
			if (flagDownload) {
				parent.dialog.startDownload(context, info, name, extension, url, fileName, expectedKey);
			} else if (!ApkDownloader.isDownloading(context, url)) {
				if (flagInstall) {
					ApkDownloader.installApk(context, file, info);
				}
				if (!flagInstall) {
					ApkDownloader.launchApp(context, ApkDownloader.getApkPackageName(context, file));
				}

			}

			if (ApkDownloader.isDownloading(context, url)) {
				parent.dialog.handler.post(new RedownloadingToastTask(this, context));
			}
		}
	}
}
