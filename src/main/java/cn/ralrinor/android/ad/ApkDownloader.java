/*
 * Decides, for an APK URL, whether to download, install or launch it, and runs the downloads that
 * feed those decisions. Each status check builds the cache file name from the URL's last path
 * segment, asks FileUtils for that file, and compares its size with the server's Content-Length.
 * downloadApk and DownloadTask combine those checks with getApkPackageName, which asks
 * PackageManager whether this exact version is already installed. The static notificationId is
 * shared with DownloadTask, and each download takes the current value and then advances it by 10.
 * Install requests go to AdSpotActivity with action INSTALL_RUN and the cached file's name in the
 * extras.
 */
package cn.ralrinor.android.ad;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import cn.ralrinor.android.AdSpotActivity;
import cn.ralrinor.android.model.AdInfo;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application apk download management.
 */
public class ApkDownloader {
  
  /**
   * Next notification id for a download; each download reads it and then adds 10, so the first two
   * downloads use ids 2 and 12.
   */
  static int notificationId = 2;
  
  /**
   * Reads the label, package name and version from an APK file without installing it, through
   * getPackageArchiveInfo. Returns an empty map when the archive cannot be parsed, a filled map
   * with versionCode stored as a decimal string, or null if any call throws.
   */
  public static Map getApkInfo(Context context, File file) {
    Map app = null;

    try 
    {
      app = new HashMap();
      String path = file.getPath();
      PackageManager pm = context.getPackageManager();
      PackageInfo pkginfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
      if (pkginfo != null) 
      {
        ApplicationInfo appInfo = pkginfo.applicationInfo;
        String appName = pm.getApplicationLabel(appInfo).toString();
        String packageName = appInfo.packageName;
        String version = pkginfo.versionName;
        int versionCode = pkginfo.versionCode;
        app.put("appName", appName);
        app.put("packageName", packageName);
        app.put("versionName", version);
        app.put("versionCode", String.valueOf(versionCode));
      }
    } 
    catch (Exception e) 
    {
      app = null;
    }

    return app;
  }

  /**
   * Download application apk.
   */
  public static void downloadApk(final Context context, final AdInfo ad, final String apkUrl) 
  {
    try 
    {
      NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      final String ext = apkUrl.substring(apkUrl.lastIndexOf("."), apkUrl.length());
      final String title = apkUrl.substring(apkUrl.lastIndexOf("/") + 1, apkUrl.lastIndexOf("."));
      final String fileName = title + ext;
      final File file = FileUtils.getCacheFile(context, fileName);
  
      String sdCardState = Environment.getExternalStorageState();
  
      // Proceeds only when external storage is mounted; otherwise the call returns without a
      // toast.
      if (Environment.MEDIA_MOUNTED.equals(sdCardState)) 
      {
        // The thread is built up front but is started only when a download is needed.
        Runnable runnable = new DownloadTask(context, title, ext, apkUrl, fileName, ad,
            notificationManager);
        Thread downloaderThread = new Thread(runnable);
        if (file != null) 
        {
          boolean needsDownload = false;
          boolean needsInstall = false;
          // getApkPackageName is non-empty only when this exact version is installed, so
          // needsInstall means the cached APK's version is not installed yet.
          if (getApkPackageName(context, file) == null || getApkPackageName(context, file).length() == 0) 
          {
            needsInstall = true;
          }
          // A download is needed when a partial file has no active record in FileUtils, or when no
          // file exists at all.
          if (isDownloadInterrupted(context, apkUrl) || isNotDownloaded(context, apkUrl))
            needsDownload = true;
          if (needsDownload) 
          {
            if (DeviceInfo.isNetworkConnected(context)) 
            {
              downloaderThread.start();
            }
            else 
            {
              CommonUtils.showToast(context, LocaleStrings.getLocalizedString("networkingfails"));
            }
          } 
          else if (!isDownloading(context, apkUrl)) 
          {
            // Reached when no download is needed and none is running: install the cached APK, or
            // open the app when the same version is already installed.
            if (needsInstall) 
            {
              installApk(context, file, ad);
            }
            if (!needsInstall) 
            {
              launchApp(context, getApkPackageName(context, file));
            }
          }// !isDownloading()
  
          // Checked again after the branches, so a download already in progress shows the
          // downloading toast.
          if (isDownloading(context, apkUrl)) 
          {
            CommonUtils.showToast(context, LocaleStrings.getLocalizedString("downloading"));
          }
        }// if(file!=null)
      }// if(Environment.MEDIA_MOUNTED.equals(sdCardState))
    }
    catch (Exception e) 
    {
    }
  }

