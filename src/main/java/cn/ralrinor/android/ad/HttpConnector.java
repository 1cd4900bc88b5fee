/*
 * Creates an unconnected HttpURLConnection for the URL with 20-second connect and read timeouts;
 * the caller connects and reads it.
 */
package cn.ralrinor.android.ad;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the connection that BitmapLoader reads an image through.
 */
class HttpConnector {

	static HttpURLConnection openConnection(Context context, String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(20000);
		conn.setReadTimeout(20000);
		return conn;
	}
}
