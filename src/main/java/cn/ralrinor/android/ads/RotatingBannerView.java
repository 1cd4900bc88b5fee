/*
 * Shows a banner with a cached background bitmap ("bp_bm"), a row of five indicator images near
 * the bottom and a close button in the top right corner. A click on the banner goes to
 * AdClickListener in mode 0, and a click on the close button goes to CloseActivityListener. While
 * the window is visible, a Timer runs RefreshTimerTask on a period that gives each indicator an
 * equal share of the configured spot time. The timer is cancelled whenever the window is hidden.
 * FrameHandler is created last and is given this view.
 */
package cn.ralrinor.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.Timer;

import cn.ralrinor.android.ad.AppLogger;
import cn.ralrinor.android.ad.BitmapLoader;
import cn.ralrinor.android.ad.DeviceInfo;
import cn.ralrinor.android.ad.SdkConfig;
import cn.ralrinor.android.listener.AdClickListener;
import cn.ralrinor.android.model.AdInfo;

public class RotatingBannerView extends RelativeLayout {
	private AdInfo adInfo = null;	
	Context context = null;
	/**
	 * Five indicator slots; the array length also divides the spot time when the timer period is
	 * computed.
	 */
	final ImageView[] ivs=new ImageView[5];
	final private Button closeBtn;
	final private RelativeLayout.LayoutParams closeLayoutParams;
	Timer timer = null;
	Handler handler = null;
	
	private Bitmap normalImage = null;
	Bitmap selectedImage = null;
	
	public RotatingBannerView (Context _context, AdInfo adInfo) {
		super(_context);
		this.context = _context;
		closeBtn = new Button(_context);
		this.adInfo = adInfo;
		
		DeviceInfo.getScreenWidth(_context);
		DeviceInfo.getScreenHeight(_context);
		setBackgroundDrawable(new BitmapDrawable(adInfo.getCachedBitmap("bp_bm")));
		
		// Both indicator bitmaps come from aduu_res; if loading throws, they stay null and the
		// indicators are left without an image.
		try{
			normalImage = BitmapLoader.loadBitmapFromAssetOrFile(_context, "aduu_res/__sdk_dw.png", true);
			selectedImage = BitmapLoader.loadBitmapFromAssetOrFile(_context, "aduu_res/__sdk_db.png", true);
		}catch (Exception ex) {
			
		}
					
		setOnClickListener(new AdClickListener(_context, this, 
				this.adInfo, 0));
		setFocusable(true);
		setClickable(true);
		
		TableLayout table = new TableLayout(_context);
		table.setGravity(Gravity.CENTER);
		TableRow tableRow = new TableRow(_context);
		TableRow.LayoutParams imageLayoutParams=new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        for (int i=0;i<ivs.length;i++) {
            ivs[i] = new ImageView(_context);
            // With a null normal image, the ImageView stays empty but still takes its slot in the
            // row.
            if(normalImage != null) {
            	ivs[i].setImageBitmap(normalImage);
            }
            
            tableRow.addView(ivs[i],imageLayoutParams);
        }
        
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 5, 0, 0);
        table.addView(tableRow, params);
		
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The 30-pixel bottom margin keeps the indicator row above the bottom edge of the banner.
        layoutParams.setMargins(0, 0, 0, 30);
        
        addView(table, layoutParams);
        
		closeLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeLayoutParams.rightMargin = 5;
		closeLayoutParams.topMargin = 5;
		Drawable drawable = this.getResources().getDrawable(
		android.R.drawable.ic_menu_close_clear_cancel);
		
		closeBtn.setBackgroundDrawable(drawable);
		addView(closeBtn, closeLayoutParams);
		closeBtn.setOnClickListener(new CloseActivityListener(this));
		setVisibility(VISIBLE);
		
		handler = new FrameHandler(this);
	}
	
	/**
	 * Cancels any running timer first, so repeated visibility changes leave at most one timer
	 * scheduled.
	 */
	protected void startTimer() {
		if (timer != null) {
			timer.cancel();
		}
		
		timer = new Timer();		
		// The first run comes after 1 ms, then every spotTime*1000/5 ms in integer math; a spot
		// time of 10 seconds gives 2000 ms per indicator.
		timer.schedule(new RefreshTimerTask(this), 
				1, SdkConfig.getSpotTime(context) * 1000/ivs.length);
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		AppLogger.debug("onWindowVisibilityChanged", "visibility:" + visibility);
		// The timer exists only while the window is visible, so no refreshes are scheduled while
		// it is hidden.
		if (visibility == View.VISIBLE) {
			startTimer();
		}else {
			if (timer != null) {
				timer.cancel();
			}
			timer = null;
			AppLogger.debug("onWindowVisibilityChanged", "Cancel the timer.");
		}
	}
}
