/*
 * Loads cover pictures by URL into ImageViews. displayImage shows a cached bitmap at once, or else
 * the type's default picture. A two-thread pool then fetches the picture with directImage and
 * posts it back to the main thread. The cache and the pool are static, so every ImageManager
 * shares them.
 */
package com.mirotro.framework.file.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures (covers) over HTTP, off the UI thread, into ImageViews; keeps the loaded ones in
 * memory.
 */
public class ImageManager {
	/**
	 * Synchronized because the loader threads write it while the UI thread reads it.
	 */
	private static final Map<String, Bitmap> cache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	private static final ExecutorService loader = Executors.newFixedThreadPool(2);

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ImageConfig.EnumImageType type;

	public ImageManager(ImageConfig.EnumImageType type) {
		this.type = type;
	}

	/**
	 * Shows the picture at url in imageView: the default picture of the type until it is loaded,
	 * and if it cannot be.
	 */
	public void displayImage(final String url, final ImageView imageView) {
		Bitmap cached = url == null ? null : cache.get(url);
		// The tag records the URL the view wants last, including null, so a late load for an
		// earlier URL is dropped.
		imageView.setTag(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(type.defaultImage);
		// With no URL, the default picture stays and nothing is fetched.
		if (url == null) {
			return;
		}
		loader.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = directImage(url);
				// A failed load leaves the default picture in place.
				if (bitmap != null) {
					handler.post(new Runnable() {
						public void run() {
							// The view may have been bound to another picture meanwhile.
							if (url.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			}
		});
	}

	/** The picture at url, loaded on the calling thread; null if it cannot be loaded. */
	public Bitmap directImage(String url) {
		if (url == null) {
			return null;
		}
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status but 200, an IOException, or data BitmapFactory cannot decode gives null;
			// only non-null bitmaps enter the cache, so a failed URL is fetched again next time.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (bitmap != null) {
			cache.put(url, bitmap);
		}
		return bitmap;
	}
}
