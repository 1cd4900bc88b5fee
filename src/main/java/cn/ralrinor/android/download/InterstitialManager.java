/*
 * Process-wide singleton that fetches interstitial and banner ads through AdRequestManager, warms
 * their images and HTML archives into local caches, and starts AdSpotActivity to display them.
 * requestAd saves a valid ad to the "InterstitialAd" preferences and posts a DownloadTask that
 * builds its web view. showSpotAd reads that saved ad back, so it only shows something after a
 * successful requestAd. The public statics currentAd, adListener and preloadedWebView hold the
 * chosen ad, callback and view where other classes can read them. Separately, checkUpdate asks the
 * server whether an update exists and posts an UpdatePrompt to the main handler.
 */
package cn.ralrinor.android.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ProgressBar;

import cn.ralrinor.android.AdListener;
import cn.ralrinor.android.AdSpotActivity;
import cn.ralrinor.android.BorderType;
import cn.ralrinor.android.InterstitialAd;
import cn.ralrinor.android.ad.AdRequestManager;
import cn.ralrinor.android.ad.AppLogger;
import cn.ralrinor.android.ad.BitmapCache;
import cn.ralrinor.android.ad.BitmapLoader;
import cn.ralrinor.android.ad.CommonUtils;
import cn.ralrinor.android.ad.FileUtils;
import cn.ralrinor.android.ad.SdkConfig;
import cn.ralrinor.android.ads.AdWebView;
import cn.ralrinor.android.model.AdInfo;

import java.io.File;
import java.util.Map;

public class InterstitialManager {
	/**
	 * One-shot flag. checkUpdate clears it once init returns, and no shown code sets it back, so
	 * the update prompt is considered at most once per process.
	 */
	private static boolean updateChecked = true;
	/**
	 * Re-entry guard for showAd. It is false while a call runs and is set true again as soon as
	 * startActivity returns, not when the ad closes.
	 */
	private static boolean adShowing = true;
	private static InterstitialManager instance = null;
	Context context = null;
	public static AdInfo currentAd = null;
	/**
	 * Sizes are written as width, letter S, height; these strings go to AdRequestManager
	 * unchanged. The int fields below are set only by the three-argument constructor.
	 */
	String bannerSize = "320S50";
	String rectSize = "320S250";
	int bannerWidth = 320;
	int bannerHeight = 50;
	int rectWidth = 320;
	int rectHeight = 250;
	/**
	 * The no-argument Handler binds to the Looper of the thread that first creates the manager. If
	 * that thread has no Looper, it throws out of getInstance. Everything posted through it runs
	 * on that thread.
	 */
	private Handler mainHandler = new Handler();
	public static AdListener adListener = null;
	public static AdWebView preloadedWebView = null;
	/**
	 * Replaced by DownloadTask on every run and handed to the AdWebView it builds.
	 */
	protected ProgressBar progressBar;
	private InterstitialManager(Context context) {
		this.context = context;
	}

	/**
	 * adType 0 parses adSize into the banner dimensions and adType 1 into the rectangle ones. For
	 * example, "468S60" splits into 468 and 60. A null, malformed or one-part size falls back to
	 * 320x50 or 320x250, and any other type keeps the defaults.
	 */
	private InterstitialManager(Context context, int adType, String adSize) {
		this.context = context;
		if (adType == 0) {
			try {
				String[] sizes = adSize.split("S");
				bannerWidth = Integer.parseInt(sizes[0]);
				bannerHeight = Integer.parseInt(sizes[1]);
			} catch (Exception e) {
				bannerWidth = 320;
				bannerHeight = 50;
			}
		}
		if (adType == 1) {
			try {
				String[] sizes = adSize.split("S");
				rectWidth = Integer.parseInt(sizes[0]);
				rectHeight = Integer.parseInt(sizes[1]);
			} catch (Exception e) {
				rectWidth = 320;
				rectHeight = 250;
			}
		}
	}

	/**
	 * Double-checked lazy creation. The context from the first call is kept for the life of the
	 * process, and contexts passed later are ignored.
	 */
	public static InterstitialManager getInstance(Context context) {
		if (instance == null) {
			synchronized (InterstitialManager.class) {
				if (instance == null)
					instance = new InterstitialManager(context);
			}
		}
		return instance;
	}

