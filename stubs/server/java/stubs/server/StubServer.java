/*
 * Stand-in server: one local HTTP server on 127.0.0.1 for every remote host the app names (the
 * book market, the ad server, the WeiQian server API). It is reached through the JVM's proxy
 * settings (http.proxyHost/http.proxyPort), so the code's URLs stay as written; each request is
 * handed to the part registered for its Host header. Not part of the app: tests and the start
 * command run it.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

	/** Host name (without port) to the part that answers it. */
	public static final Map<String, HttpHandler> HOSTS = new HashMap<String, HttpHandler>();

	private static HttpServer server;

	static {
		HOSTS.put("api.books.example", new MarketServer());
		HOSTS.put("s2s.adwaken.cn", new WeiQianServer());
		HOSTS.put("mgr.adserver.example", new AdServer());
		HOSTS.put("wall.adserver.example", HOSTS.get("mgr.adserver.example"));
		HOSTS.put("files.example", new FileServer());
	}

	/** Starts the server once and points the JVM's http proxy at it; returns its port. */
	public static synchronized int start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					String host = ex.getRequestHeaders().getFirst("Host");
					if (host == null) host = "";
					int colon = host.indexOf(':');
					if (colon >= 0) host = host.substring(0, colon);
					HttpHandler part = HOSTS.get(host.toLowerCase());
					try {
						if (part == null) {
							send(ex, 404, "text/plain", "no such host".getBytes(StandardCharsets.UTF_8));
						} else {
							part.handle(ex);
						}
					} catch (RuntimeException e) {
						send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
					} finally {
						ex.close();
					}
				}
			});
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return port;
	}

	public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (type != null) ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	public static void sendJson(HttpExchange ex, String json) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	/** The query string and, for a form POST, the body's fields, decoded. */
	public static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), map);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if ("POST".equals(ex.getRequestMethod()) && (type == null || type.contains("form"))) {
			parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), map);
		}
		return map;
	}

	private static void parse(String query, Map<String, String> map) {
		if (query == null || query.length() == 0) return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	/** A file under stubs/server/data (on the test class path). */
	public static byte[] data(String name) throws IOException {
		InputStream in = StubServer.class.getResourceAsStream("/" + name);
		if (in == null) throw new IOException("no data file " + name);
		return readAll(in);
	}
}
