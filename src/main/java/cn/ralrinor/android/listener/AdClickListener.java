/*
 * Turns a click on an ad container into an action chosen by the prefix of the ad's open-type
 * string. In mode 1, launchAdActivity passes the whole string to AdSpotActivity with an action for
 * each prefix. In modes 0, 2 and 3, handleClick acts directly: it opens AdSpotActivity for web and
 * ad-wall links, starts a download, or dials, and then starts the ad task with code 1. Any
 * exception on either path is swallowed, so a failed click has no visible effect.
 */
package cn.ralrinor.android.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.ralrinor.android.AdSpotActivity;
import cn.ralrinor.android.ad.AppLogger;
import cn.ralrinor.android.ad.ApkDownloader;
import cn.ralrinor.android.ad.CommonUtils;
import cn.ralrinor.android.ad.TaskLauncher;
import cn.ralrinor.android.ads.DownloadConfirmDialog;
import cn.ralrinor.android.ads.DownloadPanel;
import cn.ralrinor.android.model.AdInfo;

public class AdClickListener implements View.OnClickListener {
	private AdInfo adInfo = null;
	private String clickUrl;
	private Context context = null;
	private final ViewGroup container;
	/**
	 * Selects the click path: 0, 2 or 3 use handleClick, 1 uses launchAdActivity, and any other
	 * value does nothing.
	 */
	private final int mode;

	public AdClickListener(Context context, ViewGroup container, AdInfo adInfo,
			int mode) {
		this.adInfo = adInfo;
		this.context = context;
		this.mode = mode;
		this.container = container;
	}

	private void handleClick(Context context, View v, int mode) {
		try {
			// The open-type string is a four-character prefix followed by its target, such as
			// "tel:" and a number; substring(4) strips the prefix.
			clickUrl = adInfo.getOpenType();
			if(clickUrl == null || clickUrl.length() == 0) {
				AppLogger.warn("IAD","no click url");
				return;
			}
			
			AppLogger.info("IAD", "clickurl is:" + clickUrl);
			// Both web: and scr: pass the full string, prefix included, together with rsd under
			// the action WEB.
			if (clickUrl.startsWith("web:") || clickUrl.startsWith("scr:")) {
				// this is the web page
				Intent intent = new Intent(context, AdSpotActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				String url = adInfo.getOpenType();
				String rsd = adInfo.getRsd();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("WEB");
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putString("rsd", rsd);
				intent.putExtras(bundle);
				context.startActivity(intent);
			} else if (clickUrl.startsWith("dow:")) {
				// this is download
				if (mode == 2) {
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
					DownloadPanel runPanel = new DownloadPanel(context, adInfo,
							clickUrl.substring(4));
					container.addView(runPanel, layoutParams);
				} else if (mode == 3) {
					DownloadConfirmDialog dialog = new DownloadConfirmDialog(
							context, adInfo, clickUrl.substring(4));
					dialog.show();
				} else if (mode == 0) {
					String downloadUrls = clickUrl.substring(4);
					if (!TextUtils.isEmpty(downloadUrls)) {
						ApkDownloader.downloadApk(context, adInfo, downloadUrls);
					}
				}

				// After a download starts, the clicked view stops taking clicks, so a second tap
				// cannot start it again; the tel: and wal: branches leave the view clickable.
				v.setClickable(false);
			} else if (clickUrl.startsWith("tel:")) {
				CommonUtils.dial(context, clickUrl.substring(4));
				v.setClickable(true);
			} else if (clickUrl.startsWith("wal:")) {
				Intent intent = new Intent(context.getApplicationContext(),
						AdSpotActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("ADWALL_INFO");
				Bundle bundle = new Bundle();
				bundle.putString("url", clickUrl.substring(4));
				intent.putExtras(bundle);
				context.startActivity(intent);
				v.setClickable(true);
			}

			// Runs for every non-empty open type, including prefixes that matched none of the
			// branches above.
			TaskLauncher.startAdTask(context, adInfo, 1);
		} catch (Exception ex) {
			
		}
	}

	/**
	 * Unlike handleClick, this passes the whole string with its prefix for web, dow and tel, each
	 * under its own action, and strips the prefix only for wal:. An unknown prefix still starts
	 * AdSpotActivity without an action, and a null open type throws and is swallowed.
	 */
	public void launchAdActivity(Context context) {
		try {
			Intent intent = new Intent(context, AdSpotActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String url = adInfo.getOpenType();
			String rsd = adInfo.getRsd();
			if (url.startsWith("web:") || url.startsWith("scr:")) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("WEB");
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putString("rsd", rsd);
				intent.putExtras(bundle);
			} else if (url.startsWith("dow:")) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("DOW");
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putString("rsd", rsd);
				intent.putExtras(bundle);
			} else if (url.startsWith("tel:")) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("TEL");
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putString("rsd", rsd);
				intent.putExtras(bundle);
			} else if (url.startsWith("wal:")) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("ADWALL_INFO");
				Bundle bundle = new Bundle();
				bundle.putString("url", url.substring(4));
				intent.putExtras(bundle);
			}
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		try{
			if (mode == 0 || mode == 2 || mode == 3) {
				handleClick(context, v, mode);
			}
	
			if (mode == 1) {
				launchAdActivity(context);
			}
		}catch (Exception ex) {
			
		}
	}
}