	/**
	 * The size arguments only take effect if this call creates the instance; once any getInstance
	 * has run, they are ignored.
	 */
	public static InterstitialManager getInstance(Context context, int adType, String adSize) {
		if (instance == null) {
			synchronized (InterstitialManager.class) {
				if (instance == null)
					instance = new InterstitialManager(context, adType, adSize);
			}
		}
		return instance;
	}

	/**
	 * Rebuilds an AdInfo from the short keys written by saveAdToPreferences, with every missing
	 * key read as an empty string. A never-saved ad therefore yields an object with empty fields
	 * rather than null, and AdInfo.isValid decides whether it is usable.
	 */
	private AdInfo readAdFromPreferences(Context context, SharedPreferences preferences) {
		AdInfo ad = null;
		try {
			ad = new AdInfo();
			ad.setBackgroundImageUrl(preferences.getString("bg", ""));
			ad.setBannerPic(preferences.getString("bp", ""));
			ad.setImageSrc(preferences.getString("i", ""));
			ad.setIconUrl(preferences.getString("icon", ""));
			ad.setAdId(preferences.getString("id", ""));
			ad.setOpenType(preferences.getString("o", ""));
			ad.setPictureUrl(preferences.getString("p", ""));
			ad.setRightImageUrl(preferences.getString("r", ""));
			ad.setRsd(preferences.getString("rsd", ""));
			ad.setStyle(preferences.getString("st", ""));
			ad.setStyleColor(preferences.getString("stc", ""));
			ad.setTitle(preferences.getString("t", ""));
			ad.setTextDesc(preferences.getString("td", ""));
			ad.setAdUrl(preferences.getString("url", ""));
			ad.setSplashPosition(preferences.getString("spos", ""));
			ad.setShowMode(preferences.getString("smode", ""));
			ad.setOfferWidth(preferences.getString("ow", ""));
		} catch (Exception e) {
			ad = null;
		}
		return ad;
	}

