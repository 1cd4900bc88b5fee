/*
 * Loads bitmaps from a URL, the app's assets, a plain path or the cache directory, and saves them
 * to that directory as PNG. The URL and cache-file loaders decode with RGB_565 and a sample size
 * from calculateSampleSize, put the result in BitmapCache and then read it back from there, so
 * callers get the cached copy. Failures of any kind end in a null return rather than an exception.
 */
package cn.ralrinor.android.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class BitmapLoader {
	/**
	 * Rounds the initial estimate up to a power of two when it is at most 8, and otherwise up to a
	 * multiple of 8. For an estimate of 5 the loop goes 1, 2, 4, 8 and yields 8; an estimate of 13
	 * gives (13 + 7) / 8 * 8 = 16. An exception leaves the result at 1.
	 */
	public static int calculateSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels){
		int sampleSize = 1;
		int initialSize = 0;
		try {
			initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
			
			if (initialSize <= 8) {
				sampleSize = 1;
				while (sampleSize < initialSize) {
					sampleSize <<= 1;
				}
			} else {
				sampleSize = (initialSize + 7) / 8 * 8;
			}
			
		} catch (Exception e) {
			
		}
		return sampleSize;
	}
    
	/**
	 * lowerBound is the smallest factor that keeps width*height/factor² within maxNumOfPixels, and
	 * upperBound is the largest factor that keeps both sides at least minSideLength; -1 switches
	 * either limit off.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options, final int minSideLength, final int maxNumOfPixels){
    	int initialSise = 1;
    	
    	try {
            double w = options.outWidth; 
            double h = options.outHeight; 
            // For a 400x200 image with maxNumOfPixels 8: sqrt(80000 / 8) = 100, so lowerBound is
            // 100; with minSideLength -1 upperBound is 128, 100 is returned, and
            // calculateSampleSize turns it into (100 + 7) / 8 * 8 = 104.
            int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
            int upperBound = (minSideLength == -1) ? 128 :  (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));      
            
            if (upperBound < lowerBound) {
                    // return the larger one when there is no overlapping zone.
                    return lowerBound; 
            }
            
            // With both limits off the answer is 1; with only the pixel limit it is lowerBound;
            // otherwise it is upperBound, which at this point is at least lowerBound.
            if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
                    return 1; 
            } else if (minSideLength == -1) {
                    return lowerBound; 
            } else {
                    return upperBound; 
            }
			
		} catch (Exception e) {
			
		} 
		return initialSise;
    }
	
	
	/**
	 * Opens the connection through HttpConnector, decodes the stream and caches the image under
	 * the MD5 of the URL. The bitmap returned is the one looked up again by that key, so it is
	 * null when decoding failed or the soft reference was already cleared.
	 */
	public static Bitmap loadBitmapFromUrl(Context context, String url) {
		Bitmap bitmap = null;
		AppLogger.log("getBitmapFromURL", url);
		try {

			HttpURLConnection con = null;
			con = HttpConnector.openConnection(context, url);
			con.setDoInput(true);
			con.connect();
			InputStream is = con.getInputStream();
			BitmapFactory.Options dbo = new BitmapFactory.Options();
			dbo.inPreferredConfig = Bitmap.Config.RGB_565;
			dbo.inSampleSize = calculateSampleSize(dbo, -1, 8);
			
			Bitmap decoded = BitmapFactory.decodeStream(is, null, dbo);

			if (decoded != null) {
				BitmapCache.getInstance().putBitmap(decoded,
						CommonUtils.md5(url));
			}
			is.close();
			bitmap = BitmapCache.getInstance().getBitmap(CommonUtils.md5(url));
		} catch (IOException ex) {
		} catch (Exception e) {
		}

		return bitmap;
	}

	/**
	 * Decodes at full size with no sampling or caching; isFromAsset chooses between the app's
	 * assets and a file path, and any failure returns null.
	 */
	public static Bitmap loadBitmapFromAssetOrFile(Context context, String path, boolean isFromAsset) {
		Bitmap bitmap = null;
		if (isFromAsset) {
			try {
				InputStream is = context.getAssets().open(path);
				bitmap = BitmapFactory.decodeStream(is);
			} catch (Exception e) {
			}
		} else {
			try {
				FileInputStream fis = new FileInputStream(path);
				bitmap = BitmapFactory.decodeStream(fis);
			} catch (FileNotFoundException e) {
			} catch (Exception e) {
			}
		}
		return bitmap;
	}

	/**
	 * Writes into the same cache file that loadBitmapFromFile reads; a null bitmap or an empty
	 * name does nothing, and the quality value 70 is ignored because PNG is lossless.
	 */
	public static void saveBitmap(Context context, Bitmap bitmap, String fileName) {
		try {
			if (bitmap == null || fileName == null || fileName.length() == 0)
				return;

			File f = FileUtils.getCacheFile(context, fileName);

			FileOutputStream fos = new FileOutputStream(f);

			if (bitmap.compress(Bitmap.CompressFormat.PNG, 70, fos)) {
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
			
		}
	}

	/**
	 * Reads only from getCacheFile's location and caches under the plain file name rather than a
	 * hash; returns null when the file is absent.
	 */
	public static Bitmap loadBitmapFromFile(Context context, String fileName) {
		Bitmap bitmap = null;
		AppLogger.log("getBitmapFromFile",fileName);
		File adPro = FileUtils.getCacheFile(context, fileName);
		if (adPro.exists()) {
			BitmapFactory.Options dbo = new BitmapFactory.Options();
			dbo.inPreferredConfig = Bitmap.Config.RGB_565;
			dbo.inSampleSize = calculateSampleSize(dbo, -1, 8);
			bitmap = BitmapFactory.decodeFile(adPro.getPath(),dbo);
			if (bitmap != null) {
				BitmapCache.getInstance().putBitmap(bitmap, fileName);
			}
			bitmap = BitmapCache.getInstance().getBitmap(fileName);
		}
		return bitmap;
	}

}
