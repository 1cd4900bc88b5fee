/*
 * Background job that downloads one APK for an ad, started on its own thread by
 * ApkDownloader.downloadApk. It shows a downloading notification under the shared ApkDownloader id
 * counter, reports stage 2 to TaskLauncher and downloads into the cache file. On confirmed
 * completion it reports stage 4, cancels the notification, and then either installs or launches
 * the app.
 */
package cn.ralrinor.android.ad;

import android.app.NotificationManager;
import android.content.Context;

import cn.ralrinor.android.model.AdInfo;

import java.io.File;

class DownloadTask implements Runnable {
  private final Context context;

  private final String title;

  private final AdInfo ad;

  private final String ext;

  private final String url;

  private final String fileName;

  private final NotificationManager notificationManager;

  DownloadTask(Context context, String title, String ext, String url, String fileName,
      AdInfo ad, NotificationManager notificationManager) {
    super();
    this.context = context;
    this.title = title;
    this.ext = ext;
    this.url = url;
    this.fileName = fileName;
    this.ad = ad;
    this.notificationManager = notificationManager;
  }

  @Override
  public void run() {
    CommonUtils.showNotification(context, android.R.drawable.stat_sys_download,
        LocaleStrings.getLocalizedString("downloading"), title + ext, url, ApkDownloader.notificationId);
    // Takes this task's id before the shared counter advances, so the cancel below removes this
    // task's own notification.
    int id = ApkDownloader.notificationId;
    ApkDownloader.notificationId += 10;  
    File cacheFile = FileUtils.getCacheFile(context, fileName);
    TaskLauncher.startAdTask(context, ad, 2);
    File file = FileUtils.downloadAndRecord(context, url, cacheFile, ad.getRsd());
    if (ApkDownloader.isDownloaded(context, url)) {
      TaskLauncher.startAdTask(context, ad, 4);
      notificationManager.cancel(id);
      // getApkPackageName is non-empty only when this version is installed, so, while the install
      // state does not change, the two tests pick exactly one of install or launch.
      if (ApkDownloader.getApkPackageName(context, file) == null
          || ApkDownloader.getApkPackageName(context, file).length() == 0)
        ApkDownloader.installApk(context, file, ad);
      if (ApkDownloader.getApkPackageName(context, file) != null
          && ApkDownloader.getApkPackageName(context, file).length() != 0)
        ApkDownloader.launchApp(context, ApkDownloader.getApkPackageName(context, file));
    }
  }
}
