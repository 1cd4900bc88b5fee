/*
 * Robolectric tests that drive the ad SDK end to end against AdServer, which StubServer runs. They
 * cover init and config, banner rotation and clicks, interstitials, the download list, APK install
 * and launch, the ad wall's script bridge, and whether downloads arrive whole. setUp clears the
 * SDK's static singletons and uuid by reflection and builds a fresh activity, because those
 * statics survive from one test to the next. Requests are checked through the strings in
 * AdServer.calls, matched by prefix in calls(). waitFor polls while draining the main looper,
 * because SDK work runs on other threads and posts back to it.
 */
package cn.ralrinor.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.ralrinor.android.AdListener;
import cn.ralrinor.android.AdManager;
import cn.ralrinor.android.AdSpotActivity;
import cn.ralrinor.android.AdView;
import cn.ralrinor.android.BorderType;
import cn.ralrinor.android.InterstitialAd;
import cn.ralrinor.android.ad.AdWallBridge;
import cn.ralrinor.android.ad.SdkConfig;
import cn.ralrinor.android.download.InterstitialManager;
import cn.ralrinor.android.model.AdInfo;
import cn.ralrinor.android.receiver.PackageChangeReceiver;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.ralrinor.android.ad.AdRequestManager;
import cn.ralrinor.android.ad.ApkDownloader;
import cn.ralrinor.android.ad.BitmapLoader;
import cn.ralrinor.android.ad.CommonUtils;
import cn.ralrinor.android.ad.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowApplication;

