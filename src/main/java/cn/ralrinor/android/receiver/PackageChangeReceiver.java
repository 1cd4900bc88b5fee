/*
 * Handles package broadcasts for the app inside the ad's downloaded APK. On ACTION_PACKAGE_ADDED
 * it reports install steps 6 and 7 for ad-wall or direct APK installs, launches the new app and
 * finishes the install Activity; ad-wall ads of type "1" also add points. The pending install is
 * read from InstallInfo's static fields. The context must be an Activity whose intent carries the
 * cached APK's file name. Any exception, such as a failed cast or an unreadable file, ends
 * handling silently.
 */
package cn.ralrinor.android.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.webkit.WebView;

import cn.ralrinor.android.ad.ApkDownloader;
import cn.ralrinor.android.ad.AdWallBridge;
import cn.ralrinor.android.ad.FileUtils;
import cn.ralrinor.android.ad.PointStore;
import cn.ralrinor.android.ad.TaskLauncher;
import cn.ralrinor.android.model.AdInfo;
import cn.ralrinor.android.model.InstallInfo;

public class PackageChangeReceiver extends BroadcastReceiver {
	private AdInfo adInfo = null;
	private Handler handler = null;
	private WebView webView = null;
	/**
	 * Null arguments leave the fields null; the web view is passed to AdWallBridge for the ad-wall
	 * callbacks.
	 */
	public PackageChangeReceiver (Handler handler, WebView webView) {
		super();
		if (handler != null) {
			this.handler = handler;	
		}
		
		if (webView != null) {
			this.webView = webView;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			// the package in the APK that the install screen (the context) installs; only it is the ad's
			String adPackage = (String) ApkDownloader.getApkInfo(context, FileUtils.getCacheFile(context,
					((Activity) context).getIntent().getStringExtra("file"))).get("packageName");
			if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			}
			
			// substring(8) removes the "package:" scheme from the data string, leaving the package
			// name to compare; broadcasts for other packages are ignored.
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) && intent.getDataString().substring(8).equals(adPackage)) {
				// Step 6 is reported before the app is launched and step 7 after it, for both
				// ad-wall and direct APK installs.
				if (InstallInfo.getInstallFrom() != null) {
					if (InstallInfo.getInstallFrom().equals("ADWALL")) {
						TaskLauncher.startAdWallTask(context, InstallInfo.getExt(), InstallInfo.getAdId(), 
								InstallInfo.getRsd(), 6);
						
						AdWallBridge adWallBridge = new AdWallBridge(context, webView);
						adWallBridge.postActResume(InstallInfo.getAdId());
					}

					if (InstallInfo.getInstallFrom().equals("APK_INSTALL")) {
						adInfo = new AdInfo();
						adInfo.setRsd(InstallInfo.getRsd());
						TaskLauncher.startAdTask(context, adInfo, 6);
					}
				}

				// The launch and finish() come before the step 7 reports, which still use the same
				// context.
				ApkDownloader.launchApp(context, 
						intent.getDataString().substring(8));
				((Activity)context).finish();
				if (InstallInfo.getInstallFrom() != null) {
					if (InstallInfo.getInstallFrom().equals("ADWALL")) {
						TaskLauncher.startAdWallTask(context, InstallInfo.getExt(), InstallInfo.getAdId(), 
								InstallInfo.getRsd(), 7);
						
						AdWallBridge adWallBridge = new AdWallBridge(context, webView);
						adWallBridge.postActEnd(InstallInfo.getAdId());
						
						// Only ad-wall installs of type "1" add points, with pulsCent parsed as a
						// long; if that throws, the step 7 reports above have already run.
						if (InstallInfo.getAdType().equals("1")) {
							PointStore.addPoints(context, Long.parseLong(InstallInfo.getPulsCent()));
						}
					}
					
					if (InstallInfo.getInstallFrom().equals("APK_INSTALL")) {
						AdInfo info = new AdInfo();
						info.setRsd(InstallInfo.getRsd());
						TaskLauncher.startAdTask(context, info, 7);
					}
				}
			}
			
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			}
			
			// On a change of the ad's package, ADWALL ads of type "1" launch the app and add points again.
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_CHANGED) && intent.getDataString().substring(8).equals(adPackage)) {
				if (InstallInfo.getInstallFrom() != null) {
					if (InstallInfo.getInstallFrom().equals("ADWALL") &&
							InstallInfo.getAdType().equals("1")) {
						ApkDownloader.launchApp(context, 
								intent.getDataString().substring(8));
						((Activity)context).finish();
						PointStore.addPoints(context, Long.parseLong(InstallInfo.getPulsCent()));
					}				
				}
			}
		}catch (Exception ex) {
			
		}
	}	
}