	/**
	 * Keys must match readAdFromPreferences one for one, so a new AdInfo field needs both sides
	 * changed. commit writes synchronously, and a null ad throws inside the try, so nothing is
	 * stored.
	 */
	private void saveAdToPreferences(Context context, AdInfo ad) {
		try {
			SharedPreferences preferences = CommonUtils.getSharedPrefs(context, "InterstitialAd");
			AppLogger.log("DDD11110", ad.toString());
			preferences.edit().putString("bg", ad.getBackgroundImageUrl()).putString("bp", ad.getBannerPic()).putString("i", ad.getImageSrc()).putString("icon", ad.getIconUrl()).putString("id", ad.getAdId()).putString("o", ad.getOpenType())
					.putString("p", ad.getPictureUrl()).putString("r", ad.getRightImageUrl()).putString("rsd", ad.getRsd()).putString("st", ad.getStyle()).putString("stc", ad.getStyleColor()).putString("t", ad.getTitle())
					.putString("td", ad.getTextDesc()).putString("spos", ad.getSplashPosition()).putString("smode", ad.getShowMode()).putString("ow", ad.getOfferWidth()).putString("url", ad.getAdUrl()).commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Runs init on the calling thread and reads the raw map it returns. A prompt appears only when
	 * needUpdate equals "1" and downUrl is non-empty. A missing needUpdate key throws after
	 * updateChecked is already cleared, so that failure is silent and is not retried.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void checkUpdate() {
		try {
			Map infoMap = AdRequestManager.getInstance(context).init();
			AppLogger.log("init", SdkConfig.getUpdateMode(context) + "");
			if (updateChecked) {
				updateChecked = false;
				String isNeedUpdate = (String) infoMap.get("needUpdate");
				if (isNeedUpdate.equals("1")) {
					if (((String) infoMap.get("downUrl")).length() > 0)
						if (infoMap.get("downUrl") != null) {
							AppLogger.log("init", (String) infoMap.get("downUrl"));
							AppLogger.log("init", (String) infoMap.get("updateWord"));
							// The dialog is built on mainHandler's thread via UpdatePrompt, not on
							// the calling thread.
							mainHandler.post(new UpdatePrompt(this, infoMap));// 显示升级提示对话框
						}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Requests an ad with type 4 and rectSize on the calling thread. It then reports failure code
	 * 2, or saves the ad for showSpotAd, reports success and posts a DownloadTask. Callbacks go to
	 * InterstitialAd.adListener, not to this class's adListener field.
	 */
	public void requestAd(int adType, int runMode) {
		try {
			AdInfo adset = AdRequestManager.getInstance(context).requestAd(4, rectSize);
			// Runs before the validity check; preloadImages returns at once on a null ad, so a
			// failed request just skips caching.
			preloadImages(context, adset);
			if (adset == null || !adset.isValid(context)) {
				if (InterstitialAd.adListener != null)
					InterstitialAd.adListener.onReceiveFail(2);
			} else {
				if (adset != null && adset.isValid(context))
					saveAdToPreferences(context, adset);
				if (InterstitialAd.adListener != null)
					InterstitialAd.adListener.onReceiveSuccess();

				// Gives a background calling thread its own Looper; the DownloadTask still runs on
				// mainHandler's looper.
				if (Looper.myLooper() == null)
					Looper.prepare();
				mainHandler.post(new DownloadTask(this, adset));
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Shows the ad last saved by requestAd. It reads the ad back into currentAd, reloads its
	 * images and, when the ad is valid, starts AdSpotActivity with action INTERSTITIAL_AD. A
	 * missing or invalid saved ad shows nothing and no listener is told. FLAG_ACTIVITY_NEW_TASK
	 * allows the start from a non-activity context.
	 */
	public void showSpotAd(int adWidth, int adHeight, int closeX, int closeY, BorderType borderType, int resId) {

		try {
			SharedPreferences preference = CommonUtils.getSharedPrefs(context, "InterstitialAd");
			currentAd = readAdFromPreferences(context, preference);
			preloadImages(context, currentAd);
			if (currentAd == null || !currentAd.isValid(context)) {
			} else {
				Intent intent = new Intent(context, AdSpotActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("INTERSTITIAL_AD");
				Bundle bundle = new Bundle();
				// Ad size goes under iWidth and iHeight, while closeX and closeY go under width
				// and height; the receiving side must use these key names.
				bundle.putInt("iWidth", adWidth);
				bundle.putInt("iHeight", adHeight);
				bundle.putInt("width", closeX);
				bundle.putInt("height", closeY);
				bundle.putInt("resId", resId);
				bundle.putString("borderType", borderType.name());
				AppLogger.log("DDD", currentAd.toString() + "-------------------" + currentAd.isValid(context));
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Warms caches for every URL on the ad and attaches each bitmap it finds under a fixed name
	 * such as i_bm or icon_bm. An ad with a null show mode is skipped entirely. Everything runs in
	 * one try, so the first exception silently stops all remaining loads.
	 */
	public void preloadImages(Context context, AdInfo adInfo) {
		try {
			if (adInfo == null || adInfo.getShowMode() == null)
				return;
			String iUrl = adInfo.getImageSrc();
			String rUrl = adInfo.getRightImageUrl();
			String bgUrl = adInfo.getBackgroundImageUrl();
			String pUrl = adInfo.getPictureUrl();
			String bpUrl = adInfo.getBannerPic();
			String iconUrl = adInfo.getIconUrl();
			String adUrl = adInfo.getAdUrl();
			if (iUrl != null && iUrl.length() > 0) {
				{
					String iKey = CommonUtils.md5(iUrl);
					Bitmap ibmp = BitmapCache.getInstance().getBitmap(iKey);
					if (ibmp == null)
						ibmp = BitmapLoader.loadBitmapFromFile(context, iKey);
					// Lookup order is memory, then the file saved under the MD5 key, then the
					// network. Only a network load is written back to disk, so an existing cached
					// file is not rewritten.
					if (ibmp == null) {
						ibmp = BitmapLoader.loadBitmapFromUrl(context, iUrl);
						BitmapLoader.saveBitmap(context, ibmp, CommonUtils.md5(iUrl));
					}
					if (ibmp != null)
						adInfo.cacheBitmap("i_bm", ibmp);
				}
			}
			if (rUrl != null && rUrl.length() > 0) {
				{
					String rKey = CommonUtils.md5(rUrl);
					Bitmap ibmp = BitmapCache.getInstance().getBitmap(rKey);
					if (ibmp == null)
						ibmp = BitmapLoader.loadBitmapFromFile(context, rKey);
					if (ibmp == null) {
						ibmp = BitmapLoader.loadBitmapFromUrl(context, rUrl);
						BitmapLoader.saveBitmap(context, ibmp, CommonUtils.md5(rUrl));
					}
					if (ibmp != null)
						adInfo.cacheBitmap("r_bm", ibmp);
				}
			}
			if (bgUrl != null && bgUrl.length() > 0) {
				{
					String bgKey = CommonUtils.md5(bgUrl);
					Bitmap ibmp = BitmapCache.getInstance().getBitmap(bgKey);
					if (ibmp == null)
						ibmp = BitmapLoader.loadBitmapFromFile(context, bgKey);
					if (ibmp == null) {
						ibmp = BitmapLoader.loadBitmapFromUrl(context, bgUrl);
						BitmapLoader.saveBitmap(context, ibmp, CommonUtils.md5(bgUrl));
					}
					if (ibmp != null)
						adInfo.cacheBitmap("bg_bm", ibmp);
				}
			}
			if (pUrl != null && pUrl.length() > 0) {
				{
					String pKey = CommonUtils.md5(pUrl);
					// Only three spellings of .gif are matched; a name ending in .gIf takes the
					// bitmap path. A GIF is downloaded only when its cache file is missing or
					// empty, and no p_bm is attached for it.
					if (pUrl.endsWith(".gif") || pUrl.endsWith(".Gif") || pUrl.endsWith(".GIF")) {
						if ((FileUtils.getCacheFile(context, pKey + ".gif") == null || FileUtils.getCacheFile(context, pKey + ".gif").length() == 0)) {
							FileUtils.downloadFile(context, pUrl, FileUtils.getCacheFile(context, pKey + ".gif"));
						}
					} else {
						Bitmap ibmp = BitmapCache.getInstance().getBitmap(pKey);
						if (ibmp == null)
							ibmp = BitmapLoader.loadBitmapFromFile(context, pKey);
						if (ibmp == null) {
							ibmp = BitmapLoader.loadBitmapFromUrl(context, pUrl);
							BitmapLoader.saveBitmap(context, ibmp, CommonUtils.md5(pUrl));
						}
						if (ibmp != null) {
							// Evicts any earlier p_bm entry from the shared BitmapCache before
							// this ad attaches its picture under that name.
							BitmapCache.getInstance().removeBitmap("p_bm");
							adInfo.cacheBitmap("p_bm", ibmp);
						}
					}
				}
			}
			if (bpUrl != null && bpUrl.length() > 0) {
				{
					String bpKey = CommonUtils.md5(bpUrl);
					Bitmap ibmp = BitmapCache.getInstance().getBitmap(bpKey);
					if (ibmp == null)
						ibmp = BitmapLoader.loadBitmapFromFile(context, bpKey);
					if (ibmp == null) {
						ibmp = BitmapLoader.loadBitmapFromUrl(context, bpUrl);
						BitmapLoader.saveBitmap(context, ibmp, CommonUtils.md5(bpUrl));
					}
					if (ibmp != null)
						adInfo.cacheBitmap("bp_bm", ibmp);
				}
			}
			if (iconUrl != null && iconUrl.length() > 0) {
				{
					String iconKey = CommonUtils.md5(iconUrl);
					Bitmap ibmp = BitmapCache.getInstance().getBitmap(iconKey);
					if (ibmp == null)
						ibmp = BitmapLoader.loadBitmapFromFile(context, iconKey);
					if (ibmp == null) {
						ibmp = BitmapLoader.loadBitmapFromUrl(context, iconUrl);
						BitmapLoader.saveBitmap(context, ibmp, CommonUtils.md5(iconUrl));
					}
					if (ibmp != null)
						adInfo.cacheBitmap("icon_bm", ibmp);
				}
			}

			if (!TextUtils.isEmpty(adUrl)) {
				String adKey = CommonUtils.md5(adUrl);
				// For key k, the archive is the cache file k.zip and its contents go to the
				// sibling folder k/. This is the folder extractHtmlFiles lists, provided
				// getCacheFile puts both names in one directory. Unzip runs when the folder is
				// missing, and again when it exists but holds no .html file. The first branch also
				// downloads the archive when it is missing or empty.
				if (adUrl.endsWith(".zip") || adUrl.endsWith(".Zip") || adUrl.endsWith(".ZIP")) {
					File file = FileUtils.getCacheFile(context, adKey + ".zip");
					if ((FileUtils.getCacheFile(context, adKey + ".zip") == null || FileUtils.getCacheFile(context, adKey + ".zip").length() == 0)) {
						FileUtils.downloadFile(context, adUrl, file);
						// 解压到zip所在目录下以其键命名的子目录
						if (file.isFile() && !new File(file.getParent() + "/" + adKey + "/").exists())
							FileUtils.unzip(file, file.getParent() + "/" + adKey + "/");
						if (file.isFile() && new File(file.getParent() + "/" + adKey + "/").exists()) {
							if (extractHtmlFiles(adUrl) == null || extractHtmlFiles(adUrl).length == 0)
								FileUtils.unzip(file, file.getParent() + "/" + adKey + "/");
						}
					} else {
						if (file.isFile() && !new File(file.getParent() + "/" + adKey + "/").exists())
							FileUtils.unzip(file, file.getParent() + "/" + adKey + "/");
						if (file.isFile() && new File(file.getParent() + "/" + adKey + "/").exists()) {
							if (extractHtmlFiles(adUrl) == null || extractHtmlFiles(adUrl).length == 0)
								FileUtils.unzip(file, file.getParent() + "/" + adKey + "/");
						}
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Builds an AlertDialog with the server's update text as the message. The negative button
	 * opens downloadUrl through OpenUrlClickListener, and the neutral one only dismisses. It needs
	 * a looper thread and a context able to host a dialog; failures are swallowed.
	 */
	protected void showUpdateDialog(final Context context, final String downloadUrl, String updateWord) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(updateWord);
			builder.setTitle("\u5347\u7ea7");
			OpenUrlClickListener openUrlListener = new OpenUrlClickListener(this, context, downloadUrl);
			builder.setNegativeButton("\u5347\u7ea7", openUrlListener);
			builder.setNeutralButton("\u53d6\u6d88", new DismissClickListener(this));
			AlertDialog dialog = builder.create();
			dialog.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Requests an ad with type 1 and bannerSize on the calling thread and preloads its images. It
	 * then sends the ad as message what 0 with the AdInfo as obj. A null ad sends nothing, so the
	 * handler never hears of a failure.
	 */
	public void fetchAdToHandler(Handler handler) {
		try {
			AdInfo adset = AdRequestManager.getInstance(context).requestAd(1, bannerSize);
			if (adset == null)
				return;
			else {
				preloadImages(context, adset);
				AppLogger.log("DDD", "----------\tpublic void startShowAd(Handler handler) {-----2-----");
				handler.sendMessage(handler.obtainMessage(0, adset));
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Requests an ad with type 2 and bannerSize, and keeps it and the listener in the public
	 * statics. It then starts AdSpotActivity with action SHOWAD and no extras. A null ad reports
	 * onReceiveFail(2) instead. Calls that arrive while adShowing is false do nothing.
	 */
	public void showAd(AdListener adListener) {
		try {
			if (adShowing) {
				adShowing = false;
				InterstitialManager.adListener = adListener;
				currentAd = AdRequestManager.getInstance(context).requestAd(2, bannerSize);
				if (currentAd != null) {
					preloadImages(context, currentAd);
					Intent intent = new Intent(context, AdSpotActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction("SHOWAD");
					context.startActivity(intent);
				} else {
					if (InterstitialManager.adListener != null)
						InterstitialManager.adListener.onReceiveFail(2);
				}
				adShowing = true;
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Lists the .html files in the folder named after the URL's MD5 key. The cache file for the
	 * key plus "js" is only used to locate the parent directory. Returns null on any error, and
	 * DownloadTask loads element 0.
	 */
	public String[] extractHtmlFiles(String url) {
		String[] filePaths = null;
		try {
			String adkey = CommonUtils.md5(url);
			File sdcardFile = FileUtils.getCacheFile(context, adkey + "js");
			String path = sdcardFile.getParent();
			path += "/" + adkey + "/";
			filePaths = FileUtils.listFilesWithSuffix(path, ".html");
		} catch (Exception e) {

		}
		return filePaths;
	}
}
