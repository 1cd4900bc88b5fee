/*
 * Click handler for the close button that DownloadPanel.showAdDialog puts on the interstitial; it
 * finishes the activity hosting the panel.
 */
package cn.ralrinor.android.download;

import android.app.Activity;
import android.view.View;

// 退出按钮事件触发
class ExitClickListener implements View.OnClickListener {

	final DownloadPanel panel;

	ExitClickListener(DownloadPanel downloadPanel) {
		panel = downloadPanel;
	}

	@Override
	public void onClick(View v) {
		((Activity) panel.context).finish();
	}

}
