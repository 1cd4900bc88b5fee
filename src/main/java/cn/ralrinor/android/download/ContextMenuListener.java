/*
 * Builds the long-press menu for the download list. It reads the row recorded by
 * DownloadLongClickListener from the panel's adapter. Rows whose name carries the stopped-download
 * prefix get one retry item, which hands that row's map to MenuItemClickListener.
 */
package cn.ralrinor.android.download;

import android.view.ContextMenu;
import android.view.View;

import cn.ralrinor.android.ad.LocaleStrings;

import java.util.Map;

//上下文菜单，对已停止的下载项提供重新下载选项
class ContextMenuListener implements View.OnCreateContextMenuListener {

	final DownloadPanel panel;

	ContextMenuListener(DownloadPanel downloadPanel) {
		panel = downloadPanel;
	}

	@SuppressWarnings("unchecked")
	public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo) {
		Map map = (Map) panel.listView.getAdapter().getItem(panel.selectedPosition);
		// Position 0 never gets the retry entry. The prefix test matches the name RefreshListTask
		// writes for downloads that have no record in FileUtils.downloadRecords.
		if (panel.selectedPosition > 0 && ((String) map.get("APKNAME")).startsWith(LocaleStrings.getLocalizedString("stop_download"))) {
			contextmenu.setHeaderTitle(LocaleStrings.getLocalizedString("tip"));
			contextmenu.add(LocaleStrings.getLocalizedString("download_again")).setOnMenuItemClickListener(new MenuItemClickListener(this, map));
		}
	}

}
