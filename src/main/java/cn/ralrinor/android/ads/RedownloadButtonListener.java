/*
 * Disables the tapped button and hands the same stored panel fields as the free-download button to
 * launchDownloadThread, so both buttons run one path.
 */
package cn.ralrinor.android.ads;

import android.view.View;

/**
 * The panel's "download again" button, shown when the file exists: like RedownloadClickListener, it starts the download work off the UI thread.
 */
class RedownloadButtonListener implements View.OnClickListener {

	final DownloadPanel panel;

	RedownloadButtonListener(DownloadPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		// startDownload makes the button clickable again
		v.setClickable(false);
		panel.launchDownloadThread(panel.context, panel.file, panel.info, panel.baseName, panel.extension, panel.url, panel.fileName, panel.expectedKey);
	}
}
