/*
 * Soft reference to one cached bitmap, registered with BitmapCache's reference queue and holding
 * its owner and the file name it was stored under.
 */
package cn.ralrinor.android.ad;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

class CacheEntry  extends SoftReference {
	private  String key = "";
	final BitmapCache owner;
	public CacheEntry(BitmapCache owner, Bitmap bitmap,
			ReferenceQueue referenceQueue,String filename) {
		super(bitmap, referenceQueue);
		this.owner = owner;
		key = filename;
	}
}
