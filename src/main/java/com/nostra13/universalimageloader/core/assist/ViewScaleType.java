package com.nostra13.universalimageloader.core.assist;

import android.widget.ImageView;

/**
 * How an image relates to its view: fit fully inside, or fill and crop.
 */
public enum ViewScaleType
{
  FIT_INSIDE, 

  CROP;

  // Scale types that keep the whole image inside the view map to FIT_INSIDE, the rest to CROP
  public static ViewScaleType fromImageView(ImageView imageView) { switch (imageView.getScaleType()) {
    case CENTER_INSIDE:
    case FIT_CENTER:
    case FIT_END:
    case FIT_START:
    case FIT_XY:
      return FIT_INSIDE;
    default:
      return CROP;
    }
  }
}
