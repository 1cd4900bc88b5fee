/*
 * Starts each ad or ad-wall report on its own new thread and returns at once; the caller gets no
 * result, and a failure to start the thread is ignored.
 */
package cn.ralrinor.android.ad;

import android.content.Context;

import cn.ralrinor.android.model.AdInfo;

public class TaskLauncher {
	public static void startAdTask(Context context, AdInfo ad, int taskType) {
		try {
			new Thread(new AdTaskRunnable(context, ad, taskType)).start();
		} catch (Exception e) {
		}
	}

	public static void startAdWallTask(Context context, String ext, String adId,
			String rsd, int taskType) {
		try {
			new Thread(new AdDownloadRunnable(context, ext, adId, rsd, taskType)).start();
		} catch (Exception e) {
		}
	}
}
