/*
 * Full-screen black download-manager screen built in code. It has a centered title at the top, an
 * ExpandableListView below it, and a bar along the bottom with a close button on its right. The
 * list and the close button are public fields; no adapter or click listener is set here.
 */
package cn.ralrinor.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrinor.android.ad.LocaleStrings;

public class DownloadLayout extends RelativeLayout {
	public TextView titleView = null;
	public ExpandableListView listView = null;
	private RelativeLayout buttonBar = null;
	public Button closeButton = null;
	public DownloadLayout(Context context) {
		super(context);
		this.setId(101);
		this.setBackgroundColor(Color.BLACK);
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		LayoutParams lpTitle = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lpTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleView = new TextView(context);
		titleView.setId(102);
		titleView.setTextSize(25);
		titleView.setTextColor(Color.WHITE);
		titleView.setText(LocaleStrings.getLocalizedString("download_manager"));
		this.addView(titleView, lpTitle);
		LayoutParams lpBody = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lpBody.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Anchored BELOW 102, the title's id. The list is WRAP_CONTENT in height and is not tied
		// to the button bar.
		lpBody.addRule(RelativeLayout.BELOW, 102);
		listView = new ExpandableListView(context);
		listView.setId(103);
		this.addView(listView, lpBody);
		buttonBar = new RelativeLayout(context);
		LayoutParams lpBar = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The bar is a nested RelativeLayout at the bottom, so the close button's rules apply
		// within the bar, not within this layout.
		lpBar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpBar.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.addView(buttonBar, lpBar);
		LayoutParams lpButton = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpButton.addRule(RelativeLayout.CENTER_VERTICAL);
		closeButton = new Button(context);
		closeButton.setId(104);
		// The button shows the platform's close icon as its background and has no text.
		closeButton.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
		buttonBar.addView(closeButton, lpButton);
		
	}
}
