/*
 * Stand-in for the ad SDK's ad server (mgr.adserver.example) and its ad wall site
 * (wall.adserver.example): device registration, ad requests (banner, text and popup styles in
 * turn, interstitial and show-ad spots), shown/event/wall-event reports, the user's online score,
 * online parameters and the SDK's init reply, in the JSON the SDK parses; plus the ads' images (a
 * PNG each, a two-frame GIF for the popup), landing pages, the wall page and an advertised APK
 * (built once with aapt; any other APK is gone). Not part of the app: tests and the start command
 * run it.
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

import java.awt.image.IndexColorModel;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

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
		if (path.startsWith("/apk/")) {
			// an APK the server no longer has: an error with no body
			StubServer.send(ex, 404, null, new byte[0]);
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
		} else if (call.equals("param/set")) {
			params.put(p.get("key"), p.get("value"));
			json(ex, "{\"c\":\"0\"}");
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

	/**
	 * Banners come in turn as style 1 banner (opens a page), 2 text (an APK), 3 popup (the wall); an
	 * interstitial carries a page for the SDK to preload.
	 */
	private String ad(int range) {
		int n = ++served;
		int style = range == 1 ? 1 + n % 3 : 1;
		String open = style == 1 ? "web:" + ADS + "/page/" + n + ".html" : style == 2 ? "dow:" + APK_URL
				: "wal:http://wall.adserver.example/appwall/list.do";
		String picture = ADS + "/img/p" + n + (style == 3 ? ".gif" : ".png");
		return "{\"c\":\"0\",\"rsd\":\"rsd" + n + "\",\"st\":\"" + style + "\",\"id\":\"ad" + n + "\",\"o\":\"" + open
				+ "\",\"t\":\"Ad number " + n + "<p>Tap to see more\",\"i\":\"" + ADS + "/img/i" + n + ".png\",\"r\":\"" + ADS
				+ "/img/r" + n + ".png\",\"bp\":\"" + ADS + "/img/bp" + n + ".png\",\"p\":\"" + picture
				+ "\",\"stc\":\"1\",\"smode\":\"1\",\"ow\":\"300\"" + (range == 4 ? ",\"url\":\"" + ADS + "/page/" + n + ".html\"" : "") + "}";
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
	 * A 64x64 GIF of two frames: red and white checks for 0.2 s (interlaced), then blue and white
	 * stripes for 0.5 s.
	 */
	public static byte[] gif() throws IOException {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageOutputStream stream = ImageIO.createImageOutputStream(out);
		writer.setOutput(stream);
		writer.prepareWriteSequence(null);
		for (int frame = 1; frame <= 2; frame++) {
			int color = frame == 1 ? 0xff0000 : 0x0000ff;
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_BYTE_INDEXED,
					new IndexColorModel(1, 2, new byte[] { (byte) 255, (byte) (color >> 16) },
							new byte[] { (byte) 255, (byte) (color >> 8) }, new byte[] { (byte) 255, (byte) color }));
			for (int y = 0; y < 64; y++)
				for (int x = 0; x < 64; x++)
					if (frame == 1 ? ((x / 4 + y / 4) % 2 == 0) : (y % 8 < 4)) img.setRGB(x, y, 0xff000000 | color);
			IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(img), null);
			String format = meta.getNativeMetadataFormatName();
			IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
			IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
			control.setAttribute("disposalMethod", "none");
			control.setAttribute("userInputFlag", "FALSE");
			control.setAttribute("transparentColorFlag", "FALSE");
			control.setAttribute("delayTime", frame == 1 ? "20" : "50");
			control.setAttribute("transparentColorIndex", "0");
			root.appendChild(control);
			IIOMetadataNode descriptor = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
			descriptor.setAttribute("interlaceFlag", frame == 1 ? "TRUE" : "FALSE");
			meta.setFromTree(format, root);
			writer.writeToSequence(new IIOImage(img, null, meta), null);
		}
		writer.endWriteSequence();
		stream.close();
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
