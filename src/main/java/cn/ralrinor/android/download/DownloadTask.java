/*
 * Runnable that the manager posts to its main handler after a successful ad request. It builds a
 * horizontal progress bar and an AdWebView for the ad, then stores the view in the manager's
 * public static preloadedWebView. For a zip ad URL, the view loads the first extracted HTML file.
 */
package cn.ralrinor.android.download;

import android.text.TextUtils;
import android.widget.ProgressBar;

import cn.ralrinor.android.ads.AdWebView;
import cn.ralrinor.android.model.AdInfo;

class DownloadTask implements Runnable {
	final InterstitialManager owner;
	private final AdInfo ad;

	DownloadTask(InterstitialManager owner, AdInfo adinfo) {
		this.owner = owner;
		ad = adinfo;
	}

	@Override
	public void run() {
		try {
			owner.progressBar = new ProgressBar(owner.context, null,
					android.R.attr.progressBarStyleHorizontal);
			// An empty ad URL returns before any view is built, but the new progress bar is
			// already assigned. Any exception is swallowed, which leaves the previous
			// preloadedWebView in place.
			if (TextUtils.isEmpty(ad.getAdUrl())) return;
			if (ad.getAdUrl().endsWith(".zip")) {
				String[] filePaths = InterstitialManager
						.getInstance(owner.context)
						.extractHtmlFiles(ad.getAdUrl());
				InterstitialManager.preloadedWebView = new AdWebView(owner.context, owner.progressBar, "file://"
						+ filePaths[0], ad, 2);
			} else
				InterstitialManager.preloadedWebView = new AdWebView(owner.context, owner.progressBar, ad.getAdUrl(), ad, 2);
		} catch (Exception e) {

		}
	}
}
