/*
 * Names a file by the URI's decimal String.hashCode, which may be negative, e.g. "-123".
 */
package com.nostra13.universalimageloader.cache.disc.naming;

public class HashCodeFileNameGenerator
  implements FileNameGenerator
{
  @Override
  public String generate(String imageUri)
  {
    return String.valueOf(imageUri.hashCode());
  }
}
