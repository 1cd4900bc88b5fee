/*
 * Shows the download list and ad views inside a host Activity. loadDownloads reads the
 * "downloadinfo" shared preferences, splits each value on '#' into name, URL, progress, size and
 * rsd, and builds one header and one child group for DownloadListAdapter. It then wires the
 * long-press, context-menu and close listeners and starts RefreshPollTask, which rebuilds those
 * same fields every second. The list fields are shared mutable state reused by RefreshListTask, so
 * loadDownloads must run before any refresh. The other methods stack ad, interstitial or web page
 * layers onto the activity, and handleInstallIntent records install-source data, starts reporting
 * tasks and launches the APK installer.
 */
package cn.ralrinor.android.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.ralrinor.android.AdSpotActivity;
import cn.ralrinor.android.ad.AppLogger;
import cn.ralrinor.android.ad.BitmapLoader;
import cn.ralrinor.android.ad.CommonUtils;
import cn.ralrinor.android.ad.FileUtils;
import cn.ralrinor.android.ad.LocaleStrings;
import cn.ralrinor.android.ad.TaskLauncher;
import cn.ralrinor.android.ads.AdWebView;
import cn.ralrinor.android.ads.DownloadLayout;
import cn.ralrinor.android.ads.DownloadListAdapter;
import cn.ralrinor.android.ads.InterstitialAdView;
import cn.ralrinor.android.ads.RotatingBannerView;
import cn.ralrinor.android.model.AdInfo;
import cn.ralrinor.android.model.InstallInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadPanel {

	ExpandableListView listView;
	/**
	 * Snapshot of every entry in the downloadinfo preferences, each value a '#'-separated string;
	 * RefreshPollTask keeps polling while this is non-null and non-empty.
	 */
	Map downloads;
	/**
	 * Filled only by RefreshListTask from FileUtils.downloadRecords; a name with no entry here is
	 * shown as stopped.
	 */
	Map fileMap;
	SharedPreferences prefs;
	/**
	 * Split of the current entry, indexed 0 name, 1 URL, 2 progress, 3 size, 4 rsd.
	 */
	String[] parts;
	/**
	 * headerItems holds the single header map and groups holds the single childItems list, which
	 * RefreshListTask swaps out by object identity.
	 */
	List headerItems = null, groups = null;
	/**
	 * The one header row, keyed "titel" with the localized downloading text and the entry count.
	 */
	Map headerItem = null;
	List childItems = null;
	Map item = null;
	Context context;
	DownloadLayout layout;
	DownloadListAdapter adapter;
	Button exitButton;
	/**
	 * Iteration scratch state kept as fields because RefreshListTask drives its loop through them.
	 */
	Collection values;
	Iterator iterator;
	String entry;
	int selectedPosition; // 记录用户长按选择的下载信息的索引(便于弹出菜单进行操作)

	/**
	 * Only stores the context; nothing is shown until loadDownloads. The context must be an
	 * Activity for the later casts to succeed.
	 */
	public DownloadPanel(Context context) {
		listView = null;
		downloads = null;
		fileMap = null;
		layout = null;
		exitButton = null;
		iterator = null;
		entry = null;
		selectedPosition = 0;
		this.context = context;
	}

	/**
	 * Must run on the UI thread: it replaces the activity's content view, and the RefreshPollTask
	 * it builds creates its Handler on the calling thread. Any exception leaves the panel partly
	 * built and is swallowed.
	 */
	@SuppressWarnings("unchecked")
	public void loadDownloads() {
		try {
			prefs = CommonUtils.getSharedPrefs(this.context, "downloadinfo");
			downloads = prefs.getAll();
			headerItems = new ArrayList();
			headerItem = new HashMap();
			// With three stored entries the title becomes the localized downloading text followed
			// by "(3)".
			headerItem.put("titel", LocaleStrings.getLocalizedString("downloading") + "(" + downloads.size() + ")");
			headerItems.add(headerItem);
			childItems = new ArrayList();
			values = downloads.values();
			iterator = values.iterator();
			while (iterator.hasNext()) {
				item = new HashMap();
				entry = (String) iterator.next();
				AppLogger.debug("DDD", entry.toString());
				// Java's split drops trailing empty strings. For example, "a#b##1024" gives
				// ["a","b","","1024"]: index 2 is empty so APKPRO is skipped, and index 4 is out
				// of range, which is caught, so APKRSD is simply absent.
				parts = entry.split("#");

				// Each field has its own try, so a short entry loses only its missing fields
				// instead of the whole row.
				try {
					if (!TextUtils.isEmpty(parts[0])) {
						item.put("APKNAME", parts[0]);
					}
				} catch (Exception e) {

				}

				try {
					if (!TextUtils.isEmpty(parts[1])) {
						item.put("APKURL", parts[1]);
					}
				} catch (Exception e) {
				}

				try {
					if (!TextUtils.isEmpty(parts[2])) {
						item.put("APKPRO", parts[2]);
					}
				} catch (Exception e) {
				}

				try {
					if (!TextUtils.isEmpty(parts[3])) {
						item.put("APKSIZE", parts[3]);
					}
				} catch (Exception e) {
				}

				try {
					if (!TextUtils.isEmpty(parts[4])) {
						item.put("APKRSD", parts[4]);
					}
				} catch (Exception e) {
				}

				childItems.add(item);
			}

			AppLogger.debug("DDD", childItems.toString());
			// Exactly one child group is kept; RefreshListTask removes and re-adds this list by
			// identity.
			groups = new ArrayList();
			groups.add(childItems);
			AppLogger.debug("DDD", groups.toString());
			adapter = new DownloadListAdapter(context, headerItems, groups);

			layout = new DownloadLayout(context);
			listView = layout.listView;
			listView.setAdapter(adapter);
			// The long-click listener stores the position that the context-menu listener reads
			// when the menu is created.
			listView.setOnItemLongClickListener(new DownloadLongClickListener(this));
			listView.setOnCreateContextMenuListener(new ContextMenuListener(this));
			((Activity) context).setContentView(layout);
			exitButton = layout.closeButton;
			exitButton.setOnClickListener(new PanelFinishListener(this));
			// The poll thread starts only after the adapter and lists exist, because
			// RefreshListTask dereferences them.
			new Thread(new RefreshPollTask(this)).start();
		} catch (Exception e) {

		}
	}

	/**
	 * Copies install-source extras into the static InstallInfo, registers receiver for package
	 * broadcasts, starts a report task, then asks for installation of the cached file named by the
	 * "file" extra.
	 */
	public void handleInstallIntent(WebView webView, Intent intent, Handler handler, AdInfo adInfo, BroadcastReceiver receiver) {
		try {
			// A missing extras bundle throws here and the catch skips the rest of the method
			// silently.
			InstallInfo.setInstallFrom(intent.getExtras().getString("install_from"));
			if (InstallInfo.getInstallFrom() != null) {
				// ADWALL copies ext, adId, rsd, plusCent and type; APK_INSTALL copies only rsd;
				// any other source copies nothing further.
				if (InstallInfo.getInstallFrom().equals("ADWALL")) {
					InstallInfo.setExt(intent.getExtras().getString("ext"));
					InstallInfo.setAdId(intent.getExtras().getString("adId"));
					InstallInfo.setRsd(intent.getExtras().getString("rsd"));
					InstallInfo.setPulsCent(intent.getExtras().getString("plusCent"));
					InstallInfo.setAdType(intent.getExtras().getString("type"));
				}
				if (InstallInfo.getInstallFrom().equals("APK_INSTALL")) {
					InstallInfo.setRsd(intent.getExtras().getString("rsd"));
				}
			}
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_PACKAGE_ADDED);
			filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
			filter.addAction(Intent.ACTION_BOOT_COMPLETED);
			// Package broadcasts carry a package: URI, so the filter needs this scheme for them to
			// match.
			filter.addDataScheme("package");
			context.registerReceiver(receiver, filter);
			File cachePath = FileUtils.getCacheFile(context, intent.getExtras().getString("file"));
			if (InstallInfo.getInstallFrom() != null) {
				// The ad-wall report runs only when type is "0"; APK_INSTALL instead builds an
				// AdInfo holding just the rsd. Both pass 5 to TaskLauncher, whereas
				// RetryDownloadTask passes 4.
				if (InstallInfo.getInstallFrom().equals("ADWALL") && InstallInfo.getAdType().equals("0")) {
					TaskLauncher.startAdWallTask(context, InstallInfo.getExt(), InstallInfo.getAdId(), InstallInfo.getRsd(), 5);
				}
				if (InstallInfo.getInstallFrom().equals("APK_INSTALL")) {
					AdInfo ad = new AdInfo();
					ad.setRsd(InstallInfo.getRsd());
					TaskLauncher.startAdTask(context, ad, 5);
				}
			}
			// Installation is requested after the receiver is registered, so the package-added
			// broadcast from this install can reach it.
			FileUtils.installApk(context, cachePath);
		} catch (Exception e) {
		}
	}

	/**
	 * Adds a RotatingBannerView over the current content, full height and wrap width, then
	 * notifies InterstitialManager.adListener if one is set. The context must be an
	 * AdSpotActivity.
	 */
	public void showAdOverlay(AdInfo adInfo) {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		RotatingBannerView adView = new RotatingBannerView(context, adInfo);
		((AdSpotActivity) context).addContentView(adView, params);
		if (InterstitialManager.adListener != null) {
			InterstitialManager.adListener.onPresentScreen();
		}
	}

	/**
	 * Covers the screen with a transparent full-size layer and centres an InterstitialAdView of
	 * exactly adsWidth by adsHeight pixels in it. A 25dp close button is pinned to the view's top
	 * right.
	 */
	public void showAdDialog(AdInfo adInfo, int adsWidth, int adsHeight, int closeX, int closeY, String borderType, int defaultFrameId) {
		try {
			RelativeLayout rLayoutFP = new RelativeLayout(context);
			android.widget.RelativeLayout.LayoutParams relParamsFP = new android.widget.RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			rLayoutFP.setBackgroundColor(Color.TRANSPARENT);
			((Activity) context).addContentView(rLayoutFP, relParamsFP);
			android.widget.RelativeLayout.LayoutParams relParamsWC = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			relParamsWC.addRule(RelativeLayout.CENTER_IN_PARENT);
			relParamsWC.height = adsHeight;
			relParamsWC.width = adsWidth;
			InterstitialAdView interstitialAdView = new InterstitialAdView(context, adInfo, adsWidth, adsHeight, borderType, defaultFrameId);
			rLayoutFP.addView(interstitialAdView, relParamsWC);
			Button button = new Button(context);
			relParamsWC = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			relParamsWC.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			relParamsWC.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			relParamsWC.addRule(RelativeLayout.CENTER_VERTICAL);
			final float scale = context.getResources().getDisplayMetrics().density;
			// Converts 25dp to pixels with rounding: at density 2.0 this is 25*2+0.5 = 50.5, so 50
			// px; at 1.5 it is 37.5+0.5 = 38 px.
			relParamsWC.height = (int) (25f * scale + 0.5f);
			relParamsWC.width = (int) (25f * scale + 0.5f);
			button.setBackgroundDrawable(new BitmapDrawable(BitmapLoader.loadBitmapFromAssetOrFile(context, "aduu_res/exit.png", true)));
			// Closing finishes the whole activity, not only this layer.
			button.setOnClickListener(new ExitClickListener(this));
			interstitialAdView.addView(button, relParamsWC);
		} catch (Exception e) {
		}
	}

	/**
	 * Opens adUrl in a full-screen white layer with an 8px horizontal progress bar and a zoomable,
	 * scrollable AdWebView bound to adInfo with mode 0.
	 */
	public void showAdWebPage(AdInfo adInfo, String adUrl) {
		try {
			RelativeLayout rLayoutFP = new RelativeLayout(context);
			android.widget.RelativeLayout.LayoutParams relParamsFP = new android.widget.RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			rLayoutFP.setBackgroundColor(Color.WHITE);
			((Activity) context).addContentView(rLayoutFP, relParamsFP);
			ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
			rLayoutFP.addView(progressBar, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			((RelativeLayout.LayoutParams) progressBar.getLayoutParams()).height = 8;
			RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			AdWebView webView = new AdWebView(context, progressBar, adUrl, adInfo, 0);
			rLayoutFP.addView(webView, webViewParams);
			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			webView.requestFocus(View.FOCUS_DOWN);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setHorizontalScrollBarEnabled(true);
			webView.setVerticalScrollBarEnabled(true);
		} catch (Exception e) {
		}
	}

	/**
	 * Same layering as showAdWebPage, but with no ad info, mode 1, and zoom and scroll bars turned
	 * off.
	 */
	public void showPage(String adUrl) {
		try {
			RelativeLayout rLayoutFP = new RelativeLayout(context);
			android.widget.RelativeLayout.LayoutParams relParamsFP = new android.widget.RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			rLayoutFP.setBackgroundColor(Color.WHITE);
			((Activity) context).addContentView(rLayoutFP, relParamsFP);
			ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
			rLayoutFP.addView(progressBar, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			((RelativeLayout.LayoutParams) progressBar.getLayoutParams()).height = 8;
			RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			AdWebView webView = new AdWebView(context, progressBar, adUrl, null, 1);
			rLayoutFP.addView(webView, webViewParams);
			webView.setHorizontalScrollBarEnabled(false);
			webView.setVerticalScrollBarEnabled(false);
			webView.getSettings().setBuiltInZoomControls(false);
		} catch (Exception e) {

		}
	}

	/**
	 * Unlike the other page methods it has no try/catch, so a cast or view failure propagates to
	 * the caller. The layer is transparent and wrap-sized, the progress bar is gone, and the web
	 * view sits at the layer's bottom.
	 */
	public void showHiddenPage(String url) {
		RelativeLayout rLayout = new RelativeLayout(context);
		android.widget.RelativeLayout.LayoutParams relParams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rLayout.setBackgroundColor(Color.TRANSPARENT);
		((Activity) context).addContentView(rLayout, relParams);
		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setVisibility(View.GONE);
		rLayout.addView(progressBar, new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		((RelativeLayout.LayoutParams) progressBar.getLayoutParams()).height = 8;
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		webViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		AdWebView webView = new AdWebView(context, progressBar, url, null, 0);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setBuiltInZoomControls(false);
		rLayout.addView(webView, webViewParams);
	}

}
