package cn.ralrinor.android.ad;

import android.app.NotificationManager;
import android.content.Context;

import cn.ralrinor.android.model.AdInfo;

import java.io.File;

class DownloadTask implements Runnable {
  private final Context context;

  private final String title;

  private final AdInfo listener;

  private final String baseName;

  private final String url;

  private final String fileName;

  private final NotificationManager notificationManager;

  DownloadTask(Context context, String title, String baseName, String url, String fileName,
      AdInfo listener, NotificationManager notificationManager) {
    super();
    this.context = context;
    this.title = title;
    this.baseName = baseName;
    this.url = url;
    this.fileName = fileName;
    this.listener = listener;
    this.notificationManager = notificationManager;
  }

  @Override
  public void run() {
    CommonUtils.showNotification(context, android.R.drawable.stat_sys_download,
        LocaleStrings.getLocalizedString("downloading"), new StringBuilder(String.valueOf(title))
            .append(baseName).toString(), url, ApkDownloader.notificationId);
    int aduuSdkNotificationId = ApkDownloader.notificationId;
    ApkDownloader.notificationId += 10;  
    File aduuSdkCurrentFile = FileUtils.getCacheFile(context, fileName);
    TaskLauncher.startAdTask(context, listener, 2);
    File aduuSdkFile = FileUtils.downloadAndRecord(context, url, aduuSdkCurrentFile, listener.getRsd());
    if (ApkDownloader.isDownloaded(context, url)) {
      TaskLauncher.startAdTask(context, listener, 4);
      notificationManager.cancel(aduuSdkNotificationId);
      if (ApkDownloader.getApkPackageName(context, aduuSdkFile) == null
          || ApkDownloader.getApkPackageName(context, aduuSdkFile).length() == 0)
        ApkDownloader.installApk(context, aduuSdkFile, listener);
      if (ApkDownloader.getApkPackageName(context, aduuSdkFile) != null
          && ApkDownloader.getApkPackageName(context, aduuSdkFile).length() != 0)
        ApkDownloader.launchApp(context, ApkDownloader.getApkPackageName(context, aduuSdkFile));
    }
  }
}
