/*
 * Disk cache contract: put stores a File for an image URI, get looks it up.
 */
package com.nostra13.universalimageloader.cache.disc;

import java.io.File;

public interface DiscCacheAware
{
  public abstract void clear();
  
  public abstract File get(String imageUri);
  
  public abstract void put(String imageUri, File file);
}
