/*
 * Holds one ad's server fields as strings and reads its images from the shared BitmapCache
 * singleton by key. isValid decides whether the ad can be shown in its show mode, by checking the
 * fields and cached bitmaps that mode's view needs, and in mode "3" by extracting a zipped page.
 * Because every instance uses the same cache, a bitmap cached under a key for one ad is seen by
 * all of them. toString joins all fields as short key:value pairs separated by semicolons.
 */
package cn.ralrinor.android.model;

import android.content.Context;
import android.graphics.Bitmap;

import cn.ralrinor.android.ad.BitmapCache;
import cn.ralrinor.android.download.InterstitialManager;

public class AdInfo {
	private String rsd = null;
	private String adId = null;
	private String imageSrc = null;
	private String title = null;
	private String textDesc = null;
	private String openType = null;
	private String rightImageUrl = null;
	private String pictureUrl = null;
	private String bannerPic = null;
	private String backgroundImageUrl = null;
	private String style = null;
	private String styleColor = null;
	private String iconUrl = null;
	private String splashPosition = null;
	private String showMode = null;
	private String offerWidth = null;
	private String adUrl = null;
	
	/**
	 * The constructor takes the singleton instance here, so every AdInfo reads and writes the same
	 * cache.
	 */
	private BitmapCache bitmapCache = null;
	
	public AdInfo () {
		if (bitmapCache == null) {
			bitmapCache = BitmapCache.getInstance();
		}else{
			bitmapCache = BitmapCache.getInstance();
		}
	}

	public String getSplashPosition() {
		return splashPosition;
	}

	public void setSplashPosition(String splashPosition) {
		this.splashPosition = splashPosition;
	}
	 
	/**
	 * The key is the first parameter here but the second argument to putBitmap; the views read
	 * keys such as "p_bm" and "bp_bm".
	 */
	public void cacheBitmap(String rsd, Bitmap bitmap) {
		bitmapCache.putBitmap(bitmap, rsd);
	}
	
	/**
	 * Returns false on any exception, so a null pictureUrl in mode "2" or a failed extraction in
	 * mode "3" counts as invalid instead of crashing.
	 */
	public boolean isValid(Context context) {
		try {
			if (showMode == null || showMode.length() == 0) {
				return false;
			}
			
			// Mode "1" needs a non-empty title and a bitmap cached under "i_bm".
			if ("1".equals(showMode)) {
				if (title == null || title.length() == 0) {
					return false;
				}

				Bitmap bitmap = bitmapCache.getBitmap("i_bm");
				if (bitmap == null) {
					return false;
				}else {
					return true;
				}
			}
			
			// A picture ending in .gif, .Gif or .GIF skips the bitmap check, because PopupAdView
			// loads GIFs from a cache file, not from the bitmap cache.
			if ("2".equals(showMode)) {
				if (!pictureUrl.endsWith(".gif")&&!pictureUrl.endsWith(".Gif")
						&&!pictureUrl.endsWith(".GIF")) {
					Bitmap bitmap = bitmapCache.getBitmap("p_bm");
					if (bitmap == null) {
						return false;
					}else {
						return true;
					}
				}
				
				return true;
			}
			
			if ("3".equals(showMode)) {
				if (adUrl == null || adUrl.length() == 0) {
					return false;
				}
				
				// Extraction runs here as part of the check; InterstitialAdView calls it again for
				// the same url when it shows the ad.
				if (adUrl.endsWith(".zip")) {
					String [] filePaths = InterstitialManager.getInstance(context).extractHtmlFiles(getAdUrl());
					if (filePaths == null || filePaths.length == 0) {
						return false;
					}else {
						return true;	
					}
				}
				
				return true;
			}
			
			// Any other show mode, such as "4", is invalid.
			return false;
		}catch (Exception e) {
			return false;
		}
	}
	
	public String getShowMode() {
		return showMode;
	}

	public void setShowMode(String showMode) {
		this.showMode = showMode;
	}

	public String getOfferWidth() {
		return offerWidth;
	}

	public void setOfferWidth(String offerWidth) {
		this.offerWidth = offerWidth;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public Bitmap getCachedBitmap(String rsd) {
		return bitmapCache.getBitmap(rsd);	
	}
	
	public String getRsd() {
		return rsd;
	}
	
	public String getImageSrc() {
		return imageSrc;
	}
	
	
	public void setRsd(String rsd) {
		this.rsd = rsd;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setImageSrc(String ImageSrc) {
		this.imageSrc = ImageSrc;
	}
	
	public String getTextDesc() {
		return textDesc;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getOpenType() {
		return openType;
	}
	
	public void setTextDesc(String TextDesc) {
		this.textDesc = TextDesc;
	}
	
	public String getRightImageUrl() {
		return rightImageUrl;
	}
	
	public void setOpenType(String OpenType) {
		this.openType = OpenType;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setRightImageUrl(String rightImageUrl) {
		this.rightImageUrl = rightImageUrl;
	}

	public String getBannerPic() {
		return bannerPic;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public String getBackgroundImageUrl() {
		return backgroundImageUrl;
	}

	public void setBannerPic(String bannerPic) {
		this.bannerPic = bannerPic;
	}

	public String getStyle() {
		return style;
	}

	public void setBackgroundImageUrl(String backgroundImageUrl) {
		this.backgroundImageUrl = backgroundImageUrl;
	}

	public String getStyleColor() {
		return styleColor;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setStyleColor(String styleColor) {
		this.styleColor = styleColor;
	}

	public String getAdId() {
		return adId;
	}
	
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	public void setAdId(String adId) {
		this.adId = adId;
	}
	/**
	 * Example: an ad with only the id "7" set gives a string that starts
	 * "bg:null;bp:null;i:null;icon:null;id:7;".
	 */
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("bg:" + getBackgroundImageUrl() + ";");
		sb.append("bp:" + getBannerPic() + ";");
		sb.append("i:" + getImageSrc() + ";");
		sb.append("icon:" + getIconUrl() + ";");
		sb.append("id:" + getAdId() + ";");
		sb.append("o:" + getOpenType() + ";");
		sb.append("p:" + getPictureUrl() + ";");
		sb.append("r:" + getRightImageUrl() + ";");
		sb.append("rsd:" + getRsd() + ";");
		sb.append("st:" + getStyle() + ";");
		sb.append("stc:" + getStyleColor() + ";");
		sb.append("td:" + getTextDesc() + ";");
		sb.append("spos:" + getSplashPosition() + ";");
		sb.append("smode:" + getShowMode() + ";");
		sb.append("ow:" + getOfferWidth() + ";");
		sb.append("url:" + getAdUrl() + ";");
		return sb.toString();
	}
}
