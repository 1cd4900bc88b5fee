/*
 * Disables the tapped button and passes the panel's stored context, file, ad, name, extension,
 * URL, file name and key to launchDownloadThread.
 */
package cn.ralrinor.android.ads;

import android.view.View;

/**
 * The panel's "free download" button, shown when no downloaded file exists: like ConfirmClickListener, it starts the download work off the UI thread.
 */
class DownloadButtonListener implements View.OnClickListener {

	final DownloadPanel panel;

	DownloadButtonListener(DownloadPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onClick(View v) {
		// startDownload makes the button clickable again
		v.setClickable(false);
		panel.launchDownloadThread(panel.context, panel.file, panel.info, panel.baseName, panel.extension, panel.url, panel.fileName, panel.expectedKey);
	}
}
