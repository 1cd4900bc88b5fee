/*
 * Robolectric tests for the web page screen and for UpdateService, run against the stub server
 * started once for the class. The web test drives the WebView client callbacks and the toolbar
 * buttons by hand and checks ShadowWebView's recorded URL and call counters. The update tests
 * start the service and use waitFor to poll, while running the main looper, until it either starts
 * the installer with the downloaded APK or reports a failure through a toast and a notification.
 */
package com.evreno.wanjuan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.mirotro.framework.service.UpdateService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

import stubs.server.StubServer;

/** Jobs 10 (web page screen) and 11 (app update), and the failed update download. */
@RunWith(RobolectricTestRunner.class)
public class WebAndUpdateTest {

	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	/**
	 * Each of at most 200 rounds runs the main looper before checking, so results posted from
	 * background threads are delivered first. About ten seconds without success fails the test
	 * through the assertion.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		boolean ok = false;
		for (int i = 0; i < 200 && !ok; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			ok = done.getAsBoolean();
			Thread.sleep(ok ? 0 : 50);
		}
		assertTrue(ok);
	}

	@Test
	public void webScreenLoadsUrlHomeShelfAndExits() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
		intent.putExtra("url", "http://reader.example/#/book/1");
		ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup();
		WebActivity activity = controller.get();
		WebView webView = activity.findViewById(R.id.webview);
		ShadowWebView web = shadowOf(webView);
		// The URL from the "url" extra is loaded when the screen is created.
		assertEquals("http://reader.example/#/book/1", web.getLastLoadedUrl());

		// the page's loading dialog shows while a page loads
		web.getWebViewClient().onPageStarted(webView, "http://reader.example", null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		web.getWebViewClient().onPageFinished(webView, "http://reader.example");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		activity.findViewById(R.id.bar_shelf_button).performClick();
		// The shelf button loads the same site with its #/shelf route rather than navigating
		// inside the current page.
		assertEquals("http://reader.example/#/shelf", web.getLastLoadedUrl());
		activity.findViewById(R.id.home).performClick();
		assertEquals("http://reader.example", web.getLastLoadedUrl());
		// A visit to the home page is expected to clear the history, so Back from there leaves the
		// screen.
		web.getWebViewClient().doUpdateVisitedHistory(webView, "http://reader.example", false);
		assertTrue(web.wasClearHistoryCalled());
		// the pages the view went through
		web.pushEntryToHistory("http://reader.example");
		web.pushEntryToHistory("http://reader.example/#/book/2");
		activity.findViewById(R.id.back).performClick();
		// The shadow counts goBack, goForward and reload calls without navigating, so each button
		// is expected to call its method exactly once.
		assertEquals(1, web.getGoBackInvocations());
		activity.findViewById(R.id.forward).performClick();
		assertEquals(1, web.getGoForwardInvocations());
		activity.findViewById(R.id.refresh).performClick();
		assertEquals(1, web.getReloadInvocations());
		activity.findViewById(R.id.bar_back_button).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void updateDownloadsTheApkAndOpensTheInstaller() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// no SD card: the APK goes to the app's own folder, where Android makes files owner-only
		File file = new File(app.getFilesDir(), "wanjuan.apk");
		file.createNewFile();
		// Setting POSIX permissions throws UnsupportedOperationException on a file system without
		// POSIX attributes, so this test needs one.
		Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rw-------"));
		Intent intent = new Intent(app, UpdateService.class);
		intent.putExtra("down_url", "http://files.example/apps/wanjuan-2.apk");
		// create() then startCommand(0, 1) delivers the intent with flags 0 and start id 1, as a
		// startService call would.
		UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
		final Intent[] installer = new Intent[1];
		// The array lets the lambda store the intent it takes off the queue, since
		// getNextStartedActivity removes what it returns.
		waitFor(() -> (installer[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		// Opening the data path as a ZIP with a manifest entry shows that a whole APK was written,
		// not an error page.
		ZipFile apk = new ZipFile(new File(installer[0].getData().getPath()));
		assertTrue(apk.getEntry("AndroidManifest.xml") != null);
		apk.close();
		// the installer, another app, can read it; the service stops
		assertEquals(file.getPath(), installer[0].getData().getPath());
		assertTrue(Files.getPosixFilePermissions(file.toPath()).contains(PosixFilePermission.OTHERS_READ));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void failedUpdateShowsToastAndNotification() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, UpdateService.class);
		// The download from this URL is expected to fail, which leads to the error path instead of
		// the installer.
		intent.putExtra("down_url", "http://files.example/apps/missing.bin");
		UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// The toast is only required to contain the not-found message, so extra text around it
		// still passes.
		assertTrue(ShadowToast.getTextOfLatestToast().contains(app.getString(R.string.sofeware_page_notfound_net)));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// get(0) throws if no notification was posted, so a missing notification fails the test
		// here.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(android.R.drawable.stat_sys_warning, n.icon);
		assertEquals(ShadowToast.getTextOfLatestToast(), n.tickerText);
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// a tap on the notification opens the app; the service stops
		assertTrue(app.getPackageManager().resolveActivity(shadowOf(n.contentIntent).getSavedIntent(), 0) != null);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
