/*
 * Stand-in for the umeng social share SDK's com.umeng.socialize.media.UMImage (not served by a
 * public registry): an image attached to a share.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
	private final Bitmap bitmap;

	public UMImage(Context context, Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
