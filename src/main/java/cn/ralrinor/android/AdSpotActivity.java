/*
 * Reads the starting intent's action and extras once in onCreate and calls the matching
 * DownloadPanel or helper method; the TEL branch and unknown actions finish at once. Only the
 * INSTALL_RUN branch creates a package receiver, and onDestroy unregisters it.
 */
package cn.ralrinor.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.ralrinor.android.ad.ApkDownloader;
import cn.ralrinor.android.ad.CommonUtils;
import cn.ralrinor.android.download.DownloadPanel;
import cn.ralrinor.android.download.InterstitialManager;
import cn.ralrinor.android.model.AdInfo;
import cn.ralrinor.android.receiver.PackageChangeReceiver;

/**
 * The SDK's one screen: hands the action of the intent that starts it to the DownloadPanel
 * controller (download list, install and run, web pages, interstitial, show-ad overlay).
 */
public class AdSpotActivity extends Activity {

	/**
	 * Set only for INSTALL_RUN, so it stays null for every other action.
	 */
	private PackageChangeReceiver receiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		DownloadPanel panel = new DownloadPanel(this);
		if ("DOWNLOADMNG".equals(action)) {
			panel.loadDownloads();
		} else if ("INSTALL_RUN".equals(action)) {
			Handler handler = new Handler();
			// Kept in the field so onDestroy can unregister it when the screen closes.
			receiver = new PackageChangeReceiver(handler, null);
			panel.handleInstallIntent(null, intent, handler, null, receiver);
		} else if ("INTERSTITIAL_AD".equals(action)) {
			// Uses the ad that InterstitialManager last stored in its static currentAd, sized by
			// the intent's width and height extras.
			panel.showAdDialog(InterstitialManager.currentAd, extras.getInt("iWidth"), extras.getInt("iHeight"),
					extras.getInt("width"), extras.getInt("height"), extras.getString("borderType"), extras.getInt("resId"));
		} else if ("SHOWAD".equals(action)) {
			panel.showAdOverlay(InterstitialManager.currentAd);
		} else if ("WEB".equals(action) || "ADWALL_INFO".equals(action)) {
			String url = extras.getString("url");
			if (url.startsWith("web:") || url.startsWith("scr:")) {
				url = url.substring(4);
			}
			AdInfo ad = new AdInfo();
			ad.setRsd(extras.getString("rsd"));
			panel.showAdWebPage(ad, url);
		} else if ("HTML5".equals(action)) {
			panel.showPage(extras.getString("url"));
		} else if ("DOW".equals(action)) {
			AdInfo ad = new AdInfo();
			ad.setRsd(extras.getString("rsd"));
			// Unlike the WEB branch, the first four characters are always cut, so the url extra
			// must carry a prefix such as "dow:".
			ApkDownloader.downloadApk(this, ad, extras.getString("url").substring(4));
		} else if ("TEL".equals(action)) {
			CommonUtils.dial(this, extras.getString("url").substring(4));
			// Nothing is shown after dialing, so the screen closes right away.
			finish();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
}
