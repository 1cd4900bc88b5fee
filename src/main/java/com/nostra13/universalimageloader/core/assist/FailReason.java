/*
 * Categories of failure passed to ImageLoadingListener.onLoadingFailed.
 */
package com.nostra13.universalimageloader.core.assist;

public enum FailReason
{
  IO_ERROR, 
  OUT_OF_MEMORY, 

  UNKNOWN;
}
