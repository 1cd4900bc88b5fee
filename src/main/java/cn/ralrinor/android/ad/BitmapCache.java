/*
 * Process-wide map from file name to softly referenced bitmaps, so the garbage collector may drop
 * a decoded image under memory pressure while its key stays in the map.
 */
package cn.ralrinor.android.ad;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.lang.ref.ReferenceQueue;
import java.util.Hashtable;

public class BitmapCache implements Serializable {
	private static BitmapCache instance = null;
	private final Hashtable cacheMap = new Hashtable();
	private final ReferenceQueue referenceQueue = new ReferenceQueue();

	private BitmapCache() {
	}

	public static BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	/**
	 * A later put with the same name replaces the earlier entry.
	 */
	public void putBitmap(Bitmap bitmap, String filename) {
		try {
			CacheEntry cacheEntry = new CacheEntry(this,bitmap,referenceQueue,filename);
			cacheMap.put(filename, cacheEntry);
		} catch (Exception e) {
			
		}
	}

	public void removeBitmap(String filename) {
		try {
			cacheMap.remove(filename);
		} catch (Exception e) {
			
		}
	}

	/**
	 * A key whose bitmap was reclaimed still passes containsKey, so this returns null both for a
	 * missing key and for a collected bitmap.
	 */
	public Bitmap getBitmap(String filename) {
		if (cacheMap.containsKey(filename)) {
			return (Bitmap) ((CacheEntry) cacheMap.get(filename)).get();
		} else {
			return null;
		}
	}
}
