/*
 * Talks to the book market. get builds the request URL from an action and name-value pairs,
 * fetches it, and returns the body as UTF-8 text. getBookList parses that body as a JSON array of
 * books through parseBook. Every encoding, network, status or JSON failure leaves as
 * HttpException.
 */
package com.mirotro.framework.network.manager;

import com.mirotro.framework.data.model.DBook;
import com.mirotro.framework.network.HttpException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The book market API: HTTP GET of an action with its query, answered in JSON. The managers of
 * this package ask it for their lists.
 */
public class NBaseManager {
	public static final String API_URL = "http://api.books.example/";

	/**
	 * The body of API_URL + action, with params as name, value, name, value ... in its query; a
	 * null value is left out.
	 */
	protected String get(String action, Object... params) throws HttpException {
		StringBuilder url = new StringBuilder(API_URL).append(action);
		try {
			// Walks the pairs; a trailing name with no value is ignored, because i + 1 must stay
			// in range.
			for (int i = 0; i + 1 < params.length; i += 2) {
				if (params[i + 1] == null) {
					continue;
				}
				// The first pair gets ? and later ones get &: get("album", "albumid", 3, "page",
				// 1) ends in album?albumid=3&page=1. Values are UTF-8 encoded, names are not.
				url.append(url.indexOf("?") < 0 ? '?' : '&').append(params[i]).append('=')
						.append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new HttpException(e);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			int status = conn.getResponseCode();
			// Only 200 counts; the message carries the status and the full URL.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new HttpException("HTTP " + status + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// The whole body is collected before decoding, so a multi-byte character split across
			// two chunks still decodes.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new HttpException(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** A page of books: the JSON array that the action answers. */
	protected List<DBook> getBookList(String action, Object... params) throws HttpException {
		try {
			JSONArray array = new JSONArray(get(action, params));
			List<DBook> books = new ArrayList<DBook>();
			for (int i = 0; i < array.length(); i++) {
				// Each element must be an object; anything else raises JSONException, which
				// becomes HttpException.
				books.add(parseBook(array.getJSONObject(i)));
			}
			return books;
		} catch (JSONException e) {
			throw new HttpException(e);
		}
	}

	public static DBook parseBook(JSONObject json) {
		DBook book = new DBook();
		// Missing keys leave 0 for bookid and null for the strings; tags and urls keep their
		// arrays as JSON text for DBook.
		book.bookid = json.optInt("bookid");
		book.name = json.optString("name", null);
		book.author = json.optString("author", null);
		book.image = json.optString("image", null);
		book.intro = json.optString("intro", null);
		JSONArray tags = json.optJSONArray("tags");
		book.tags = tags == null ? null : tags.toString();
		JSONArray urls = json.optJSONArray("urls");
		book.urls = urls == null ? null : urls.toString();
		return book;
	}
}
