/*
 * Shows a confirmation dialog for downloading an ad's file from a URL and performs the download
 * when asked. The constructor derives the cache file name from the URL and picks the button
 * listeners by whether that file already exists. Those listeners start worker threads that call
 * startDownload, which posts a notification, downloads, then installs or launches the result. The
 * handler lets those threads post toasts back.
 */
package cn.ralrinor.android.ads;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import cn.ralrinor.android.AdSpotActivity;
import cn.ralrinor.android.ad.ApkDownloader;
import cn.ralrinor.android.ad.DeviceInfo;
import cn.ralrinor.android.ad.FileUtils;
import cn.ralrinor.android.ad.LocaleStrings;
import cn.ralrinor.android.ad.TaskLauncher;
import cn.ralrinor.android.model.AdInfo;

import java.io.File;

public class DownloadConfirmDialog extends AlertDialog{
	/** 下一个通知的编号，每次下载加10 */
    private static int notificationId = 2;
	/**
	 * Bound to the constructing thread's looper, so Runnables posted from worker threads run
	 * there.
	 */
	final Handler handler = new Handler();
    /** Handle to communicate with the Notification Manager */
    private final NotificationManager notificationManager;
	public DownloadConfirmDialog(final Context context,final AdInfo info,final String url) {
		super(context);
		String state = Environment.getExternalStorageState(); 
		// Worked example: url ".../app.apk" gives extension ".apk" (the dot is included), baseName
		// "app" and fileName "app.apk". A last path segment without a dot gives extension "" and that
		// segment as baseName.
		final int dot = url.lastIndexOf(".") > url.lastIndexOf("/") ? url.lastIndexOf(".") : url.length();
		final String extension = url.substring(dot, url.length());
		final String expectedKey = info.getRsd();
		final String baseName = url.substring(url.lastIndexOf("/")+1, dot);
		final String fileName = baseName + extension;
		// File existence is tested once, here. A file created later does not switch the dialog to
		// the re-download buttons.
		final File file = FileUtils.getCacheFile(context, fileName);
    	this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if(Environment.MEDIA_MOUNTED.equals(state)){  
			if(!file.exists())
			{
				this.setMessage(LocaleStrings.getLocalizedString("sure_dow"));
				this.setTitle(LocaleStrings.getLocalizedString("tip"));
				this.setButton(LocaleStrings.getLocalizedString("ok"),
						new ConfirmClickListener(this, file, context, url, info, baseName, extension, fileName, expectedKey));
				this.setButton2(LocaleStrings.getLocalizedString("cancel"), new CancelClickListener(this, context, info));
			}
			else
			{
				this.setMessage(LocaleStrings.getLocalizedString("sure_dow_again"));
				this.setTitle(LocaleStrings.getLocalizedString("tip"));
				this.setButton(LocaleStrings.getLocalizedString("ok"),
						new RedownloadClickListener(this, file, context, url, info, baseName, extension, fileName, expectedKey));
				this.setButton2(LocaleStrings.getLocalizedString("cancel"), new DismissClickListener(this));
				
			}
			
		} 
		else
		{
			// Without mounted storage only this toast appears; the message, title and buttons stay
			// unset.
			Toast.makeText(context, LocaleStrings.getLocalizedString("no_SDCard"), Toast.LENGTH_LONG)
					.show();
		}


	}
	/**
	 * 通知
	 * @param icon
	 * @param tickerText
	 * @param title
	 * @param message
	 */
	private void showNotification(final int icon,
			final String tickerText, final String title,
			final String message) {
		// Reads the static notificationId directly, so it must run inside the lock startDownload
		// holds. Tapping the notification opens AdSpotActivity in a new task with action
		// DOWNLOADMNG.
		Notification notification = new Notification(icon, tickerText,
				System.currentTimeMillis());

		Intent notificationIntent = new Intent(getContext(), AdSpotActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.setAction("DOWNLOADMNG");
		
		PendingIntent contentIntent = PendingIntent.getActivity(getContext(), 0,
				notificationIntent, 0);

		notification.setLatestEventInfo(getContext(), title, message,
				contentIntent);
		notificationManager.notify(notificationId, notification);
	}
	/**
	 * 下载文件，完成后安装或启动应用
	 * @param context
	 * @param info
	 * @param name
	 * @param extension
	 * @param url
	 * @param fileName
	 * @param expectedKey
	 */
	final void startDownload(final Context context,final AdInfo info,
			final String name,final String extension,final String url,
			String fileName, String expectedKey) {
		// Runs on the calling worker thread. With no connection it only posts the error toast and
		// reports nothing.
		if(!DeviceInfo.isNetworkConnected(context))
		{
			handler.post(new NetworkErrorToastTask(this, context));
		}
		else
		{
			TaskLauncher.startAdTask(context, info, 2);//开始下载
			int no;
			// Posting the notification and reading the id share one lock with the increment, so
			// two concurrent downloads never post under the same id.
			synchronized (DownloadConfirmDialog.class) {
				showNotification(android.R.drawable.stat_sys_download,
						LocaleStrings.getLocalizedString("downloading"), name+extension,url);
				no = notificationId;
				notificationId = notificationId + 10;
			}
			// Blocks until downloadAndRecord returns, and uses the same cache name the constructor
			// checked.
			File file = FileUtils.downloadAndRecord(context, url, FileUtils
					.getCacheFile(context, fileName), expectedKey);
			// Only when the URL is no longer downloading does it report completion and cancel this
			// download's own notification.
			if (!ApkDownloader.isDownloading(context, url)) 
			{
				TaskLauncher.startAdTask(context, info, 4);//下载完成
				notificationManager.cancel(no);
				// A null or empty package name leads to installApk and a non-empty one to
				// launchApp. The name is read again after installApk returns.
				if ((ApkDownloader.getApkPackageName(context, file) == null)
						|| (ApkDownloader.getApkPackageName(context, file)
								.length() == 0)) {
					ApkDownloader.installApk(context, file, info);
					
				}

				if ((ApkDownloader.getApkPackageName(context, file) != null)
						&& (ApkDownloader.getApkPackageName(context, file)
								.length() != 0))
					ApkDownloader.launchApp(context, ApkDownloader.getApkPackageName(context,
							file));
			}

		}

	}

}
