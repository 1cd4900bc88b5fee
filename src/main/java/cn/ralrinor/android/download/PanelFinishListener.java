/*
 * Close-button handler wired up by loadDownloads; it finishes the Activity hosting the
 * DownloadPanel, ending the download list screen.
 */
package cn.ralrinor.android.download;

import android.app.Activity;
import android.view.View;

//“关闭”按钮触发的事件
class PanelFinishListener implements android.view.View.OnClickListener {

	final DownloadPanel panel;

	PanelFinishListener(DownloadPanel downloadPanel) {
		panel = downloadPanel;
	}

	public void onClick(View view) {
		((Activity) panel.context).finish();
	}

}
