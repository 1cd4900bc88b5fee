/*
 * Clears the panel's child views and sets it GONE, so it no longer takes layout space.
 */
package cn.ralrinor.android.ads;

import android.view.View;

/**
 * A tap on the panel's translucent overlay, beside its button, closes the panel.
 */
class OverlayClickListener implements View.OnClickListener {

	final DownloadPanel panel;

	OverlayClickListener(DownloadPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		panel.removeAllViews();
		panel.setVisibility(View.GONE);
	}
}
