/*
 * Rebuilds the download list on the UI thread each time RefreshPollTask posts it. It rereads the
 * preferences and FileUtils.downloadRecords, refreshes the header count, and replaces the child
 * list in groups with newly parsed rows. It then notifies the adapter. Progress here comes from
 * the cache file's size rather than the stored value.
 */
package cn.ralrinor.android.download;

import cn.ralrinor.android.ad.FileUtils;
import cn.ralrinor.android.ad.LocaleStrings;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//每秒刷新列表任务
class RefreshListTask implements Runnable {

	final RefreshPollTask refreshTask;

	RefreshListTask(RefreshPollTask refreshPollTask) {
		refreshTask = refreshPollTask;
	}

	@SuppressWarnings("unchecked")
	public void run() {
		refreshTask.panel.downloads = refreshTask.panel.prefs.getAll();
		refreshTask.panel.fileMap = FileUtils.downloadRecords;
		// The header map is removed and re-added around the title change, keeping headerItems at
		// one entry.
		refreshTask.panel.headerItems.remove(refreshTask.panel.headerItem);
		refreshTask.panel.headerItem.remove("titel");
		refreshTask.panel.headerItem.put("titel", LocaleStrings.getLocalizedString("downloading") + "(" + refreshTask.panel.downloads.size() + ")");
		refreshTask.panel.headerItems.add(refreshTask.panel.headerItem);
		// The old list is removed by identity and a new one appended below, so groups stays at one
		// element.
		refreshTask.panel.groups.remove(refreshTask.panel.childItems);
		refreshTask.panel.childItems = new ArrayList<Map>();
		refreshTask.panel.values = refreshTask.panel.downloads.values();
		// The update clause appends each finished item to childItems after the body runs.
		for (refreshTask.panel.iterator = refreshTask.panel.values.iterator(); refreshTask.panel.iterator.hasNext(); refreshTask.panel.childItems.add(refreshTask.panel.item)) {
			refreshTask.panel.item = new HashMap();
			refreshTask.panel.entry = (String) refreshTask.panel.iterator.next();
			refreshTask.panel.parts = refreshTask.panel.entry.split("#");
			// A name with no record in downloadRecords is treated as stopped. It gets the
			// localized stop_download prefix once, and a name already carrying that prefix is kept
			// unchanged, so repeated refreshes never stack it.
			if (refreshTask.panel.fileMap.get(refreshTask.panel.parts[0]) == null) {
				if (!refreshTask.panel.parts[0].startsWith(LocaleStrings.getLocalizedString("stop_download"))) {
					refreshTask.panel.item.put("APKNAME", LocaleStrings.getLocalizedString("stop_download") + refreshTask.panel.parts[0]);
				} else {
					refreshTask.panel.item.put("APKNAME", refreshTask.panel.parts[0]);
				}
			} else {
				refreshTask.panel.item.put("APKNAME", refreshTask.panel.parts[0]);
			}
			// Here entries must have at least four '#' fields; only index 4 is optional.
			refreshTask.panel.item.put("APKURL", refreshTask.panel.parts[1]);
			// Progress is the byte count available() reports for the cache file; if the file
			// cannot be opened, APKPRO stays unset.
			try (FileInputStream in = new FileInputStream(FileUtils.getCacheFile(refreshTask.panel.context, refreshTask.panel.parts[0]))) {
				refreshTask.panel.item.put("APKPRO", String.valueOf(in.available()));
			} catch (IOException ioexception) {
			}
			refreshTask.panel.item.put("APKSIZE", refreshTask.panel.parts[3]);
			try {
				refreshTask.panel.item.put("APKRSD", refreshTask.panel.parts[4]);
			} catch (Exception exception) {
			}
		}

		refreshTask.panel.groups.add(refreshTask.panel.childItems);
		refreshTask.panel.adapter.notifyDataSetChanged();
	}

}
