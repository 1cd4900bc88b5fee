/*
 * Child row of the download list, built in code: name, URL, progress count, size and a thin
 * horizontal progress bar. RelativeLayout rules place each view by sibling ids 302 to 306, and
 * DownloadListAdapter looks the views up by the same ids. Changing one id therefore means changing
 * its setId, the rules naming it and the adapter's lookups.
 */
package cn.ralrinor.android.ads;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

class DownloadItemView extends RelativeLayout {
	public TextView nameView = null;
	public TextView urlView = null;
	public TextView sizeView = null;
	public ProgressBar progressBar = null;
	public TextView progressText = null;
	public DownloadItemView(Context context) {
		super(context);
		
		this.setId(301);
    	this.setMinimumHeight(40);
		LayoutParams lpName = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpName.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lpName.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		nameView = new TextView(context);
		nameView.setId(302);
		nameView.setTextSize(15);
		nameView.setPadding(10, 5, 0, 0);
		nameView.setSingleLine();
		this.addView(nameView, lpName);
		
		LayoutParams lpUrl = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Each rule names a sibling by the id set on it, so the URL sits under the view whose id
		// is 302.
		lpUrl.addRule(RelativeLayout.BELOW, 302);
		urlView = new TextView(context);
		urlView.setId(303);
		urlView.setTextSize(10);
		urlView.setPadding(10, 0, 0, 0);
		urlView.setSingleLine();
		this.addView(urlView, lpUrl);
		
		LayoutParams lpProText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpProText.addRule(RelativeLayout.BELOW, 303);
		progressText = new TextView(context);
		progressText.setId(304);
		progressText.setTextSize(15);
		progressText.setPadding(10, 0, 0, 0);
		progressText.setSingleLine();
		progressText.setText("0");
		this.addView(progressText, lpProText);
		
		LayoutParams lpSizeText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpSizeText.addRule(RelativeLayout.BELOW, 303);
		// Placed right of the progress text on the same row, so with the adapter's "/" prefix the
		// pair reads as, for example, 512/2048.
		lpSizeText.addRule(RelativeLayout.RIGHT_OF,304);
		sizeView = new TextView(context);
		sizeView.setId(305);
		sizeView.setTextSize(15);
		sizeView.setPadding(2, 0, 0, 0);
		sizeView.setSingleLine();
		this.addView(sizeView, lpSizeText);
		
		LayoutParams lpBarText = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lpBarText.addRule(RelativeLayout.BELOW, 305);
		// The style attribute argument makes this a horizontal bar rather than the default
		// spinner.
		progressBar = new ProgressBar(context, null,android.R.attr.progressBarStyleHorizontal);
		progressBar.setId(306);

		progressBar.setPadding(10, 0, 5, 0);
		progressBar.setBackgroundDrawable(null);
		// addView attaches lpBarText, and the following line then lowers that height from
		// WRAP_CONTENT to 5 pixels.
		this.addView(progressBar, lpBarText);
		((RelativeLayout.LayoutParams)progressBar.getLayoutParams()).height=5;
		
	}

}
