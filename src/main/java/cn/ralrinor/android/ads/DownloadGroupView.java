/*
 * Group header row for the download list: a layout with id 201 and a minimum height of 50 pixels,
 * holding one white 20sp title centered both ways. DownloadListAdapter finds that title by its id
 * 202.
 */
package cn.ralrinor.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

class DownloadGroupView extends RelativeLayout {
	public TextView titleView = null;
	public DownloadGroupView(Context context) {
		super(context);
		this.setId(201);
    	this.setMinimumHeight(50);
		titleView = new TextView(context);
		LayoutParams lpTitle = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lpTitle.addRule(RelativeLayout.CENTER_VERTICAL);	
		titleView.setId(202);
		titleView.setTextSize(20);
		titleView.setTextColor(Color.WHITE);
		this.addView(titleView, lpTitle);
	}

}