  /**
   * Download an ad wall app (ad/DownloadTask's steps): on completion report the wall event and
   * install it with the wall's extras, or launch it when that version is installed.
   */
  public static void downloadApp(Context context, String ext, String adId, String rsd, String head,
      String end, String url, String appName, String plusCent, String adtype) 
  {
    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    CommonUtils.showNotification(context, android.R.drawable.stat_sys_download,
        LocaleStrings.getLocalizedString("downloading"), head + end, url, notificationId);
    // Keeps this download's id before the shared counter moves on, so the cancel below removes the
    // right notification.
    int id = notificationId;
    notificationId += 10;
    // Reports stage 2 to TaskLauncher before the transfer, and stage 4 only after a complete file
    // is confirmed.
    TaskLauncher.startAdWallTask(context, ext, adId, rsd, 2);
    // Runs on the calling thread and blocks for the whole transfer; rsd is passed through to the
    // download record.
    File file = FileUtils.downloadAndRecord(context, url, FileUtils.getCacheFile(context, appName), rsd);
    // Completion is decided by comparing the cached file with the server's Content-Length, not by
    // the File that downloadAndRecord returns.
    if (isDownloaded(context, url)) {
      TaskLauncher.startAdWallTask(context, ext, adId, rsd, 4);
      notificationManager.cancel(id);
      String packageName = getApkPackageName(context, file);
      // An empty name means this version is not installed, so AdSpotActivity is started with the
      // ad-wall extras to install it; otherwise the installed app is opened.
      if (packageName == null || packageName.length() == 0) {
        Intent in = new Intent(context, AdSpotActivity.class);
        in.setAction("INSTALL_RUN");
        Bundle bundle = new Bundle();
        bundle.putString("file", file.getName());
        bundle.putString("install_from", "ADWALL");
        bundle.putString("ext", ext);
        bundle.putString("adId", adId);
        bundle.putString("rsd", rsd);
        bundle.putString("plusCent", plusCent);
        bundle.putString("type", adtype);
        in.putExtras(bundle);
        context.startActivity(in);
      } else {
        launchApp(context, packageName);
      }
    }
  }

  /**
   * Hands only the cached file's name, not its path, plus the ad's rsd to AdSpotActivity, which
   * performs the install. Any failure, including a null ad, is swallowed.
   */
  public static void installApk(Context context, File file, AdInfo ad) {
    try 
    {
      Intent in = new Intent(context, AdSpotActivity.class);
      in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      in.setAction("INSTALL_RUN");
      Bundle bundle = new Bundle();
      bundle.putString("file", file.getName());
      bundle.putString("install_from", "APK_INSTALL");
      bundle.putString("rsd", ad.getRsd());
      in.putExtras(bundle);
      context.startActivity(in);
    }
    catch (Exception e) 
    {
    }
  }
  
  /**
   * Returns true once startActivity returns; any exception on the way yields false.
   */
  public static boolean launchApp(Context context, String packageName) 
  {
    boolean result = false;
    try 
    {
      Intent in = context.getPackageManager().getLaunchIntentForPackage(packageName);
      context.startActivity(in);
      result = true;
    }
    catch (Exception e) 
    {
      result = false;
    }
    return result;
  }
  
