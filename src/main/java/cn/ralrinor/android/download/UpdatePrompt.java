/*
 * Runnable that carries the update map to the main handler, then calls showUpdateDialog there with
 * its downUrl and updateWord entries.
 */
package cn.ralrinor.android.download;

import java.util.Map;

class UpdatePrompt implements Runnable {
	final InterstitialManager owner;
	private final Map info;

	UpdatePrompt(InterstitialManager owner, Map infoMap) {
		this.owner = owner;
		info = infoMap;
	}

	@Override
	public void run() {
		owner.showUpdateDialog(owner.context, (String) info.get("downUrl"),
				(String) info.get("updateWord"));// 显示升级提示对话框
	}
}
