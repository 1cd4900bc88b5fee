/*
 * Stand-in for the book market API (host api.books.example), the book lists part: it answers the
 * app's NSearchManager, NCategoryManager, NAlbumManager, NHotAuthorManager and NTagManager from the
 * catalogue data file market.json, filtered and paged for real (1-based pages of "pageSize"
 * books, as a JSON array; a page past the end is []), and draws each book's cover as a small PNG.
 * A request the catalogue marks as failing ("failing": a parameter value, from a page on), an
 * unknown action, category or album, or a bad parameter gets an error status. The detail screen's
 * part (a book, its comments in pages, its guessed books) is in detail().
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class MarketServer implements HttpHandler {

	/** The catalogue: market.json. */
	public static JSONObject catalogue() throws IOException {
		try {
			return new JSONObject(new String(StubServer.data("market.json"), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = StubServer.params(ex);
		try {
			JSONObject cat = catalogue();
			if (path.startsWith("/cover/") && path.endsWith(".png")) {
				JSONObject book = find(cat.getJSONArray("books"), "bookid",
						path.substring(7, path.length() - 4));
				if (book == null) {
					StubServer.send(ex, 404, "text/plain", "no such book".getBytes(StandardCharsets.UTF_8));
				} else {
					StubServer.send(ex, 200, "image/png", cover(book.getString("color")));
				}
				return;
			}
			if (failing(cat, p)) {
				StubServer.send(ex, 500, "text/plain", "failing request".getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.equals("/book") || path.equals("/comments") || path.equals("/guess")) {
				detail(ex, cat, path.substring(1), p);
				return;
			}
			List<JSONObject> books = select(cat, path.substring(1), p);
			if (books == null) {
				StubServer.send(ex, 404, "text/plain", "unknown request".getBytes(StandardCharsets.UTF_8));
				return;
			}
			int size = cat.getInt("pageSize");
			int page = Integer.parseInt(p.get("page"));
			if (page < 1) throw new NumberFormatException("page " + page);
			JSONArray out = new JSONArray();
			for (int i = (page - 1) * size; i < Math.min(books.size(), page * size); i++) {
				out.put(entry(books.get(i)));
			}
			StubServer.sendJson(ex, out.toString());
		} catch (NumberFormatException | NullPointerException e) {
			StubServer.send(ex, 400, "text/plain", ("bad request " + e).getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** The books an action asks for, in catalogue order; null for an unknown action or id. */
	private static List<JSONObject> select(JSONObject cat, String action, Map<String, String> p)
			throws JSONException {
		JSONArray all = cat.getJSONArray("books");
		List<JSONObject> books = new ArrayList<JSONObject>();
		if (action.equals("search")) {
			String keyword = p.get("keyword").trim();
			for (int i = 0; i < all.length(); i++) {
				JSONObject b = all.getJSONObject(i);
				if (keyword.length() > 0 && (b.getString("name").contains(keyword)
						|| b.getString("author").contains(keyword))) books.add(b);
			}
		} else if (action.equals("category")) {
			JSONArray cats = cat.getJSONArray("categories");
			String cid = p.get("cid");
			if (find(cats, "cid", cid) == null) return null;
			for (int i = 0; i < all.length(); i++) {
				JSONObject b = all.getJSONObject(i);
				JSONObject own = find(cats, "cid", b.getString("cid"));
				// A top category holds the books of its sub-categories as well.
				if (own.getString("cid").equals(cid) || own.getString("parentid").equals(cid)) books.add(b);
			}
		} else if (action.equals("album")) {
			String albumid = p.get("albumid");
			if (find(cat.getJSONArray("albums"), "albumid", albumid) == null) return null;
			for (int i = 0; i < all.length(); i++) {
				JSONObject b = all.getJSONObject(i);
				if (holds(b.getJSONArray("albums"), albumid)) books.add(b);
			}
		} else if (action.equals("author")) {
			String name = p.get("name");
			for (int i = 0; i < all.length(); i++) {
				JSONObject b = all.getJSONObject(i);
				if (b.getString("author").equals(name)) books.add(b);
			}
		} else if (action.equals("tag")) {
			String tag = p.get("tag");
			for (int i = 0; i < all.length(); i++) {
				JSONObject b = all.getJSONObject(i);
				if (holds(b.getJSONArray("tags"), tag)) books.add(b);
			}
		} else {
			return null;
		}
		return books;
	}

	/**
	 * The detail screen's requests for one book: "book" its entry with download links to the file
	 * host (GBK text, UTF-8 text, zip), "comments" a 1-based page of its comments (comments.json),
	 * "guess" the other books that share a tag with it. An unknown book gets 404.
	 */
	private static void detail(HttpExchange ex, JSONObject cat, String action, Map<String, String> p)
			throws IOException, JSONException {
		JSONArray all = cat.getJSONArray("books");
		JSONObject book = find(all, "bookid", p.get("bookid"));
		if (book == null) {
			StubServer.send(ex, 404, "text/plain", "no such book".getBytes(StandardCharsets.UTF_8));
			return;
		}
		int id = book.getInt("bookid");
		JSONArray out = new JSONArray();
		if (action.equals("book")) {
			JSONObject o = entry(book);
			String[][] files = { { "TXT (GBK)", id + "-gbk.txt" }, { "TXT (UTF-8)", id + "-utf8.txt" }, { "ZIP", id + ".zip" } };
			JSONArray urls = new JSONArray();
			for (int i = 0; i < files.length; i++) {
				urls.put(new JSONObject().put("downid", id * 10 + i + 1).put("name", files[i][0])
						.put("url", "http://files.example/books/" + files[i][1]));
			}
			StubServer.sendJson(ex, o.put("urls", urls).toString());
			return;
		}
		if (action.equals("comments")) {
			JSONObject comments = new JSONObject(new String(StubServer.data("comments.json"), StandardCharsets.UTF_8));
			JSONArray list = comments.optJSONArray(String.valueOf(id));
			int size = cat.getInt("pageSize");
			int page = Integer.parseInt(p.get("page"));
			if (page < 1) throw new NumberFormatException("page " + page);
			for (int i = (page - 1) * size; list != null && i < Math.min(list.length(), page * size); i++) {
				out.put(list.getJSONObject(i));
			}
		} else {
			JSONArray tags = book.getJSONArray("tags");
			for (int i = 0; i < all.length(); i++) {
				JSONObject b = all.getJSONObject(i);
				boolean shares = false;
				for (int t = 0; t < tags.length(); t++) shares |= holds(b.getJSONArray("tags"), tags.getString(t));
				if (shares && b.getInt("bookid") != id) out.put(entry(b));
			}
		}
		StubServer.sendJson(ex, out.toString());
	}

	/** A book as the lists get it: the catalogue entry without its filing fields, with its cover. */
	private static JSONObject entry(JSONObject b) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("bookid", b.getInt("bookid"));
		o.put("name", b.getString("name"));
		o.put("author", b.getString("author"));
		o.put("intro", b.getString("intro"));
		o.put("tags", b.getJSONArray("tags"));
		o.put("image", "http://api.books.example/cover/" + b.getInt("bookid") + ".png");
		return o;
	}

	private static boolean failing(JSONObject cat, Map<String, String> p) throws JSONException {
		JSONArray failing = cat.getJSONArray("failing");
		for (int i = 0; i < failing.length(); i++) {
			JSONObject f = failing.getJSONObject(i);
			String page = p.get("page");
			if (f.getString("value").equals(p.get(f.getString("param")))
					&& (page == null || Integer.parseInt(page) >= f.optInt("from", 1))) return true;
		}
		return false;
	}

	public static JSONObject find(JSONArray list, String key, String value) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString(key).equals(value)) return list.getJSONObject(i);
		}
		return null;
	}

	private static boolean holds(JSONArray list, String value) throws JSONException {
		for (int i = 0; i < list.length(); i++) {
			if (list.getString(i).equals(value)) return true;
		}
		return false;
	}

	/** A 48x64 PNG cover: the book's colour with a light band where a title would be. */
	private static byte[] cover(String color) throws IOException {
		int rgb = Integer.parseInt(color.substring(1), 16);
		int w = 48, h = 64;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				boolean band = y >= 12 && y < 24 && x >= 6 && x < w - 6;
				int c = band ? 0xF5EFE3 : rgb;
				raw.write(c >> 16);
				raw.write(c >> 8 & 0xFF);
				raw.write(c & 0xFF);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream dz = new DeflaterOutputStream(z);
		dz.write(raw.toByteArray());
		dz.close();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(ihdr);
		d.writeInt(w);
		d.writeInt(h);
		d.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(png, "IHDR", ihdr.toByteArray());
		chunk(png, "IDAT", z.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
