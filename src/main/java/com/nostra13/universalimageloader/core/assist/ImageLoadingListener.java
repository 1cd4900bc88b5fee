/*
 * Callbacks for an image load: its start, completion with the loaded bitmap, failure with a
 * FailReason, or cancellation.
 */
package com.nostra13.universalimageloader.core.assist;

import android.graphics.Bitmap;

public abstract interface ImageLoadingListener
{
  public abstract void onLoadingCancelled();
  
  public abstract void onLoadingComplete(Bitmap loadedImage);
  
  public abstract void onLoadingFailed(FailReason failReason);
  
  public abstract void onLoadingStarted();
}
