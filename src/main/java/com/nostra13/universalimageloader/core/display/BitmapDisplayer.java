/*
 * Takes a bitmap and its target ImageView and returns a Bitmap.
 */
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

public abstract interface BitmapDisplayer
{
  public abstract Bitmap display(Bitmap bitmap, ImageView imageView);
}
