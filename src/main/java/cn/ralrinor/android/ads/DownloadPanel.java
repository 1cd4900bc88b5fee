package cn.ralrinor.android.ads;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.ralrinor.android.AdSpotActivity;
import cn.ralrinor.android.ad.ApkDownloader;
import cn.ralrinor.android.ad.DeviceInfo;
import cn.ralrinor.android.ad.FileUtils;
import cn.ralrinor.android.ad.LocaleStrings;
import cn.ralrinor.android.ad.TaskLauncher;
import cn.ralrinor.android.model.AdInfo;

import java.io.File;

/**
 * The DownloadPanel inherits RelativeLayout.
 * 
 */
public class DownloadPanel extends RelativeLayout {

	/**
	 * This counter is separate from the one in DownloadConfirmDialog, and both start at 2, so the
	 * two classes can issue the same notification ids.
	 */
	private static int notificationId = 2;

	private RelativeLayout overlay = null;

	private Button actionButton = null;

	AdInfo info = null;

	String url = null;

	String extension = null;

	String expectedKey = null;

	String baseName = null;

	String fileName = null;

	File file = null;

	Context context = null;

	private NotificationManager notificationManager = null;

	private String storageState = null;

	private Handler handler = null;

	/**
	 * Instantiates a new download panel.
	 *
	 * @param context the context
	 * @param info the info
	 * @param url the url
	 */
	public DownloadPanel(final Context context, final AdInfo info, final String url) {
		super(context);
		this.context = context;
		this.handler = new Handler();
		this.info = info;
		this.url = url;
		this.storageState = Environment.getExternalStorageState();
		// Same parsing as the dialog: ".../app.apk" gives extension ".apk", baseName "app" and fileName
		// "app.apk".
		final int dot = url.lastIndexOf(".") > url.lastIndexOf("/") ? url.lastIndexOf(".") : url.length();
		this.extension = url.substring(dot, url.length());
		this.expectedKey = info.getRsd();
		this.baseName = url.substring(url.lastIndexOf("/") + 1, dot);
		this.fileName = baseName + extension;
		// Resolved once at construction. buildLayout checks file.exists() at that moment to choose
		// the button label.
		this.file = FileUtils.getCacheFile(context, fileName);
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.buildLayout();
	}

	/**
	 * Builds the layout.
	 */
	private void buildLayout() {
		// Without mounted storage the panel stays empty and only shows a toast.
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			overlay = new RelativeLayout(context);
			LayoutParams pp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			overlay.setBackgroundColor(Color.BLACK);
			// Alpha 100 of 255 leaves the black overlay translucent.
			overlay.getBackground().setAlpha(100);
			// The overlay is clickable, so taps on it go to OverlayClickListener.
			overlay.setOnClickListener(new OverlayClickListener(this));
			this.addView(overlay, pp);

			actionButton = new Button(context);
			pp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			pp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			pp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			pp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			pp.bottomMargin = 3;
			pp.topMargin = 3;
			pp.rightMargin = 5;
			pp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// Setting alpha on getBackground() assumes the Button has a default background
			// drawable.
			actionButton.getBackground().setAlpha(200);
			actionButton.setMinWidth(100);
			overlay.addView(actionButton, pp);

			// The else-if repeats the check, so exactly one of the two listeners is attached.
			if (!file.exists()) {
				actionButton.setText(LocaleStrings.getLocalizedString("freedow"));
				actionButton.setOnClickListener(new DownloadButtonListener(this));
			} else if (file.exists()) {
				actionButton.setText(LocaleStrings.getLocalizedString("download_again"));
				actionButton.setOnClickListener(new RedownloadButtonListener(this));
			}

			// The height is set after addView, when the layout params are attached. It is 50
			// pixels and is not scaled for density.
			actionButton.getLayoutParams().height = 50;
		} else {
			Toast.makeText(context, LocaleStrings.getLocalizedString("no_SDCard"), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Shows the notification.
	 *
	 * @param icon the icon
	 * @param tickerText the ticker text
	 * @param title the title
	 * @param message the message
	 * @param id the id
	 */
	private void showNotification(final int icon, final String tickerText, final String title,
			final String message, final int id) {
		Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());

		Intent notificationIntent = new Intent(getContext(), AdSpotActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.setAction("DOWNLOADMNG");
		
		// Request code 0 and flags 0 mean every notification from here shares one PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(getContext(), 0, notificationIntent, 0);

		notification.setLatestEventInfo(getContext(), title, message, contentIntent);
		notificationManager.notify(id, notification);
	}

	/**
	 * Start download.
	 *
	 * @param context the context
	 * @param info the info
	 * @param name the name
	 * @param extension the extension
	 * @param url the url
	 * @param fileName the file name
	 * @param expectedKey the expected key
	 */
	final void startDownload(final Context context, final AdInfo info, final String name, final String extension, final String url,
			final String fileName, final String expectedKey) {

		// This may run on a worker thread, so the toast goes through the handler.
		if (!DeviceInfo.isNetworkConnected(context)) {
			handler.post(new PanelNetworkErrorToastTask(this, context));
		} else {
			TaskLauncher.startAdTask(context, info, 2);
			int no;
			synchronized (DownloadPanel.class) {
				showNotification(android.R.drawable.stat_sys_download, LocaleStrings.getLocalizedString("downloading"), name + extension, url,
						notificationId);
				// Saves the id used for this notification before the shared static counter advances by
				// 10.
				no = notificationId;
				DownloadPanel.notificationId = DownloadPanel.notificationId + 10;
			}
			File file = FileUtils.downloadAndRecord(context, url, FileUtils.getCacheFile(context, fileName), expectedKey);

			// Unlike the dialog, completion is judged here by isDownloaded instead of by not
			// downloading.
			if (ApkDownloader.isDownloaded(context, url)) {
				TaskLauncher.startAdTask(context, info, 4);

				notificationManager.cancel(no);
				if ((ApkDownloader.getApkPackageName(context, file) == null)
						|| (ApkDownloader.getApkPackageName(context, file).length() == 0)) {
					ApkDownloader.installApk(context, file, info);
				}

				if ((ApkDownloader.getApkPackageName(context, file) != null) && (ApkDownloader.getApkPackageName(context, file).length() != 0))
					ApkDownloader.launchApp(context, ApkDownloader.getApkPackageName(context, file));
			}

		}

		// The button is made clickable again on every path, including when there was no network.
		actionButton.setClickable(true);
	}

	/**
	 * Launch download thread.
	 *
	 * @param context the context
	 * @param file the file
	 * @param info the info
	 * @param name the name
	 * @param extension the extension
	 * @param url the url
	 * @param fileName the file name
	 * @param expectedKey the expected key
	 */
	final void launchDownloadThread(final Context context, final File file, final AdInfo info, final String name, final String extension,
			final String url, final String fileName, final String expectedKey) {

		// Runs the download work on a new thread so the UI thread is not blocked.
		new Thread(new PanelDownloadTask(this, file, context, url, info, name, extension, fileName, expectedKey)).start();
	}

}
