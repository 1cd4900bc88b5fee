package cn.ralrinor.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.ralrinor.android.AdListener;
import cn.ralrinor.android.AdManager;
import cn.ralrinor.android.AdSpotActivity;
import cn.ralrinor.android.AdView;
import cn.ralrinor.android.ad.SdkConfig;
import cn.ralrinor.android.download.InterstitialManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.AdServer;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest {

	/** Records the SDK's callbacks in order. */
	static class Calls implements AdListener {
		final List<String> got = new ArrayList<String>();
		public synchronized void onReceiveSuccess() { got.add("success"); }
		public synchronized void onReceiveFail(int errorCode) { got.add("fail" + errorCode); }
		public synchronized void onPresentScreen() { got.add("present"); }
		public synchronized void onDismissScreen() { got.add("dismiss"); }
		public synchronized void onAdSwitch() { got.add("switch"); }
		synchronized int count(String what) { int n = 0; for (String s : got) if (s.equals(what)) n++; return n; }
	}

	Activity activity;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		AdServer.fill = true;
		// the SDK's singletons outlive a test's activity
		for (Class<?> c : new Class<?>[] { cn.ralrinor.android.ad.AdRequestManager.class, InterstitialManager.class }) {
			set(c, "instance", null);
		}
		set(SdkConfig.class, "uuid", null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.call());
	}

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
		int inits = calls("init ");
		AdManager.init(activity, "app1", "secret1", -9, 0, 0, 62);
		waitFor(() -> calls("init ") > inits && ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("app1", SdkConfig.getAppId(activity));
		assertEquals("secret1", SdkConfig.getAppSecret(activity));
		assertEquals("62", SdkConfig.getChannel(activity));
		assertEquals(-9, SdkConfig.getInterval(activity));
		String uuid = SdkConfig.getUuid(activity);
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
		int shown = calls("shw ");
		Set<Class<?>> styles = new HashSet<Class<?>>();
		for (int i = 1; i <= 3; i++) {
			final int n = i;
			waitFor(() -> listener.count("success") == n && calls("shw ") >= shown + n);
			assertEquals(1, adView.getChildCount());
			styles.add(adView.getChildAt(0).getClass());
			if (adView.getChildAt(0) instanceof PopupAdView) {
				checkGif((PopupAdView) adView.getChildAt(0));
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		}
		assertEquals(3, styles.size());
		assertTrue(styles.contains(BannerAdView.class) && styles.contains(TextAdView.class));
		assertEquals(2, listener.count("switch"));
	}

	void checkGif(PopupAdView popup) {
		GifImageView gif = null;
		for (int i = 0; i < popup.getChildCount(); i++)
			if (popup.getChildAt(i) instanceof GifImageView) gif = (GifImageView) popup.getChildAt(i);
		Set<String> frames = new HashSet<String>();
		for (int i = 0; i < 2; i++) {
			frames.add(Integer.toHexString(gif.decoder.nextFrame().getPixel(2, 2)) + "/" + gif.decoder.getDelay());
		}
		assertEquals(Set.of("ffff0000/200", "ff0000ff/500"), frames);
	}

	@Test
	public void failedBannerRequestTellsTheListener() throws Exception {
		AdServer.fill = false;
		Calls listener = new Calls();
		AdView adView = showBanner(-9, listener);
		waitFor(() -> listener.count("fail0") == 1);
		assertEquals(0, adView.getChildCount());
	}
}
