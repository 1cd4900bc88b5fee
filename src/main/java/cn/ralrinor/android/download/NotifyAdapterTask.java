/*
 * Posted once when polling ends; it runs on the handler's thread and tells the adapter to redraw
 * the list.
 */
package cn.ralrinor.android.download;

//下载结束，刷新列表任务
class NotifyAdapterTask implements Runnable {
	final RefreshPollTask refreshTask;

	NotifyAdapterTask(RefreshPollTask refreshPollTask) {
		refreshTask = refreshPollTask;
	}

	public void run() {
		refreshTask.panel.adapter.notifyDataSetChanged();
	}
}
