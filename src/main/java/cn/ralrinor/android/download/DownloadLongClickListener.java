/*
 * Records which list row was long-pressed so ContextMenuListener can read it; returning false
 * leaves the event unconsumed, so the context menu still opens.
 */
package cn.ralrinor.android.download;

import android.view.View;
import android.widget.AdapterView;

//用户长按事件回调逻辑
class DownloadLongClickListener implements AdapterView.OnItemLongClickListener {

	final DownloadPanel panel;

	DownloadLongClickListener(DownloadPanel downloadPanel) {
		this.panel = downloadPanel;
	}

	public boolean onItemLongClick(AdapterView adapterview, View view, int position, long id) {
		panel.selectedPosition = position;
		return false;
	}
}
