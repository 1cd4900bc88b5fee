/*
 * Stand-in file host (files.example) for the download manager and the update service: book files
 * made by code - plain text in GBK or UTF-8, or a zip holding a GBK text - and an update APK
 * (a zip archive). Book files honour "Range: bytes=N-" (206) so paused downloads resume, and are
 * sent in throttled chunks so a test can pause one midway. Not part of the app.
 *
 *   /books/<name>-gbk.txt, /books/<name>-utf8.txt, /books/<name>.zip   ?kb=size (default 1024)
 *   /apps/<name>.apk
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileServer implements HttpHandler {

	private static final String LINE = "第%d段：山高水长，书中自有黄金屋，书中自有颜如玉。少年读书，如隙中窥月；中年读书，如庭中望月。\n";

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> params = StubServer.params(ex);
		int kb = params.containsKey("kb") ? Integer.parseInt(params.get("kb")) : 1024;
		byte[] body;
		if (path.startsWith("/books/") && name.endsWith("-gbk.txt")) {
			body = text(name, kb, Charset.forName("GBK"));
		} else if (path.startsWith("/books/") && name.endsWith("-utf8.txt")) {
			body = text(name, kb, StandardCharsets.UTF_8);
		} else if (path.startsWith("/books/") && name.endsWith(".zip")) {
			body = zip(name.replace(".zip", ".txt"), text(name, kb, Charset.forName("GBK")));
		} else if (path.startsWith("/apps/") && name.endsWith(".apk")) {
			body = zip("AndroidManifest.xml", ("update of " + name).getBytes(StandardCharsets.UTF_8));
		} else {
			StubServer.send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
			return;
		}
		sendRange(ex, body);
	}

	/** Numbered lines of Chinese text, about kb kilobytes, in the given charset. */
	static byte[] text(String name, int kb, Charset charset) {
		StringBuilder text = new StringBuilder(name).append('\n');
		for (int i = 1; text.length() * 2 < kb * 1024; i++) {
			text.append(String.format(LINE, i));
		}
		return text.toString().getBytes(charset);
	}

	static byte[] zip(String entry, byte[] content) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry(entry));
		zip.write(content);
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}

	/** The body from the requested start (206) or whole (200), 4 KB every 10 ms. */
	private static void sendRange(HttpExchange ex, byte[] body) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		int start = 0;
		int status = 200;
		if (range != null && range.startsWith("bytes=")) {
			start = Integer.parseInt(range.substring(6, range.indexOf('-')));
			if (start >= body.length) {
				StubServer.send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (body.length - 1) + "/" + body.length);
		}
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(status, body.length - start);
		OutputStream out = ex.getResponseBody();
		try {
			for (int i = start; i < body.length; i += 4096) {
				out.write(body, i, Math.min(4096, body.length - i));
				out.flush();
				Thread.sleep(10);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			// the client stopped reading (a paused download)
		} finally {
			out.close();
		}
	}
}