import stubs.server.AdServer;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

	/** Records the SDK's callbacks in order. */
	static class Calls implements AdListener {
		/**
		 * The methods are synchronized because the SDK may call back from threads the tests start,
		 * while the test thread is counting.
		 */
		final List<String> got = new ArrayList<String>();
		public synchronized void onReceiveSuccess() { got.add("success"); }
		/**
		 * The error code is folded into the entry, so a failure with code 0 is counted as "fail0".
		 */
		public synchronized void onReceiveFail(int errorCode) { got.add("fail" + errorCode); }
		public synchronized void onPresentScreen() { got.add("present"); }
		public synchronized void onDismissScreen() { got.add("dismiss"); }
		public synchronized void onAdSwitch() { got.add("switch"); }
		synchronized int count(String what) { int n = 0; for (String s : got) if (s.equals(what)) n++; return n; }
	}

	/**
	 * Built in setUp and destroyed in tearDown for every test.
	 */
	ActivityController<Activity> host;
	Activity activity;

	@Test
	@Config(qualifiers = "xhdpi")
	public void marqueeTextScalesAndMiddleRatioBannersAreBuilt() throws Exception {
		MarqueeTextView text = new MarqueeTextView(activity);
		text.setTextSize(15);
		// At xhdpi the density is 2, so a text size of 15 sp comes back as 30 px.
		assertEquals(30f, text.getTextSize(), 0.01f);
		AdInfo ad = new AdInfo();
		ad.setTitle("Ad number 1");
		// Each width is paired with 50; for both, adjustLayout must still build a MarqueeTextView
		// somewhere inside the banner.
		for (int width : new int[] { 150, 200 }) {
			BannerAdView banner = new BannerAdView(activity, ad, 1, width, 50);
			banner.adjustLayout();
			assertNotNull(find(banner, MarqueeTextView.class));
		}
	}

	@Test
	public void downloadUrlWithoutExtensionAndListRefreshClosesTheFile() throws Exception {
		AdManager.init(activity, "app1", "secret1", -9, 0, 0, 62);
		// Both constructors get a download URL whose path has no file extension; the check is that
		// neither throws.
		new DownloadConfirmDialog(activity, new AdInfo(), "http://mgr.adserver.example/apk/get");
		new DownloadPanel(activity, new AdInfo(), "http://mgr.adserver.example/apk/get");

		// Writes a five-byte file plus a downloadinfo entry for it; the list row's APKPRO must
		// reach "5", which matches the file length.
		File apk = FileUtils.getCacheFile(activity, "adapp.apk");
		Files.write(apk.toPath(), new byte[5]);
		CommonUtils.getSharedPrefs(activity, "downloadinfo").edit()
				.putString("adapp.apk", "adapp.apk#" + AdServer.APK_URL + "#0#1000#rsd7").commit();
		AdSpotActivity list = spot(new Intent("DOWNLOADMNG"));
		ExpandableListView listView = find(list, ExpandableListView.class);
		waitFor(() -> "5".equals(((Map<?, ?>) listView.getExpandableListAdapter().getChild(0, 0)).get("APKPRO")));
		// Scans this process's open file descriptors: none may still point at the APK once the
		// list has read it, so the read must close its stream.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(apk.getCanonicalPath(), fd.getCanonicalPath());
		}
	}

	@Test
	public void interstitialPreloadsOnEachRequestAndUnpacksItsZipAgain() throws Exception {
		AdManager.init(activity, "app1", "secret1", -9, 0, 0, 62);
		InterstitialManager manager = InterstitialManager.getInstance(activity, 1, "320S250");
		ExecutorService worker = Executors.newSingleThreadExecutor();
		for (int i = 0; i < 2; i++) {
			// Clearing the static before each request proves that every requestAd preloads anew
			// instead of keeping the first WebView.
			InterstitialManager.preloadedWebView = null;
			// requestAd runs on the worker thread, and the test waits for it; the main looper is
			// then drained so that anything it posted has run before the check.
			worker.submit(() -> manager.requestAd(4, 0)).get();
			shadowOf(Looper.getMainLooper()).idle();
			assertNotNull(InterstitialManager.preloadedWebView);
		}
		worker.shutdown();

		AdInfo zipped = new AdInfo();
		zipped.setShowMode("3");
		zipped.setAdUrl(AdServer.ADS + "/ad/page.zip");
		// The archive is named by the md5 of the ad URL plus ".zip" and holds only index.html, so
		// preloadImages meets a cached zip; isValid must hold afterwards.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(FileUtils.getCacheFile(activity, CommonUtils.md5(zipped.getAdUrl()) + ".zip")))) {
			zip.putNextEntry(new ZipEntry("index.html"));
			zip.write("<html></html>".getBytes());
		}
		manager.preloadImages(activity, zipped);
		assertTrue(zipped.isValid(activity));
	}

	@Before
	public void setUp() throws Exception {
		// The server is started before any SDK call, and fill is reset because some tests turn it
		// off.
		StubServer.start();
		AdServer.fill = true;
		// the SDK's singletons outlive a test's activity
		for (Class<?> c : new Class<?>[] { cn.ralrinor.android.ad.AdRequestManager.class, InterstitialManager.class }) {
			set(c, "instance", null);
		}
		set(SdkConfig.class, "uuid", null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = Robolectric.buildActivity(Activity.class).setup();
		activity = host.get();
	}

	@After
	public void tearDown() {
		// fill is restored here as well as in setUp, so a test that turned it off and then failed
		// cannot affect the next one.
		AdServer.fill = true;
		// Only the host activity is ended here; the SDK statics are cleared at the next setUp.
		host.destroy();
	}

	/**
	 * Writes a static field by reflection past private access; passing null clears it. The name
	 * must match exactly, or NoSuchFieldException is thrown.
	 */
	static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/**
	 * Polls up to 200 times, 50 ms apart, for about ten seconds, draining the main looper each
	 * round so posted callbacks run; one last drain and check then fails with "timed out".
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.call());
	}

	/**
	 * Counts the entries of AdServer.calls that start with prefix, looping over them while holding
	 * its monitor.
	 */
	static int calls(String prefix) {
		int n = 0;
		synchronized (AdServer.calls) {
			for (String s : AdServer.calls) if (s.startsWith(prefix)) n++;
		}
		return n;
	}

	@Test
	public void initStoresConfigRegistersAndPromptsUpdate() throws Exception {
		set(InterstitialManager.class, "updateChecked", true);
		// The count is taken before init, so the wait below needs a new init request, whatever
		// earlier tests left in the record.
		int inits = calls("init ");
		AdManager.init(activity, "app1", "secret1", -9, 0, 0, 62);
		waitFor(() -> calls("init ") > inits && ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("app1", SdkConfig.getAppId(activity));
		assertEquals("secret1", SdkConfig.getAppSecret(activity));
		assertEquals("62", SdkConfig.getChannel(activity));
		// The interval comes back exactly as passed, even when it is negative.
		assertEquals(-9, SdkConfig.getInterval(activity));
		String uuid = SdkConfig.getUuid(activity);
		// The generated uuid has 32 characters and appears right after "init 0320" in the recorded
		// init request.
		assertEquals(32, uuid.length());
		assertTrue(calls("init 0320" + uuid) > 0);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A new version is ready", shadowOf(prompt).getMessage().toString());
	}

	/** An AdView in an activity, after init with the given interval. */
	AdView showBanner(int interval, Calls listener) throws Exception {
		AdManager.init(activity, "app1", "secret1", interval, 0, 0, 62);
		AdView adView = new AdView(activity);
		adView.setCloseable(false);
		adView.setAdViewListener(listener);
		activity.setContentView(adView);
		return adView;
	}

	@Test
	public void bannerShowsEachStyleInTurnReportsAndRefreshes() throws Exception {
		Calls listener = new Calls();
		AdView adView = showBanner(20, listener);
		// Each round waits for one more success and one more "shw " record than before the test,
		// so n counts rounds, not totals.
		int shown = calls("shw ");
		Set<Class<?>> styles = new HashSet<Class<?>>();
		for (int i = 1; i <= 3; i++) {
			final int n = i;
			waitFor(() -> listener.count("success") == n && calls("shw ") >= shown + n);
			// Exactly one child each round: a new ad replaces the previous view instead of being
			// added beside it.
			assertEquals(1, adView.getChildCount());
			styles.add(adView.getChildAt(0).getClass());
			if (adView.getChildAt(0) instanceof PopupAdView) {
				checkGif((PopupAdView) adView.getChildAt(0));
			}
			if (adView.getChildAt(0) instanceof BannerAdView) {
				// the headline stands out from the banner's background
				BannerAdView banner = (BannerAdView) adView.getChildAt(0);
				assertNotEquals(((ColorDrawable) banner.getBackground()).getColor(), find(banner, MarqueeTextView.class).getCurrentTextColor());
			}
			// Moving the main looper's clock forward by 20 seconds, the interval given to init,
			// brings the next ad; the last round skips this so that no fourth ad arrives.
			if (i < 3) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		}
		// Three rounds must give three different view classes, and the two changes between them
		// must be reported as onAdSwitch.
		assertEquals(3, styles.size());
		assertTrue(styles.contains(BannerAdView.class) && styles.contains(TextAdView.class));
		assertEquals(2, listener.count("switch"));
	}

	/**
	 * Decodes two frames from the popup's GifImageView and compares the pixels at four points plus
	 * each frame's delay with the expected set; using a set means the frame order does not matter.
	 */
	void checkGif(PopupAdView popup) {
		GifImageView gif = null;
		for (int i = 0; i < popup.getChildCount(); i++)
			if (popup.getChildAt(i) instanceof GifImageView) gif = (GifImageView) popup.getChildAt(i);
		Set<String> frames = new HashSet<String>();
		for (int i = 0; i < 2; i++) {
			Bitmap b = gif.decoder.nextFrame();
			frames.add(hex(b, 0, 0) + hex(b, 4, 0) + hex(b, 5, 13) + hex(b, 63, 60) + "/" + gif.decoder.getDelay());
		}
		assertEquals(Set.of("ffff0000ffffffffffff0000ffff0000/200", "ff0000ffff0000ffffffffffffffffff/500"), frames);
	}

	/**
	 * Gives the ARGB pixel as lowercase hex, without leading zeros.
	 */
	static String hex(Bitmap b, int x, int y) {
		return Integer.toHexString(b.getPixel(x, y));
	}

	@Test
	public void failedBannerRequestTellsTheListener() throws Exception {
		// With AdServer.fill off, the listener must hear a failure with code 0 exactly once, and
		// no ad view is added.
		AdServer.fill = false;
		Calls listener = new Calls();
		AdView adView = showBanner(-9, listener);
		waitFor(() -> listener.count("fail0") == 1);
		assertEquals(0, adView.getChildCount());
	}

	/**
	 * Takes every started activity intent until one with the action shows up and returns the first
	 * match. Intents with other actions are used up and are not seen by later calls.
	 */
	static Intent nextStarted(String action) throws Exception {
		List<Intent> seen = new ArrayList<Intent>();
		waitFor(() -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) seen.add(i);
			for (Intent s : seen) if (action.equals(s.getAction())) return true;
			return false;
		});
		for (Intent s : seen) if (action.equals(s.getAction())) return s;
		return null;
	}

	/**
	 * Builds an AdSpotActivity with the intent through full setup, so create, start and resume
	 * have all run.
	 */
	AdSpotActivity spot(Intent intent) {
		return Robolectric.buildActivity(AdSpotActivity.class, intent).setup().get();
	}

	@Test
	public void adClicksOpenPageWallAndDownloadApkToInstall() throws Exception {
		File apk = FileUtils.getCacheFile(activity, "adapp.apk");
		// With no cached APK, clicking the text ad must download the whole file.
		apk.delete();
		Calls listener = new Calls();
		AdView adView = showBanner(20, listener);
		for (int i = 1; i <= 3; i++) {
			final int n = i;
			waitFor(() -> listener.count("success") == n);
			View ad = adView.getChildAt(0);
			// The click count is taken before the click, so the wait at the end of the round needs
			// a new "evt 03201" record.
			int clicks = calls("evt 03201");
			ad.performClick();
			if (ad instanceof BannerAdView) {
				Intent web = nextStarted("WEB");
				// The url extra keeps a "web:" prefix in front of a numbered page address.
				assertTrue(web.getStringExtra("url").matches("web:http://mgr.adserver.example/page/\\d+.html"));
				assertTrue(web.getStringExtra("rsd").startsWith("rsd"));
			} else if (ad instanceof TextAdView) {
				Intent install = nextStarted("INSTALL_RUN");
				assertEquals("APK_INSTALL", install.getStringExtra("install_from"));
				assertEquals("adapp.apk", install.getStringExtra("file"));
				// The cached file must be as long as AdServer.apk, which shows the download
				// arrived whole.
				assertEquals(AdServer.apk().length, apk.length());
				waitFor(() -> calls("evt 03202") > 0 && calls("evt 03204") > 0);
			} else {
				assertEquals("http://wall.adserver.example/appwall/list.do", nextStarted("ADWALL_INFO").getStringExtra("url"));
			}
			waitFor(() -> calls("evt 03201") > clicks);
			if (i < 3) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		}
	}

	@Test
	public void spotActivityListsDownloadsShowsPagesInstallsAndRuns() throws Exception {
		AdManager.init(activity, "app1", "secret1", -9, 0, 0, 62);
		CommonUtils.getSharedPrefs(activity, "downloadinfo").edit()
				.putString("adapp.apk", "adapp.apk#" + AdServer.APK_URL + "#0#1000#rsd7").commit();
		AdSpotActivity list = spot(new Intent("DOWNLOADMNG"));
		// The download list is reached through the listView field of the content view's first
		// child, a DownloadLayout.
		ExpandableListView listView = ((DownloadLayout) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0)).listView;
		assertEquals(1, listView.getExpandableListAdapter().getChildrenCount(0));
		View row = listView.getExpandableListAdapter().getChildView(0, 0, false, null, listView);
		assertTrue(((TextView) row.findViewById(302)).getText().toString().endsWith("adapp.apk"));

		AdSpotActivity web = spot(new Intent("WEB").putExtra("url", "web:http://mgr.adserver.example/page/9.html").putExtra("rsd", "rsd9"));
		// The WEB screen removes the "web:" prefix before it loads the page.
		assertEquals("http://mgr.adserver.example/page/9.html", shadowOf(find(web, AdWebView.class)).getLastLoadedUrl());
		AdSpotActivity page = spot(new Intent("HTML5").putExtra("url", "http://mgr.adserver.example/page/5.html"));
		assertEquals("http://mgr.adserver.example/page/5.html", shadowOf(find(page, AdWebView.class)).getLastLoadedUrl());

		File apk = FileUtils.getCacheFile(activity, "adapp.apk");
		Files.write(apk.toPath(), AdServer.apk());
		ActivityController<AdSpotActivity> install = Robolectric.buildActivity(AdSpotActivity.class,
				new Intent("INSTALL_RUN").putExtra("file", "adapp.apk").putExtra("install_from", "APK_INSTALL").putExtra("rsd", "rsd7")).setup();
		// The install screen hands the cached file to the system installer as ACTION_VIEW with the
		// APK MIME type.
		Intent installer = nextStarted(Intent.ACTION_VIEW);
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(apk.getPath(), installer.getData().getPath());
		waitFor(() -> calls("evt 03205") > 0);
		// the installer puts the app on the device and tells the receiver
		PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
		assertEquals(AdServer.APK_PACKAGE, info.packageName);
		// Registering the package and a launcher activity for it lets the SDK resolve something to
		// start once the install is reported.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(AdServer.APK_PACKAGE);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher,
				resolve(AdServer.APK_PACKAGE, AdServer.APK_PACKAGE + ".Main"));
		// Android hands a receiver registered by an activity that activity as its context
		BroadcastReceiver receiver = null;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (w.getBroadcastReceiver() instanceof PackageChangeReceiver) receiver = w.getBroadcastReceiver();
		// A package-added broadcast that names the ad's package must start its launcher, send both
		// reports and close the install screen.
		receiver.onReceive(install.get(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + AdServer.APK_PACKAGE)));
		assertEquals(AdServer.APK_PACKAGE, nextStarted(Intent.ACTION_MAIN).getPackage());
		waitFor(() -> calls("evt 03206") > 0 && calls("evt 03207") > 0);
		assertTrue(install.get().isFinishing());
		install.destroy();
		// once installed, the app's ad runs it instead of downloading again
		cn.ralrinor.android.ad.ApkDownloader.downloadApk(activity, new cn.ralrinor.android.model.AdInfo(), AdServer.APK_URL);
		assertEquals(AdServer.APK_PACKAGE, nextStarted(Intent.ACTION_MAIN).getPackage());
	}

	@Test
	public void wallPageCallsTheBridge() throws Exception {
		AdManager.init(activity, "app1", "secret1", -9, 0, 0, 62);
		AdSpotActivity wall = spot(new Intent("ADWALL_INFO").putExtra("url", "http://wall.adserver.example/appwall/list.do"));
		AdWebView page = find(wall, AdWebView.class);
		assertEquals("http://wall.adserver.example/appwall/list.do", shadowOf(page).getLastLoadedUrl());
		AdWallBridge bridge = (AdWallBridge) shadowOf(page).getJavascriptInterface("AduuJS");
		// a page reaches only the methods marked for scripts
		for (java.lang.reflect.Method m : AdWallBridge.class.getMethods()) {
			if (Set.of("getAdWallUrl", "getOnlineCent", "getCarrierName", "openWebActivity", "postActStart", "downloadAndInstall", "isInstalled").contains(m.getName()))
				assertTrue(m.getName(), m.isAnnotationPresent(JavascriptInterface.class));
		}
		// Waits for init to produce a uuid, which getAdWallUrl appends along with the app id.
		waitFor(() -> SdkConfig.getUuid(activity) != null);
		assertEquals("http://wall.adserver.example/appwall/list.do?uuid=" + SdkConfig.getUuid(activity) + "&pid=app1&from=0", bridge.getAdWallUrl());
		assertEquals("100", bridge.getOnlineCent());
		shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Carrier One");
		assertEquals("Carrier One", bridge.getCarrierName());
		bridge.openWebActivity("http://mgr.adserver.example/page/3.html", "rsd3");
		assertEquals("http://mgr.adserver.example/page/3.html", nextStarted("WEB").getStringExtra("url"));
		bridge.postActStart("go");
		// postActStart posts to the main thread; once that is drained, the page's last load is a
		// javascript: URL that calls actStart with the argument quoted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:actStart('go')", shadowOf(page).getLastLoadedUrl());

		bridge.downloadAndInstall("ext1", "w1", "rsdw1", AdServer.APK_URL, "10", "1");
		Intent install = nextStarted("INSTALL_RUN");
		assertEquals("ADWALL", install.getStringExtra("install_from"));
		// All five values given to downloadAndInstall must reach the install screen as extras,
		// with install_from set to ADWALL.
		assertEquals("ext1/w1/rsdw1/10/1", install.getStringExtra("ext") + "/" + install.getStringExtra("adId") + "/"
				+ install.getStringExtra("rsd") + "/" + install.getStringExtra("plusCent") + "/" + install.getStringExtra("type"));
		// Downloads from the wall are reported under "wallevt", not "evt".
		waitFor(() -> calls("wallevt 03201") > 0 && calls("wallevt 03202") > 0 && calls("wallevt 03204") > 0);
		assertTrue(bridge.isInstalled(AdServer.APK_URL));
	}

	@Test
	public void interstitialRequestShowSpotAdAndShowAd() throws Exception {
		AdManager.init(activity, "app1", "secret1", -9, 0, 0, 62);
		Calls listener = new Calls();
		InterstitialAd.adListener = listener;
		InterstitialManager manager = InterstitialManager.getInstance(activity, 1, "320S250");
		// requestAd runs on a fresh thread, and waitFor keeps draining the main looper until the
		// success callback comes.
		new Thread(() -> manager.requestAd(4, 0)).start();
		waitFor(() -> listener.count("success") == 1);
		// Robolectric does not launch started activities, so the test builds the INTERSTITIAL_AD
		// screen itself from the captured intent.
		manager.showSpotAd(300, 250, 0, 0, BorderType.Black, 0);
		Intent intent = nextStarted("INTERSTITIAL_AD");
		AdSpotActivity spot = spot(intent);
		InterstitialAdView view = find(spot, InterstitialAdView.class);
		assertNotNull(find(view, BannerAdView.class));
		// the headline and the description survive the saved round trip
		assertTrue(InterstitialManager.currentAd.getTitle().startsWith("Ad number "));
		assertEquals("Tap to see more", InterstitialManager.currentAd.getTextDesc());

		Calls showListener = new Calls();
		// showAd also runs off the main thread; the SHOWAD screen it starts reports present, and
		// its button reports dismiss and finishes the screen.
		new Thread(() -> manager.showAd(showListener)).start();
		AdSpotActivity overlay = spot(nextStarted("SHOWAD"));
		RotatingBannerView rotating = find(overlay, RotatingBannerView.class);
		assertEquals(1, showListener.count("present"));
		find(rotating, Button.class).performClick();
		assertEquals(1, showListener.count("dismiss"));
		assertTrue(overlay.isFinishing());
	}

	@Test
	public void failuresCloseOrTellAndPageLinksRoute() throws Exception {
		AdManager.init(activity, "app1", "secret1", -9, 0, 0, 62);
		Calls listener = new Calls();
		InterstitialAd.adListener = listener;
		AdServer.fill = false;
		InterstitialManager manager = InterstitialManager.getInstance(activity, 1, "320S250");
		new Thread(() -> manager.requestAd(4, 0)).start();
		waitFor(() -> listener.count("fail0") == 1);
		// nothing saved: no interstitial starts; one started without an ad closes itself
		manager.showSpotAd(300, 250, 0, 0, BorderType.White, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// currentAd is static and setUp does not reset it, so it is cleared here to keep the empty
		// screen from picking up an ad left by an earlier test.
		InterstitialManager.currentAd = null;
		AdSpotActivity empty = spot(new Intent("INTERSTITIAL_AD").putExtra("borderType", "White"));
		assertTrue(empty.isFinishing());
		// Even the screen that closes itself tells the listener dismiss.
		assertEquals(1, listener.count("dismiss"));

		// a page that fails to load tells the user; an HTML5 interstitial that fails closes
		AdSpotActivity web = spot(new Intent("WEB").putExtra("url", "http://mgr.adserver.example/page/1.html"));
		AdWebView page = find(web, AdWebView.class);
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", "http://mgr.adserver.example/page/1.html");
		assertEquals("Networking fails, check the network settings!", ShadowToast.getTextOfLatestToast());
		assertTrue(!web.isFinishing());
		AdWebView html5 = new AdWebView(web, null, "http://mgr.adserver.example/page/2.html", null, 2);
		shadowOf(html5).getWebViewClient().onReceivedError(html5, -2, "offline", "http://mgr.adserver.example/page/2.html");
		assertTrue(web.isFinishing());
		assertEquals(2, listener.count("dismiss"));

		WebViewClient links = shadowOf(page).getWebViewClient();
		// tel: links are taken over and sent to the dialer.
		assertTrue(links.shouldOverrideUrlLoading(page, "tel:5550100"));
		assertEquals("tel:5550100", nextStarted(Intent.ACTION_DIAL).getData().toString());
		// A "wal:" prefix is stripped, and the rest is loaded in the same view.
		assertTrue(links.shouldOverrideUrlLoading(page, "wal:http://wall.adserver.example/appwall/list.do"));
		assertEquals("http://wall.adserver.example/appwall/list.do", shadowOf(page).getLastLoadedUrl());
		// Plain page links return false, so the WebView loads them itself.
		assertTrue(!links.shouldOverrideUrlLoading(page, "http://mgr.adserver.example/page/3.html"));
		// An APK link is taken over and leads to the install screen for its file name.
		assertTrue(links.shouldOverrideUrlLoading(page, AdServer.APK_URL));
		assertEquals("adapp.apk", nextStarted("INSTALL_RUN").getStringExtra("file"));
	}

	/**
	 * A bare ResolveInfo that names one activity, which is enough for the package manager to
	 * answer a launcher query.
	 */
	static ResolveInfo resolve(String pkg, String name) {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = name;
		return ri;
	}

	/**
	 * Searches the whole window, starting from the decor view.
	 */
	static <T extends View> T find(Activity a, Class<T> type) {
		return find(a.getWindow().getDecorView(), type);
	}

	/**
	 * Depth-first search that returns the first view of the type, the root itself included, or
	 * null when there is none.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) return t;
			}
		}
		return null;
	}

	@Test
	public void onlineCentsParamsAndPrefsOnACurrentPlatform() throws Exception {
		// where world-readable preferences throw
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 30;
		AdManager.init(activity, "app1", "secret1", -9, 0, 0, 62);
		waitFor(() -> SdkConfig.getUuid(activity) != null);
		assertNotNull(CommonUtils.getSharedPrefs(activity, "InterstitialAd"));
		AdWallBridge bridge = new AdWallBridge(activity, null);
		// The results imply a starting balance of 100: adding 5 gives "105", and subtracting 3
		// then gives "102", so the balance carries over between calls.
		assertEquals("105", bridge.addOnlineCent(5));
		assertEquals("102", bridge.subOnlineCent(3));
		AdRequestManager manager = AdRequestManager.getInstance(activity);
		// setParam must report success, and the value must read back, on this target level as
		// well.
		assertTrue(manager.setParam("greeting", "Hi"));
		assertEquals("Hi", manager.getParam("greeting"));
	}

	@Test
	public void downloadsAndImagesComeWholeOrNotAtAll() throws Exception {
		// A colour PNG must not be decoded as alpha-only.
		assertNotEquals(Bitmap.Config.ALPHA_8, BitmapLoader.loadBitmapFromUrl(activity, AdServer.ADS + "/img/colour.png").getConfig());
		// an empty error reply for an APK that is not cached is no finished download
		FileUtils.getCacheFile(activity, "gone.apk").delete();
		assertTrue(ApkDownloader.isNotDownloaded(activity, AdServer.ADS + "/apk/gone.apk"));
		// a download that breaks off leaves no part of the file
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket s = server.accept()) {
				// The request is read first, so the client has finished writing it before the
				// reply comes.
				s.getInputStream().read(new byte[4096]);
				// The reply announces chunked data, sends one five-byte chunk and closes without
				// the final zero-length chunk, so the body never completes.
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nGIF89\r\n".getBytes());
			} catch (IOException e) {
			}
		}).start();
		File gif = FileUtils.getCacheFile(activity, "cut.gif");
		FileUtils.downloadFile(activity, "http://127.0.0.1:" + server.getLocalPort() + "/cut.gif", gif);
		// After the broken reply, no file at all may be left behind.
		server.close();
		assertTrue(!gif.exists());
	}

	@Test
	public void installScreenHeedsOnlyTheAdsPackage() throws Exception {
		AdManager.init(activity, "app1", "secret1", -9, 0, 0, 62);
		Files.write(FileUtils.getCacheFile(activity, "adapp.apk").toPath(), AdServer.apk());
		ActivityController<AdSpotActivity> install = Robolectric.buildActivity(AdSpotActivity.class, new Intent("INSTALL_RUN")
				.putExtra("file", "adapp.apk").putExtra("install_from", "ADWALL").putExtra("ext", "ext1").putExtra("adId", "w1")
				.putExtra("rsd", "rsdw1").putExtra("plusCent", "10").putExtra("type", "1")).setup();
		BroadcastReceiver receiver = null;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (w.getBroadcastReceiver() instanceof PackageChangeReceiver) receiver = w.getBroadcastReceiver();
		// another app changed or added is not the ad's: nothing is run, reported or credited
		receiver.onReceive(install.get(), new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:com.example.other")));
		assertTrue(!install.get().isFinishing());
		receiver.onReceive(install.get(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		assertTrue(!install.get().isFinishing());
		receiver.onReceive(install.get(), new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + AdServer.APK_PACKAGE)));
		// Only the ad's own package finishes the screen, and because install_from is ADWALL its
		// reports come under "wallevt".
		assertTrue(install.get().isFinishing());
		waitFor(() -> calls("wallevt 03206") > 0 && calls("wallevt 03207") > 0);
		install.destroy();
	}
}
