/*
 * Turns an image URI into the file name used for its cached copy.
 */
package com.nostra13.universalimageloader.cache.disc.naming;

public abstract interface FileNameGenerator
{
  public abstract String generate(String imageUri);
}
