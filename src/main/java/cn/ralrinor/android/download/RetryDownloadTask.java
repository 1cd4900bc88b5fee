/*
 * Runs off the UI thread to download a stopped entry again. It strips the stop_download prefix to
 * recover the cache file name and downloads the row's URL into that file, recording its rsd. On
 * success it starts a report task and the APK install, both given an AdInfo carrying that rsd.
 */
package cn.ralrinor.android.download;

import cn.ralrinor.android.ad.ApkDownloader;
import cn.ralrinor.android.ad.FileUtils;
import cn.ralrinor.android.ad.LocaleStrings;
import cn.ralrinor.android.ad.TaskLauncher;
import cn.ralrinor.android.model.AdInfo;

import java.io.File;
import java.util.Map;

//重新下载任务，如果下载成功则继续安装逻辑
class RetryDownloadTask implements Runnable {

	private final Map item;
	final MenuItemClickListener menuClick;

	RetryDownloadTask(MenuItemClickListener menuItemClickListener, Map map) {
		menuClick = menuItemClickListener;
		item = map;
	}

	@SuppressWarnings("unchecked")
	public void run() {
		File cacheFile = FileUtils.getCacheFile(menuClick.menuListener.panel.context, ((String) item.get("APKNAME")).replace(LocaleStrings.getLocalizedString("stop_download"), ""));
		File downloaded = FileUtils.downloadAndRecord(menuClick.menuListener.panel.context, (String) item.get("APKURL"), cacheFile, (String) item.get("APKRSD"));
		// A null file from downloadAndRecord skips both the report and the install.
		if (downloaded != null) {
			AdInfo adInfo = new AdInfo();
			adInfo.setRsd((String) item.get("APKRSD"));
			TaskLauncher.startAdTask(menuClick.menuListener.panel.context, adInfo, 4);
			ApkDownloader.installApk(menuClick.menuListener.panel.context, downloaded, adInfo);
		}
	}

}
