/*
 * Captures the panel's inputs at construction; run then consults ApkDownloader's records for the
 * URL and either starts a download through the panel, installs the file or launches its package.
 */
package cn.ralrinor.android.ads;

import android.content.Context;

import cn.ralrinor.android.ad.ApkDownloader;
import cn.ralrinor.android.ad.CommonUtils;
import cn.ralrinor.android.ad.LocaleStrings;
import cn.ralrinor.android.ad.TaskLauncher;
import cn.ralrinor.android.model.AdInfo;

import java.io.File;

/**
 * ConfirmDownloadTask's decision for the panel: download when never downloaded or interrupted,
 * else install or launch; a download still running gives a toast on the UI thread.
 */
class PanelDownloadTask implements Runnable {
	final DownloadPanel panel;

	PanelDownloadTask(final DownloadPanel p, final File file, final Context context, final String url, final AdInfo info,
			final String name, final String extension, final String fileName, final String expectedKey) {
		this.panel = p;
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
		// A null file does nothing at all, not even the toast.
		if (file != null) {
			// True when no package name can be read from the file, which leads to installing it
			// rather than launching.
			final boolean flagInstall = ApkDownloader.getApkPackageName(context, file) == null
					|| ApkDownloader.getApkPackageName(context, file).length() == 0;
			boolean flagDownload = ApkDownloader.isNotDownloaded(context, url) || ApkDownloader.isDownloadInterrupted(context, url);
			if (flagDownload) {
				// TaskLauncher is told of the ad before the panel starts the download.
				TaskLauncher.startAdTask(context, info, 1);
				panel.startDownload(context, info, name, extension, url, fileName, expectedKey);
			} else if (!ApkDownloader.isDownloading(context, url)) {
				if (flagInstall) {
					ApkDownloader.installApk(context, file, info);
				}
				if (!flagInstall) {
					ApkDownloader.launchApp(context, ApkDownloader.getApkPackageName(context, file));
				}
			}
			// Checked anew after the branches rather than reusing an earlier result.
			if (ApkDownloader.isDownloading(context, url)) {
				// Posted to the panel's thread because the toast must be shown from the UI thread.
				panel.post(new Runnable() {
					public void run() {
						CommonUtils.showToast(context, LocaleStrings.getLocalizedString("downloading"));
					}
				});
			}
		}
	}
}
