/*
 * Holds a context and gives the web clients four handlers, with adType naming the calling view.
 * Links are routed by their four-character prefix, the same way AdSpotActivity routes ad actions.
 * Errors either close an interstitial or show a toast.
 */
package cn.ralrinor.android.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.ralrinor.android.InterstitialAd;
import cn.ralrinor.android.ad.ApkDownloader;
import cn.ralrinor.android.ad.AppLogger;
import cn.ralrinor.android.ad.CommonUtils;
import cn.ralrinor.android.ad.LocaleStrings;
import cn.ralrinor.android.model.AdInfo;

/**
 * What the SDK's web views (ad page and wall 0, plain page 1, HTML5 interstitial 2) do with a
 * script alert, the loading progress, a load error and a link.
 */
public class WebPageHelper {

	private final Context context;

	public WebPageHelper(Context context) {
		this.context = context;
	}

	/** Shows the page's alert in a native dialog and confirms it when closed. */
	public boolean handleJsAlert(WebView view, String url, String message, final JsResult result) {
		// If the dialog cannot be built or shown, false is returned and the alert is left to the
		// caller.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(LocaleStrings.getLocalizedString("tip"));
			builder.setMessage(message);
			builder.setPositiveButton(LocaleStrings.getLocalizedString("ok"), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			});
			// Not cancelable, so the only way out is OK, which always confirms the result.
			builder.setCancelable(false);
			builder.create().show();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Moves the progress bar, and hides it once the page has loaded. */
	public void handleProgress(WebView view, int progress, ProgressBar progressBar, int adType, AdInfo adInfo) {
		// A view without a progress bar ignores progress.
		if (progressBar == null) {
			return;
		}
		progressBar.setProgress(progress);
		// Hidden at 100, shown again if a later load reports less.
		progressBar.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
	}

	/**
	 * A page that fails to load: an interstitial closes its screen and reports it dismissed; a
	 * page tells the user the network failed.
	 */
	public void handleError(WebView view, int errorCode, String description, String failingUrl, int adType, AdInfo adInfo) {
		AppLogger.warn("WebPageHelper", errorCode + " " + description + " " + failingUrl);
		if (adType == 2) {
			// Only an Activity context can be finished; the listener is told in either case.
			if (context instanceof Activity) {
				((Activity) context).finish();
			}
			if (InterstitialAd.adListener != null) {
				InterstitialAd.adListener.onDismissScreen();
			}
		} else {
			CommonUtils.showToast(context, LocaleStrings.getLocalizedString("networkingfails"));
		}
	}

	/**
	 * Routes a link the way an ad click is routed: dow: and .apk links download the app, tel:
	 * dials, web: and wal: open their page here; any other link loads normally.
	 */
	public boolean handleUrlOverride(WebView view, String url) {
		if (url == null) {
			return false;
		}
		if (url.startsWith("dow:") || url.toLowerCase().endsWith(".apk")) {
			// A blank AdInfo is passed in place of an ad.
			ApkDownloader.downloadApk(context, new AdInfo(), url.startsWith("dow:") ? url.substring(4) : url);
			return true;
		}
		if (url.startsWith("tel:")) {
			CommonUtils.dial(context, url.substring(4));
			return true;
		}
		if (url.startsWith("web:") || url.startsWith("wal:")) {
			view.loadUrl(url.substring(4));
			return true;
		}
		return false;
	}
}
