/*
 * Stand-in for the ad SDK's ad server (mgr.adserver.example) and its ad wall site
 * (wall.adserver.example): device registration, ad requests (banner, text and popup styles in
 * turn, interstitial and show-ad spots), shown/event/wall-event reports, the user's online score,
 * online parameters and the SDK's init reply, in the JSON the SDK parses; plus the ads' images (a
 * PNG each, a two-frame GIF for the popup), landing pages, the wall page and an advertised APK
 * (built once with aapt). Not part of the app: tests and the start command run it.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class AdServer implements HttpHandler {

	public static final String ADS = "http://mgr.adserver.example";
	public static final String APK_URL = ADS + "/apk/adapp.apk";
	public static final String APK_PACKAGE = "com.example.adapp";

	/** Whether the server has ads to give; with none, a request gets an empty reply. */
	public static volatile boolean fill = true;
	/** Every report and call received, as "path q-or-key". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	private final Map<String, String> devices = new HashMap<String, String>();
	private final Map<String, Long> scores = new HashMap<String, Long>();
	private final Map<String, String> params = new HashMap<String, String>();
	private int served = 0;
	private static byte[] apk;

	public AdServer() {
		params.put("welcome", "Hello from the ad server");
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host");
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = StubServer.params(ex);
		if (host.startsWith("wall.")) {
			calls.add("wall " + p.get("pid"));
			html(ex, "<html><body><h3>App wall</h3><p>AdApp: 10 points"
					+ "<a href=\"javascript:AduuJS.downloadAndInstall('ext1','w1','rsdw1','" + APK_URL + "','10','1')\">Install</a></p></body></html>");
			return;
		}
		if (path.startsWith("/img/")) {
			String name = path.substring(5);
			if (name.endsWith(".gif")) {
				StubServer.send(ex, 200, "image/gif", gif());
			} else {
				StubServer.send(ex, 200, "image/png", png(name.hashCode() | 0xff000000));
			}
			return;
		}
		if (path.startsWith("/page/")) {
			html(ex, "<html><body><h3>Ad page " + path.substring(6) + "</h3></body></html>");
			return;
		}
		if (path.equals("/apk/adapp.apk")) {
			StubServer.send(ex, 200, "application/vnd.android.package-archive", apk());
			return;
		}
		String call = path.replace("/adif/m/v2/", "");
		String q = p.get("q");
		calls.add(call + " " + (q != null ? q : p.get("key") != null ? p.get("key") : p.get("u")));
		if (call.equals("reg")) {
			String uuid = UUID.randomUUID().toString().replace("-", "");
			devices.put(uuid, p.get("p"));
			json(ex, "{\"c\":\"0\",\"uuid\":\"" + uuid + "\"}");
		} else if (call.equals("req")) {
			int range = range(q);
			if (!fill || range < 0) {
				StubServer.send(ex, 200, "text/plain", new byte[0]);
			} else {
				json(ex, ad(range));
			}
		} else if (call.equals("shw") || call.equals("evt") || call.equals("wallevt")) {
			json(ex, "{\"c\":\"0\"}");
		} else if (call.startsWith("s/")) {
			String user = p.get("u");
			long score = scores.containsKey(user) ? scores.get(user) : 100;
			long cent = p.containsKey("cent") ? Long.parseLong(p.get("cent")) : 0;
			score += call.equals("s/add") ? cent : call.equals("s/sub") ? -cent : 0;
			scores.put(user, score);
			json(ex, "{\"c\":\"0\",\"score\":\"" + score + "\"}");
		} else if (call.equals("param/get")) {
			String value = params.get(p.get("key"));
			json(ex, value == null ? "{\"c\":\"1\"}" : "{\"c\":\"0\",\"value\":\"" + value + "\"}");
		} else if (call.equals("init")) {
			json(ex, "{\"c\":\"0\",\"openTime\":\"0\",\"needUpdate\":\"1\",\"serverVer\":\"2\",\"downUrl\":\""
					+ APK_URL + "\",\"updateWord\":\"A new version is ready\"}");
		} else {
			StubServer.send(ex, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * The spot a request is for (1 banner, 2 show-ad, 4 interstitial): the digit after the
	 * 13-digit time, which follows the registered uuid, the digest and the app id; -1 for a device
	 * that never registered.
	 */
	private int range(String q) {
		if (q == null || q.length() < 68 || !devices.containsKey(q.substring(4, 36))) return -1;
		long now = System.currentTimeMillis();
		for (int i = 68; i + 14 <= q.length(); i++) {
			try {
				long t = Long.parseLong(q.substring(i, i + 13));
				if (Math.abs(t - now) < 86400000L) return q.charAt(i + 13) - '0';
			} catch (NumberFormatException e) {
			}
		}
		return -1;
	}

	/** Banners come in turn as style 1 banner (opens a page), 2 text (an APK), 3 popup (the wall). */
	private String ad(int range) {
		int n = ++served;
		int style = range == 1 ? 1 + n % 3 : 1;
		String open = style == 1 ? "web:" + ADS + "/page/" + n + ".html" : style == 2 ? "dow:" + APK_URL
				: "wal:http://wall.adserver.example/appwall/list.do";
		String picture = ADS + "/img/p" + n + (style == 3 ? ".gif" : ".png");
		return "{\"c\":\"0\",\"rsd\":\"rsd" + n + "\",\"st\":\"" + style + "\",\"id\":\"ad" + n + "\",\"o\":\"" + open
				+ "\",\"t\":\"Ad number " + n + "<p>Tap to see more\",\"i\":\"" + ADS + "/img/i" + n + ".png\",\"r\":\"" + ADS
				+ "/img/r" + n + ".png\",\"bp\":\"" + ADS + "/img/bp" + n + ".png\",\"p\":\"" + picture
				+ "\",\"stc\":\"#FFFFFFFF\",\"smode\":\"1\",\"ow\":\"300\"}";
	}

	private static void json(HttpExchange ex, String body) throws IOException {
		StubServer.sendJson(ex, body);
	}

	private static void html(HttpExchange ex, String body) throws IOException {
		StubServer.send(ex, 200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] png(int argb) throws IOException {
		BufferedImage img = new BufferedImage(40, 40, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < 40; y++)
			for (int x = 0; x < 40; x++) img.setRGB(x, y, argb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/**
	 * A 4x4 GIF of two frames, red for 0.2 s then blue for 0.5 s, its LZW data written with 9-bit
	 * codes and a clear code before the table would grow past them.
	 */
	public static byte[] gif() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes("GIF89a".getBytes(StandardCharsets.US_ASCII));
		out.writeBytes(new byte[] { 4, 0, 4, 0, (byte) 0xf7, 0, 0 });
		for (int i = 0; i < 256; i++) {
			out.writeBytes(i == 1 ? new byte[] { (byte) 255, 0, 0 } : i == 2 ? new byte[] { 0, 0, (byte) 255 } : new byte[3]);
		}
		for (int frame = 1; frame <= 2; frame++) {
			int delay = frame == 1 ? 20 : 50;
			out.writeBytes(new byte[] { 0x21, (byte) 0xf9, 4, 0, (byte) delay, 0, 0, 0 });
			out.writeBytes(new byte[] { 0x2c, 0, 0, 0, 0, 4, 0, 4, 0, 0, 8 });
			int[] codes = new int[18];
			codes[0] = 256;
			for (int i = 0; i < 16; i++) codes[1 + i] = frame;
			codes[17] = 257;
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			int acc = 0, bits = 0;
			for (int code : codes) {
				acc |= code << bits;
				bits += 9;
				while (bits >= 8) {
					packed.write(acc & 0xff);
					acc >>>= 8;
					bits -= 8;
				}
			}
			if (bits > 0) packed.write(acc & 0xff);
			out.write(packed.size());
			out.writeBytes(packed.toByteArray());
			out.write(0);
		}
		out.write(0x3b);
		return out.toByteArray();
	}

	/** An installable APK of package com.example.adapp (a manifest with one launcher activity). */
	public static synchronized byte[] apk() throws IOException {
		if (apk == null) {
			File dir = Files.createTempDirectory("adapp").toFile();
			File manifest = new File(dir, "AndroidManifest.xml");
			Files.writeString(manifest.toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
					+ " package=\"" + APK_PACKAGE + "\" android:versionCode=\"1\" android:versionName=\"1.0\">"
					+ "<application android:label=\"AdApp\"><activity android:name=\".Main\"><intent-filter>"
					+ "<action android:name=\"android.intent.action.MAIN\"/><category android:name=\"android.intent.category.LAUNCHER\"/>"
					+ "</intent-filter></activity></application></manifest>");
			File out = new File(dir, "adapp.apk");
			try {
				Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
						"/usr/share/android-framework-res/framework-res.apk", "-F", out.getPath()).inheritIO().start();
				if (aapt.waitFor() != 0) throw new IOException("aapt failed");
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			apk = Files.readAllBytes(out.toPath());
		}
		return apk;
	}
}
