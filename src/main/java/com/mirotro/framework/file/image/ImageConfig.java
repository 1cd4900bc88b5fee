/*
 * Ties each picture kind to the drawable shown until its picture arrives; both kinds use
 * defaultbook.
 */
package com.mirotro.framework.file.image;

import com.evreno.wanjuan.R;

/**
 * The kinds of pictures the app loads, each with the picture shown until it arrives.
 */
public class ImageConfig {
	public enum EnumImageType {
		Cover(R.drawable.defaultbook), Album(R.drawable.defaultbook);

		public final int defaultImage;

		EnumImageType(int defaultImage) {
			this.defaultImage = defaultImage;
		}
	}
}
