/*
 * Stand-in for the WeiQian server API (host s2s.adwaken.cn), which is not here. getad answers one
 * ad for the query's ad space ("as"): the ad space text, image or html gets an ad of that type, any
 * other an empty ads list. Each ad carries its click URL and its view and click beacons, which this
 * server records when they are reported.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeiQianServer implements HttpHandler {

	static final String BASE = "http://s2s.adwaken.cn:8090/wqs2s/";

	/** The queries of the getad requests and of the beacons received, in order. */
	public static final List<Map<String, String>> requests = new CopyOnWriteArrayList<Map<String, String>>();
	public static final List<Map<String, String>> beacons = new CopyOnWriteArrayList<Map<String, String>>();

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = StubServer.params(ex);
		if (path.endsWith("/beacon")) {
			beacons.add(q);
			StubServer.send(ex, 200, "text/plain", new byte[0]);
		} else if (path.endsWith("/getad")) {
			requests.add(q);
			StubServer.sendJson(ex, "{\"ads\":[" + ad(q.get("as")) + "]}");
		} else {
			StubServer.send(ex, 404, "text/plain", new byte[0]);
		}
	}

	private static String ad(String as) {
		String fields;
		if ("text".equals(as)) {
			fields = "\"type\":\"text\",\"headline\":\"Books of the week\",\"body\":\"New this week\",\"url\":\"" + BASE + "icon.png\"";
		} else if ("image".equals(as)) {
			fields = "\"type\":\"image\",\"url\":\"" + BASE + "banner.png\"";
		} else if ("html".equals(as)) {
			fields = "\"type\":\"html\",\"url\":\"" + BASE + "page.html\"";
		} else {
			return "";
		}
		String beacon = BASE + "beacon?as=" + as + "&t=";
		return "{" + fields + ",\"clickUrl\":\"" + BASE + "landing?as=" + as + "\",\"beacons\":[{\"type\":\"view\",\"url\":\""
				+ beacon + "view\"},{\"type\":\"click\",\"url\":\"" + beacon + "click\"}]}";
	}
}