  /**
   * Check whether the same version of a non-system package is installed.
   */
  public static boolean isInstalledSameVersion(Context context, String packageName, int versionCode,
      String versionName) 
  {
    boolean result = false;
    try 
    {
      PackageManager pm = context.getPackageManager();
      // Scans every installed package and skips system apps; true requires package name,
      // versionCode and versionName all to match. An exception, such as from a null packageName,
      // leads to false.
      List<PackageInfo> installList = pm.getInstalledPackages(0);
      for (int i = 0; i < installList.size(); i++) 
      {
        PackageInfo pi = installList.get(i);
        if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) 
        {
          if (packageName.equals(pi.packageName)) 
            if (versionCode == pi.versionCode) 
            {
              if (versionName.equals(pi.versionName)) 
              {
                result = true;
                break;
              }
            }
        }
      }
    }
    catch (Exception e) 
    {
    }
    return result;
  }
  
  public static String getApkPackageName(Context context, File file) {
    String packageName = null;
    try 
    {
      Map mapInfo = getApkInfo(context, file);
      if (mapInfo != null && mapInfo.size() != 0) 
      {
        packageName = (String) mapInfo.get("packageName");
        int versionCode = Integer.parseInt((String) mapInfo.get("versionCode"));
        String versionName = (String) mapInfo.get("versionName");
        // Both branches clear the name, so the result is non-null only when this exact version is
        // installed; callers read null as a sign that an install is needed.
        if (!isInstalledSameVersion(context, packageName, versionCode, versionName)) 
        {
          if (isInstalledOlder(context, packageName, versionCode, versionName))
            packageName = null;
          else
            packageName = null;
        }
      }
    }
    catch (Exception e) 
    {
      packageName = null;
    }
    return packageName;
  }
  
  /**
   * Input is entries separated by ';', each "package,versionCode,versionName"; output is
   * "package,state;" per matched entry, with state 0 for not installed, 2 for a different
   * versionCode and 1 for the same code and name. For "a,3,1.0;b,5,2.0", with a absent and b
   * installed at code 4, the result is "a,0;b,2;". Any parse error returns null.
   */
  public static String checkUpdates(Context context, String packageList) {
    String result = null;
    try 
    {
      String entries[] = packageList.split(";");
      String fields[][] = new String[entries.length][];
      for (int i = 0, n = entries.length; i < n; ++i) 
      {
        String parts[] = entries[i].split(",");
        fields[i] = new String[parts.length];
        for (int j = 0, m = parts.length; j < m; ++j) 
        {
          fields[i][j] = parts[j];
        }
      }
  
      // One row per entry. An entry installed at the same code but under another version name
      // fills no row, and each unfilled trailing row is printed as "null,null;".
      int length = fields.length;
      int length2 = 2;
      String states[][] = new String[length][length2];
  
      PackageManager pm = context.getPackageManager();
      List<PackageInfo> installList = pm.getInstalledPackages(0);
      // Indexes installed packages by name so that each entry needs a single map lookup; unlike
      // the other checks, system apps are included here.
      Map map = new HashMap();
      for (int i = 0; i < installList.size(); i++) 
      {
        PackageInfo pi = installList.get(i);
        map.put(pi.packageName, pi);
      }
      int count = 0;
      for (String[] entry : fields) 
      {
        PackageInfo installed = (PackageInfo) map.get(entry[0]);
        if (installed == null) 
        {
          states[count][0] = entry[0];
          states[count][1] = "0";
          count++;
        }
        if (installed != null) 
        {
          if (installed.versionCode != Integer.parseInt(entry[1])) 
          {
            states[count][0] = entry[0];
            states[count][1] = "2";
            count++;
          }
        }
        if (installed != null) 
        {
          if (installed.versionCode == Integer.parseInt(entry[1])) 
          {
            if (installed.versionName.equals(entry[2])) 
            {
              states[count][0] = entry[0];
              states[count][1] = "1";
              count++;
            }
          }
        }
      }
      StringBuffer sb = new StringBuffer();
      for (String[] entry : states) 
      {
        for (int i = 0, n = entry.length; i < n; i++) 
        {
          sb.append(entry[i]);
          if (i != (n - 1)) 
            sb.append(",");
        }
        sb.append(";");
      }
      result = sb.toString();
    }
    catch (Exception e) 
    {
    }
    return result;
  }
  
  /**
   * True when a non-system install of the package has a lower versionCode than the one given and a
   * different versionName, that is, the given version is newer.
   */
  public static boolean isInstalledOlder(Context context, String packageName, int versionCode,
      String versionName) 
  {
    boolean result = false;
    try 
    {
      PackageManager pm = context.getPackageManager();
      List<PackageInfo> installList = pm.getInstalledPackages(0);
      for (int i = 0; i < installList.size(); i++) {
        PackageInfo pi = installList.get(i);
        if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) 
        {
          if (packageName.equals(pi.packageName)) 
          {
            if (versionCode > pi.versionCode) 
            {
              if (!versionName.equals(pi.versionName)) 
              {
                result = true;
                break;
              }
            }
          }
        }
      }
    }
    catch (Exception e) 
    {
    }
    return result;
  }
  
  /**
   * Check if the file neither exists nor is complete.
   */
  public static boolean isNotDownloaded(Context context, String apkUrl) 
  {
    // The && short-circuits, so the completeness check and its network request run only when the
    // file is missing, and the result is then true unless that check reports the file complete.
    boolean result = false;
    try 
    {
      String ext = apkUrl.substring(apkUrl.lastIndexOf("."), apkUrl.length());
      String title = apkUrl.substring(apkUrl.lastIndexOf("/") + 1, apkUrl.lastIndexOf("."));
      String fileName = title + ext;
      File fileTemp = FileUtils.getCacheFile(context, fileName);
  
      if (!fileTemp.exists() && !isDownloadComplete(context, apkUrl)) 
      {
        result = true;
      }
    }
    catch (Exception e) 
    {
    }
    return result;
  }
  
  /**
   * Get If it exists and is completed.
   */
  public static boolean isDownloadComplete(Context context, String apkUrl) 
  {
    boolean result = false;
    long fileLength = 0;
    long contentLength = 0;
  
    try 
    {
      String ext = apkUrl.substring(apkUrl.lastIndexOf("."), apkUrl.length());
      String title = apkUrl.substring(apkUrl.lastIndexOf("/") + 1, apkUrl.lastIndexOf("."));
      String fileName = title + ext;
      File fileTemp = FileUtils.getCacheFile(context, fileName);
  
      // File.length() is 0 for a missing file, so a missing file counts as incomplete whenever the
      // server reports a size.
      fileLength = fileTemp.length();
  
      try 
      {
        // Every call opens an HTTP connection just to read Content-Length, so each status check
        // does network I/O; getContentLength gives -1 when the length is unknown.
        URL url = new URL(apkUrl);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        contentLength = con.getContentLength();
        con.disconnect();
      }
      catch (MalformedURLException e) 
      {
      }
      catch (IOException e) 
      {
      }
      // no length from the server (offline, a failed request) proves nothing complete
      if (contentLength > 0 && fileLength == contentLength)
      {
        result = true;
      }
    }
    catch (Exception e) 
    {
    }
    return result;
  }
  
  /**
   * Get If it exists and is downloading.
   */
  public static boolean isDownloading(Context context, String apkUrl) 
  {
    boolean result = false;
    try 
    {
      String ext = apkUrl.substring(apkUrl.lastIndexOf("."), apkUrl.length());
      String title = apkUrl.substring(apkUrl.lastIndexOf("/") + 1, apkUrl.lastIndexOf("."));
      String fileName = title + ext;
      File fileTemp = FileUtils.getCacheFile(context, fileName);
      // Present, incomplete and listed in FileUtils.downloadRecords; isDownloadInterrupted runs
      // the same test with the record absent, so the two differ only in that lookup.
      if (fileTemp.exists() && !isDownloadComplete(context, apkUrl)
          && FileUtils.downloadRecords.containsKey(fileName))
        result = true;
    }
    catch (Exception e) 
    {
    }
    return result;
  }
  
  /**
   * if exists and is complete then return true.
   */
  public static boolean isDownloaded(Context context, String apkUrl) 
  {
    boolean result = false;
    try 
    {
      String ext = apkUrl.substring(apkUrl.lastIndexOf("."), apkUrl.length());
      String title = apkUrl.substring(apkUrl.lastIndexOf("/") + 1, apkUrl.lastIndexOf("."));
      String fileName = title + ext;
      File fileTemp = FileUtils.getCacheFile(context, fileName);
      // Complete means the file exists and its size equals the server's positive Content-Length.
      if (fileTemp.exists() && isDownloadComplete(context, apkUrl)) 
      {
        result = true;
      }
    }
    catch (Exception e) 
    {
    }
    return result;
  }
  
  /**
   * if exists and not is complete then return true.
   */
  public static boolean isDownloadInterrupted(Context context, String apkUrl) 
  {
    boolean result = false;
    try 
    {
      String ext = apkUrl.substring(apkUrl.lastIndexOf("."), apkUrl.length());
      String title = apkUrl.substring(apkUrl.lastIndexOf("/") + 1, apkUrl.lastIndexOf("."));
      String fileName = title + ext;
      File fileTemp = FileUtils.getCacheFile(context, fileName);
  
      if (fileTemp.exists() && !isDownloadComplete(context, apkUrl)
          && !FileUtils.downloadRecords.containsKey(fileName))
        result = true;
    }
    catch (Exception e) 
    {
    }
    return result;
  }
}
