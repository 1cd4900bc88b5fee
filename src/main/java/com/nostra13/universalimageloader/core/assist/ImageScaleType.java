/*
 * Image scaling modes; POWER_OF_2 and EXACT are marked deprecated.
 */
package com.nostra13.universalimageloader.core.assist;

public enum ImageScaleType
{
  @Deprecated POWER_OF_2, 
  IN_SAMPLE_POWER_OF_2, 

  @Deprecated EXACT, 
  IN_SAMPLE_INT, 

  EXACTLY, 
  EXACTLY_STRETCHED;
}
