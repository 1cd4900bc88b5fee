/*
 * Lists the three banner sizes in dp; AdView converts them to pixels for layout and sends
 * sizeName, such as 468S60, with each request.
 */
package cn.ralrinor.android;

/**
 * Banner sizes in dp; the request names a size as width "S" height, e.g. 320S50.
 */
public enum AdViewSize {
	SIZE_320X50(320, 50), SIZE_468X60(468, 60), SIZE_728X90(728, 90);

	final int width;
	final int height;

	AdViewSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	String sizeName() {
		return width + "S" + height;
	}
}
