/*
 * Handles the retry menu item by starting RetryDownloadTask on a new thread with the row map
 * captured when the menu was built, keeping the download off the UI thread.
 */
package cn.ralrinor.android.download;

import android.view.MenuItem;

import java.util.Map;

//用户在上下文菜单中触发对应事件之后的回调逻辑
class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {

	private final Map item;
	final ContextMenuListener menuListener;

	MenuItemClickListener(ContextMenuListener contextMenuListener, Map map) {
		menuListener = contextMenuListener;
		item = map;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onMenuItemClick(MenuItem menuitem) {
		(new Thread(new RetryDownloadTask(this, item))).start();
		// Returning false lets normal menu handling continue.
		return false;
	}
}
