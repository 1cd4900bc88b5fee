/*
 * Tests four ad adapters as a mediation layout would run them. Each adapter is built with an
 * AdsMogoLayout and a Ration whose key holds the network's credentials, given the recording Core
 * listener, and started with handle(). Every result is kept as a string in Core.got, so a test can
 * check both what was reported and that it was reported only once. Setup starts the stub servers
 * with fill on, builds a set-up Activity holding the phone-state permission, and makes a fresh
 * layout. Replies come in on other threads, so waitFor alternates idling the main looper with
 * short sleeps until a condition holds.
 */
package com.adsmogo.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adsmogo.adapters.api.WeiQianAPIAdapter;
import com.adsmogo.adapters.sdk.AdAduuAdapter;
import com.adsmogo.adapters.sdk.AdChinaAdapter;
import com.adsmogo.adapters.sdk.WeiQianAdapter;
import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.model.obj.Ration;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AdServer;
import stubs.server.StubServer;
import stubs.server.WeiQianServer;

/** The four adapters driven as the mediation SDK drives them: built with a layout and a ration, handle(), result on the core listener. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

	/**
	 * Records each callback as "ok <type>", "ok <type> <w>x<h>" or "fail", and keeps the view
	 * passed in. Tests compare the whole list, so a duplicate result shows up as an extra entry.
	 * The list is a CopyOnWriteArrayList because callbacks may add to it from another thread while
	 * the test thread polls it.
	 */
	static class Core implements AdsMogoCoreListener {
		final List<String> got = new CopyOnWriteArrayList<String>();
		ViewGroup view;
		public void requestAdSuccess(ViewGroup v, int type) { view = v; got.add("ok " + type); }
		public void requestAdSuccess(ViewGroup v, int type, int w, int h) { view = v; got.add("ok " + type + " " + w + "x" + h); }
		public void requestAdFail(ViewGroup v) { view = v; got.add("fail"); }
	}

	/**
	 * PublisherID is filled by %s. The API tests put an ad space there ("text", "image", "html",
	 * "none"), and the request's "as" parameter carries it to the WeiQian server.
	 */
	static final String WQ_KEY = "{\"AppID\":\"wq1\",\"PublisherID\":\"%s\"}";
	Activity activity;
	AdsMogoLayout layout;
	Core core;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// fill is static, so it is reset before every test; refusedRequestsFailOnce turns it off
		// to make the ad servers refuse.
		AdServer.fill = true;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Granted so the adapters can read phone state; adChinaBannerIsShownInTheLayout takes it
		// away again on the TelephonyManager shadow.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		fresh(true);
	}

	/** A new layout, shown in the activity or not, and a new core listener. */
	void fresh(boolean shown) {
		layout = new AdsMogoLayout(activity);
		// The colours are set on the layout's current config data, which each adapter reaches
		// through layout.configCenter.
		layout.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().bgColor = "FFFFFF";
		layout.configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().textColor = "000000";
		// fresh(false) leaves the layout out of the window; the timeout test relies on this to
		// keep the SDKs from requesting.
		if (shown) activity.setContentView(layout);
		core = new Core();
	}

	static Ration ration(String key) {
		Ration ration = new Ration();
		ration.key = key;
		return ration;
	}

	<T extends AdsMogoAdapter> T drive(T adapter) {
		// The listener is assigned before handle() so that a result reported during handle()
		// itself is still recorded.
		adapter.adsMogoCoreListener = core;
		adapter.handle();
		return adapter;
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// Up to 200 rounds of idle plus a 50 ms sleep, about 10 seconds in all.
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// One more idle after the loop runs callbacks posted by the last background step before
		// the final check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", done.call());
	}

	/** Drives an adapter and waits for its one result. */
	List<String> result(AdsMogoAdapter adapter) throws Exception {
		drive(adapter);
		// Waits only for the first entry; callers compare the whole list, so a second result
		// already present would fail the assertion.
		waitFor(() -> !core.got.isEmpty());
		return core.got;
	}

	static WebView webView(WeiQianAPIAdapter adapter) throws Exception {
		// The private webView field is read by reflection; it stays null until the adapter has ad
		// content to load.
		Field f = WeiQianAPIAdapter.class.getDeclaredField("webView");
		f.setAccessible(true);
		return (WebView) f.get(adapter);
	}

	/** Asks the WeiQian API for the given ad space and returns the ad's WebView once loaded. */
	WebView apiAd(String adSpace) throws Exception {
		WeiQianAPIAdapter adapter = drive(new WeiQianAPIAdapter(layout, ration(String.format(WQ_KEY, adSpace))));
		// Also stops on any result, because failing answers ("html", "none") report fail without
		// creating a WebView, so null is returned then.
		waitFor(() -> webView(adapter) != null || !core.got.isEmpty());
		return webView(adapter);
	}

	@Test
	public void aduuBannerIsShownInTheLayout() throws Exception {
		assertEquals(Arrays.asList("ok 60"), result(new AdAduuAdapter(layout, ration("{\"appid\":\"app1\",\"appsecret\":\"sec1\"}"))));
		assertTrue(core.view instanceof cn.ralrinor.android.AdView);
		assertSame(layout, core.view.getParent());
		// The Aduu view holds a single child once its banner content is added.
		assertEquals(1, core.view.getChildCount());
	}

	@Test
	public void adChinaBannerIsShownInTheLayout() throws Exception {
		assertEquals(Arrays.asList("ok 21"), result(new AdChinaAdapter(layout, ration("12345"))));
		assertTrue(core.view instanceof com.adchina.android.ads.views.AdView);
		assertSame(layout, core.view.getParent());
		// without the phone-state permission the ad still comes, with no phone number
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		fresh(true);
		assertEquals(Arrays.asList("ok 21"), result(new AdChinaAdapter(layout, ration("12345"))));
	}

	@Test
	public void weiQianSdkBannerIsShownInTheLayout() throws Exception {
		assertEquals(Arrays.asList("ok 56"), result(new WeiQianAdapter(layout, ration(String.format(WQ_KEY, "p1")))));
		assertTrue(core.view instanceof com.wqmobile.sdk.widget.ADView);
		assertSame(layout, core.view.getParent());
		// After a WeiQian SDK success, the factory's loaded map marks type 56 as loaded.
		assertTrue(AdsMogoAdapterFactory.getLoadedMap().get(56));
	}

	@Test
	public void weiQianApiTextAdIsRequestedLoadedAndReported() throws Exception {
		// The size is taken before the call, so the request made by this test is found at that
		// index even after earlier tests logged requests.
		int requests = WeiQianServer.requests.size();
		WebView view = apiAd("text");
		Map<String, String> q = WeiQianServer.requests.get(requests);
		assertEquals("wq1", q.get("key"));
		assertEquals("text", q.get("as"));
		assertEquals(activity.getPackageName(), q.get("pkg"));
		assertEquals(Build.MODEL, q.get("md"));
		assertEquals(view.getSettings().getUserAgentString(), q.get("dev"));
		String page = shadowOf(view).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<p>Books of the week</p><p>New this week</p>") && page.contains("icon.png"));
		// Handing the page to the WebView is not yet success; the adapter reports only after the
		// page finishes.
		assertTrue(core.got.isEmpty());
		// the page loads: the ad is shown
		int beacons = WeiQianServer.beacons.size();
		// onPageFinished is called by hand on the adapter's own client to finish the page load.
		shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
		assertEquals(Arrays.asList("ok 56 320x48"), core.got);
		assertSame(view, core.view);
		// The view beacon is sent off the main thread, so the test waits for it before reading it.
		waitFor(() -> WeiQianServer.beacons.size() > beacons);
		assertEquals("view", WeiQianServer.beacons.get(beacons).get("t"));
	}

	@Test
	public void weiQianApiClickReportsBeaconAndOpensClickUrl() throws Exception {
		WebView view = apiAd("text");
		// One more than the current count: the view beacon from onPageFinished takes the next
		// index, so the click beacon lands at this index.
		int beacons = WeiQianServer.beacons.size() + 1;
		shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
		waitFor(() -> WeiQianServer.beacons.size() == beacons);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// ACTION_DOWN alone opens nothing; the landing page opens only on ACTION_UP.
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent open = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The click URL carries the ad space back as its "as" parameter.
		assertEquals("http://s2s.adwaken.cn:8090/wqs2s/landing?as=text", open.getDataString());
		waitFor(() -> WeiQianServer.beacons.size() > beacons);
		assertEquals("click", WeiQianServer.beacons.get(beacons).get("t"));
	}

	@Test
	public void weiQianApiImageHtmlAndEmptyAnswers() throws Exception {
		WebView view = apiAd("image");
		String page = shadowOf(view).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<img width='320' height='50' src='http://s2s.adwaken.cn:8090/wqs2s/banner.png'>"));
		// the adapter takes no html ads, and an empty list has no ad: both fail
		for (String adSpace : new String[] { "html", "none" }) {
			// A fresh layout and Core for each case, since Core keeps every result it ever got.
			fresh(true);
			apiAd(adSpace);
			assertEquals(adSpace, Arrays.asList("fail"), core.got);
		}
	}

	@Test
	public void eachTimeoutReportsOneFailureOnly() throws Exception {
		// layouts not yet shown: the SDKs request nothing until their view is in a window
		Object[][] cases = {
				{ "aduu", "{\"appid\":\"app1\",\"appsecret\":\"sec1\"}" },
				{ "adchina", "12345" },
				{ "weiqian", String.format(WQ_KEY, "p1") } };
		for (Object[] c : cases) {
			// Not shown, so no SDK request goes out and only the timeout can end the attempt.
			fresh(false);
			String key = (String) c[1];
			AdsMogoAdapter adapter = c[0].equals("aduu") ? new AdAduuAdapter(layout, ration(key))
					: c[0].equals("adchina") ? new AdChinaAdapter(layout, ration(key)) : new WeiQianAdapter(layout, ration(key));
			drive(adapter);
			// Idling TIMEOUT_MILLIS - 1000 and then 2000 more puts the clock at TIMEOUT_MILLIS +
			// 1000: nothing before the limit, exactly one fail after it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdsMogoAdapter.TIMEOUT_MILLIS - 1000));
			assertEquals(c[0].toString(), Collections.emptyList(), core.got);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(c[0].toString(), Arrays.asList("fail"), core.got);
			// the ad arrives late, once shown: no second result
			activity.setContentView(layout);
			// The adapter already added its ad view as the layout's first child during handle(),
			// though it was not in a window then.
			ViewGroup adView = (ViewGroup) layout.getChildAt(0);
			// Only Aduu fills its view with a child asynchronously; waiting for that child proves
			// the late ad really arrived before checking for a second result.
			if (c[0].equals("aduu")) waitFor(() -> adView.getChildCount() == 1);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(c[0].toString(), Arrays.asList("fail"), core.got);
		}
	}

	@Test
	public void badRationKeysFail() throws Exception {
		// An Aduu key that is not JSON, an empty AdChina key and a plain-string WeiQian API key
		// each report fail.
		assertEquals(Arrays.asList("fail"), result(new AdAduuAdapter(layout, ration("app1"))));
		fresh(true);
		assertEquals(Arrays.asList("fail"), result(new AdChinaAdapter(layout, ration(""))));
		fresh(true);
		assertEquals(Arrays.asList("fail"), result(new WeiQianAPIAdapter(layout, ration("wq1"))));
		// The WeiQian SDK adapter parses its key in the constructor, so a non-JSON key throws
		// JSONException there and handle() is never reached.
		assertThrows(JSONException.class, () -> new WeiQianAdapter(layout, ration("wq1")));
	}

	@Test
	public void refusedRequestsFailOnce() throws Exception {
		// With fill off the ad servers refuse; each adapter must turn that refusal into a single
		// fail.
		AdServer.fill = false;
		assertEquals(Arrays.asList("fail"), result(new AdAduuAdapter(layout, ration("{\"appid\":\"app1\",\"appsecret\":\"sec1\"}"))));
		fresh(true);
		assertEquals(Arrays.asList("fail"), result(new AdChinaAdapter(layout, ration("space-1"))));
		fresh(true);
		assertEquals(Arrays.asList("fail"), result(new WeiQianAdapter(layout, ration("{\"AppID\":\"\",\"PublisherID\":\"p1\"}"))));
		// the WeiQian SDK serves banners only
		fresh(true);
		// Type 128 is not a banner, so the WeiQian SDK adapter fails at once.
		layout.configCenter.adType = 128;
		assertEquals(Arrays.asList("fail"), result(new WeiQianAdapter(layout, ration(String.format(WQ_KEY, "p1")))));
		// Letting a full timeout pass afterwards shows that the timeout adds no second fail.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdsMogoAdapter.TIMEOUT_MILLIS));
		assertEquals(Arrays.asList("fail"), core.got);
	}

	@Test
	public void adChinaFullScreenAddsNoBanner() throws Exception {
		// For type 128 AdChina reports success with a null view and adds nothing to the layout; a
		// refused space fails and also adds nothing.
		layout.configCenter.adType = 128;
		assertEquals(Arrays.asList("ok 21"), result(new AdChinaAdapter(layout, ration("12345"))));
		assertNull(core.view);
		assertEquals(0, layout.getChildCount());
		fresh(true);
		layout.configCenter.adType = 128;
		assertEquals(Arrays.asList("fail"), result(new AdChinaAdapter(layout, ration("space-1"))));
		assertEquals(0, layout.getChildCount());
	}
}
