/*
 * Background loop that, while the panel's downloads map is non-null and non-empty, sleeps one
 * second and posts RefreshListTask to the Handler bound at construction; once the map empties it
 * posts one final NotifyAdapterTask.
 */
package cn.ralrinor.android.download;

import android.os.Handler;

//定时轮询刷新任务
class RefreshPollTask implements Runnable {
	
	final DownloadPanel panel;
	private final Handler handler;

	RefreshPollTask(DownloadPanel downloadPanel) {
		panel = downloadPanel;
		handler = new Handler();
	}

	public void run() {
		while (panel.downloads != null && panel.downloads.size() != 0) 
			try {
				Thread.sleep(1000L);
				handler.post(new RefreshListTask(this));
			} catch (InterruptedException interruptedexception) {
		}
		handler.post(new NotifyAdapterTask(this));
	}
}
