/*
 * Builds a URL-encoded form from the list, writes it as the POST body and reads the whole reply as
 * UTF-8; the connection is disconnected whether the call returns or throws.
 */
package cn.ralrinor.android.ad;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * POSTs a parameter list as a form to the ad server and returns the reply's text ("" for none).
 * A failed connection or an error status throws.
 */
class HttpClient {

	/**
	 * Each element must be a NameValuePair, or the cast throws; a null list sends an empty body.
	 */
	static String post(String url, ArrayList params) throws Exception {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Object o : params) {
				NameValuePair pair = (NameValuePair) o;
				if (form.length() > 0) form.append('&');
				// A null value is sent as an empty one, e.g. name=.
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Connect and read each give up after 20 seconds.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any status but 200, other 2xx codes included, throws.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) body.write(buf, 0, n);
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
