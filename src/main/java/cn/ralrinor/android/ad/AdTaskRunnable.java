/*
 * Runnable that reports an event for one AdInfo and task type through AdRequestManager;
 * TaskLauncher runs it on a new thread so the report stays off the caller's thread.
 */
package cn.ralrinor.android.ad;

import android.content.Context;

import cn.ralrinor.android.model.AdInfo;

class AdTaskRunnable implements Runnable {
	private final Context context;
	private final AdInfo ad;
	private final int taskType;

	AdTaskRunnable(Context context, AdInfo ad, int taskType) {
		this.context = context;
		this.ad = ad;
		this.taskType = taskType;
	}

	@Override
	public void run() {
		// a failed report is retried once
		if (!AdRequestManager.getInstance(context).reportAdEvent(ad, taskType)) {
			AdRequestManager.getInstance(context).reportAdEvent(ad, taskType);
		}
	}
}
