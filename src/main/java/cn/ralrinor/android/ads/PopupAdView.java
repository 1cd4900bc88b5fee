/*
 * Shows a popup ad as a full-size picture, either an animated GIF or a still bitmap cached under
 * "p_bm", with an optional close button in the top right corner. buildView must be called after
 * construction to create the children; a null AdInfo only hides the view. A click anywhere goes to
 * AdClickListener in mode 0 and a click on the close button goes to PopupCloseListener. Each build
 * reports the ad as shown from a PopupLoader thread.
 */
package cn.ralrinor.android.ads;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.ralrinor.android.ad.BitmapLoader;
import cn.ralrinor.android.ad.CommonUtils;
import cn.ralrinor.android.ad.FileUtils;
import cn.ralrinor.android.listener.AdClickListener;
import cn.ralrinor.android.model.AdInfo;

public class PopupAdView extends RelativeLayout {
	AdInfo adInfo = null;
	private String alphaValue = null;
	private GifImageView gifImageView =  null;
	private Button closeButton = null;
	private RelativeLayout.LayoutParams contentParams = null;
	private Drawable backgroundDrawable = null;
	private RelativeLayout.LayoutParams closeParams = null;
	Context context;
	private float density;
	/**
	 * Zero shows the close button; the two-argument constructor always sets it to zero.
	 */
	private int closeFlag;
	
	public PopupAdView(Context context, AdInfo adInfo) {
		super(context);
		if (adInfo == null) {
			this.setVisibility(GONE);
		}else {
			this.adInfo = adInfo;
			this.context = context;
			closeFlag = 0;
		}		
	}
	
	/**
	 * closeFlag nonzero suppresses the close button in buildView.
	 */
	public PopupAdView (Context context, AdInfo adInfo, int closeFlag) {
		super(context);
		if (adInfo == null) {
			this.setVisibility(GONE);
		}else {
			this.adInfo = adInfo;
			this.context = context;
			this.closeFlag = closeFlag;
		}	
	}

	/**
	 * Clears the existing children first, so calling it again rebuilds the view instead of
	 * stacking duplicates.
	 */
	public void buildView () {
		removeAllViews ();
		
		closeButton = new Button(context);
		backgroundDrawable = null;
		backgroundDrawable = new BitmapDrawable(
				adInfo.getCachedBitmap("p_bm"));
		
		// alphaValue is parsed as an integer; a non-numeric value throws, the exception is ignored
		// and the alpha stays unchanged.
		if (alphaValue != null && alphaValue.length() > 0) {
			try {
				getBackground().setAlpha(Integer.valueOf(alphaValue));
			}catch (Exception ex){
				
			}
		}

		density = context.getResources().getDisplayMetrics().density;
		contentParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Only the spellings .gif, .Gif and .GIF count as GIF. The GIF is read from the cache file
		// named by the MD5 of the picture url plus ".gif".
		if (adInfo.getPictureUrl().endsWith(".gif") || adInfo.getPictureUrl().endsWith(".Gif")
				||adInfo.getPictureUrl().endsWith(".GIF")) {
			gifImageView = new GifImageView(context, 1);
			gifImageView.load(FileUtils.getCacheFile(context, CommonUtils.md5(adInfo.getPictureUrl()) + ".gif"));
			gifImageView.setDelay(1);
			gifImageView.stop();
			gifImageView.start();
		}else {
			gifImageView = new GifImageView(context, 0);
			gifImageView.setBackgroundDrawable(backgroundDrawable);
		}

		backgroundDrawable = null;	
		if (alphaValue != null && alphaValue.length() > 0) {
			try {
				gifImageView.setAlpha(Integer.valueOf(alphaValue));
			}catch (Exception ex){
				
			}
		}
		gifImageView.setLayoutParams(contentParams);
		addView(gifImageView, contentParams);
		
		if (closeFlag == 0) {
			closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			// 20dp rounded to the nearest pixel: at density 1.5 this gives (int)(30 + 0.5) = 30.
			closeParams.height = (int) (20.0f * density + 0.5f);
			closeParams.width = (int) (20.0f * density + 0.5f);
			closeButton.setBackgroundDrawable(new BitmapDrawable(BitmapLoader.loadBitmapFromAssetOrFile(context, "aduu_res/close.png", true)));
			closeButton.setOnClickListener(new PopupCloseListener(this));
			addView(closeButton, closeParams);
		}
				
		setOnClickListener(new AdClickListener(context, this, adInfo, 0));
		setFocusable(true);
		setClickable(true);
		// Reporting the view runs on its own thread, so it does not hold up the UI thread that
		// builds the view.
		new Thread(new PopupLoader(this)).start();		
	}

	public void setAlphaValue(String alphaValue) {
		this.alphaValue = alphaValue;
	}
}
