/*
 * Closes a popup on click by removing its children, hiding it, and reporting a dismiss to the
 * static AdView listener if one is set.
 */
package cn.ralrinor.android.ads;

import android.view.View;

import cn.ralrinor.android.AdView;

class PopupCloseListener implements View.OnClickListener {
	final PopupAdView popup;
	
	PopupCloseListener(PopupAdView popup) {
		this.popup = popup;
	}
	
	@Override
	public void onClick(View v) {
		popup.removeAllViews();
		popup.setVisibility(View.GONE);
		if (AdView.adListener != null) {
			AdView.adListener.onDismissScreen();
		}
	}
}
