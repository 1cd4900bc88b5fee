/*
 * Downloads an installer package in the background and reports progress in a status-bar
 * notification. onStart picks a target directory, posts an ongoing notification and starts an
 * UpdateRunnable thread. That thread creates the file, calls downloadUpdateFile and posts one
 * Message to updateHandler. The handler turns a failure (what 1) into a toast and a warning
 * notification, and a success (what 0) into an install intent; it stops the service in every case.
 * All three parts share the notification and file fields, and onStart sets them all before it
 * starts the thread.
 */
package com.mirotro.framework.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.evreno.wanjuan.R;
import com.evreno.wanjuan.ShelfActivity;
import com.mirotro.framework.configuration.Configuration;
import com.mirotro.framework.configuration.CoreApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 服务, 软件更新
 */
public class UpdateService extends Service {
	/**
	 * Static counter used as the notification id. Each onStart increments it, so the first start
	 * uses id 1 and a second start uses id 2.
	 */
	private static int index = 0;
	private String title = "";
	private String path = "";
	private File updateDir = null;
	private File updateFile = null;

	/***** 更新相关 *****/
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		index++;
		title = CoreApplication.mContext.getString(R.string.app_name);

		path = intent.getStringExtra("down_url");
		// When external storage is mounted, the package goes under its apps path; otherwise it
		// goes into the app's private files directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File homeFile = new File(Environment.getExternalStorageDirectory()
					+ Configuration.getHomePath());
			// mkdir creates only the last level of the home path.
			if (!homeFile.exists())
				homeFile.mkdir();

			updateDir = new File(Environment.getExternalStorageDirectory(),
					Configuration.getAppsPath());
		} else {
			updateDir = this.getFilesDir();
		}

		updateFile = new File(updateDir.getPath(), Configuration.getApkName());
		updateNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		long when = System.currentTimeMillis();
		updateNotification = new Notification(android.R.drawable.stat_sys_download, "\"" + title
				+ "\"" + CoreApplication.mContext.getString(R.string.download_page_start), when);
		updateIntent = new Intent(this, ShelfActivity.class);
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
		updateNotification.setLatestEventInfo(this, "\"" + title + "\""
				+ CoreApplication.mContext.getString(R.string.download_page_download_status_desc),
				"0%", updatePendingIntent);
		// FLAG_ONGOING_EVENT stops the user from clearing the entry while the download runs; the
		// failure branch of updateHandler later adds FLAG_AUTO_CANCEL.
		updateNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		updateNotificationManager.notify(index, updateNotification);

		// The download runs on its own thread because it does network and file I/O; results come
		// back through updateHandler.
		Thread updateThread = new Thread(new UpdateRunnable());
		updateThread.start();

		super.onStart(intent, startId);
	}

	/**
	 * 下载软件更新文件
	 * 
	 * @param down_url
	 *            下载路径
	 * @param file
	 *            安装包文件
	 * @return 已下载的字节数
	 * @throws Exception
	 *             下载失败时抛出
	 */
	public long downloadUpdateFile(String down_url, File file) throws Exception {
		// Progress is refreshed in steps of about ten percent, so the notification manager is not
		// called for every 4 KB buffer.
		int down_step = 10;// 提示step
		int totalSize;// 文件总大小
		int notifiedPercent = 0;// 已提示的进度百分比
		long downloadedSize = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			URL url = new URL(down_url);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (downloadedSize > 0)
				httpConnection.setRequestProperty("RANGE", "bytes=" + downloadedSize + "-");
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// getContentLength returns the header value as an int, and every percentage below
			// divides by it.
			totalSize = httpConnection.getContentLength();
			// Only a 404 becomes an exception here; other error statuses surface as an IOException
			// from getInputStream.
			if (httpConnection.getResponseCode() == 404)
				throw new Exception("fail!");
			is = httpConnection.getInputStream();
			// append=false truncates any earlier package at this path.
			fos = new FileOutputStream(file, false);
			// 读取大文件
			byte[] buffer = new byte[4096];
			int readsize = 0;

			// The loop writes before it reads. The first pass writes zero bytes and posts the 0%
			// notification; each later pass writes the buffer read on the previous pass.
			while (true) {
				fos.write(buffer, 0, readsize);
				downloadedSize += readsize; // 累计下载大小

				// Worked example: after the 0% post, notifiedPercent is 10, so the next post comes
				// once the percent exceeds 20 (e.g. at 21%), which sets notifiedPercent to 20; the
				// post after that needs more than 30%.
				if (notifiedPercent == 0
						|| (int) (downloadedSize * 100 / totalSize) - down_step > notifiedPercent) {
					notifiedPercent += down_step;

					updateNotification.setLatestEventInfo(this, "\"" + title + "\""
							+ CoreApplication.mContext
									.getString(R.string.download_page_download_status_desc),
							(int) (downloadedSize * 100 / totalSize) + "%", updatePendingIntent);
					updateNotificationManager.notify(index, updateNotification);
				}
				// read returns -1 at end of stream, which ends the loop after the last buffer has
				// been written.
				if ((readsize = is.read(buffer)) <= 0 || this == null)
					break;
			}

		} finally {
			// Releases the connection and both streams whether the copy finished or threw.
			if (httpConnection != null)
				httpConnection.disconnect();
			if (is != null)
				is.close();
			if (fos != null)
				fos.close();
		}

		// Returns the total bytes written; UpdateRunnable treats only a value above zero as
		// success.
		return downloadedSize;
	}

	/**
	 * Prepares the target file and runs the download. It sends one failure message on any
	 * exception, and one success message when the byte count is positive.
	 */
	class UpdateRunnable implements Runnable {
		/**
		 * The message is obtained when the runnable is constructed and reused by whichever branch
		 * sends it. what 0 means success; what 1 means failure, with the text under the "faild"
		 * key.
		 */
		Message message = updateHandler.obtainMessage();

		public void run() {
			message.what = 0;
			try {
				// mkdirs creates every missing parent; if creating the directory or the file
				// throws, the catch below reports the storage error text.
				if (!updateDir.exists())
					updateDir.mkdirs();
				if (!updateFile.exists())
					updateFile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
				message.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("faild", "\"" + title + "\""
						+ CoreApplication.mContext
								.getString(R.string.download_page_error_status_desc1));
				message.setData(bundle);
				updateHandler.sendMessage(message);
				return;
			}

			// Any network or file error from the download is reported with the network-error text.
			try {
				if (downloadUpdateFile(path, updateFile) > 0)
					updateHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				message.what = 1;
				Bundle bundle = new Bundle();
				bundle.putString("faild", "\"" + title + "\""
						+ CoreApplication.mContext.getString(R.string.sofeware_page_notfound_net));
				message.setData(bundle);
				updateHandler.sendMessage(message);
				return;
			}
		}
	}

	/**
	 * Created as a field, so it binds to the looper of the thread that builds the service and
	 * handleMessage runs there. That is where the toast and startActivity calls are made.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String description = msg.getData().getString("faild");
				Toast.makeText(UpdateService.this, description, Toast.LENGTH_SHORT).show();

				// Reuses the same notification id, so the progress entry becomes a warning the
				// user can clear with a tap.
				updateNotification.icon = android.R.drawable.stat_sys_warning;
				updateNotification.tickerText = description;
				updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				updateNotification.setLatestEventInfo(UpdateService.this, title, description,
						updatePendingIntent);
				updateNotificationManager.notify(index, updateNotification);

				UpdateService.this.stopSelf();
				break;
			case 0:
				// 升级文件下载完成!
				// 无SD卡时安装包在应用私有目录里, 安装程序须能读取它
				updateFile.setReadable(true, false);
				Uri uri = Uri.fromFile(updateFile);
				Intent intent = new Intent();
				// FLAG_ACTIVITY_NEW_TASK is required because startActivity is called from a
				// Service context, not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				// The package-archive MIME type on a file Uri asks the system installer to open
				// the downloaded package.
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				updatePendingIntent = PendingIntent.getActivity(UpdateService.this, 0, intent, 0);

				updateNotification.icon = android.R.drawable.stat_sys_download_done;
				updateNotification.tickerText = "\"" + title + "\""
						+ CoreApplication.mContext.getString(R.string.download_page_complete);
				updateNotificationManager.notify(index, updateNotification);
				// Cancelling the id right after the notify removes the progress entry, since the
				// installer is launched directly below.
				updateNotificationManager.cancel(index);

				startActivity(intent);
				UpdateService.this.stopSelf();
				break;
			// Any other code just stops the service.
			default:
				UpdateService.this.stopSelf();
				break;
			}
		}
	};
}// END class
