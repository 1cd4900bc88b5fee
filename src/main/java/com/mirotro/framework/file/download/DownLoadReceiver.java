/*
 * Keeps a download list view in step with the manager's broadcasts. The intent's type extra picks
 * one of two kinds of action. Some types add or remove an adapter item by task id. Others find the
 * row tagged with that id and redraw its progress, unpacking or error state through a new view
 * holder. If no row with that tag is found, the notice is dropped.
 */
package com.mirotro.framework.file.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mirotro.framework.ui.adapter.DownLoadTaskAdapter;
import com.mirotro.framework.ui.adapter.DownLoadTaskViewHolder;

/**
 * 
 * 后台广播接受
 * 
 * 
 */
public class DownLoadReceiver extends BroadcastReceiver {
	
	private DownLoadTaskAdapter downLoadTaskAdapter;
	private ListView taskListView;
	
	/**
	 * 构造器
	 * @param listView
	 */
	public DownLoadReceiver(ListView listView) {
		// The adapter is read only once, here, so the list must already have its
		// DownLoadTaskAdapter set.
		this.downLoadTaskAdapter = (DownLoadTaskAdapter)listView.getAdapter();
		this.taskListView = listView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		handleIntent(intent);
	}

	/**
	 * 处理广播
	 * 
	 * @param intent
	 */
	private void handleIntent(Intent intent){
		// Only the action the manager broadcasts on is handled; any other intent is ignored.
		if (null == intent || !intent.getAction().equals("com.evreno.wanjuan.DownLoadActivity"))
			return;
		
		int type = intent.getIntExtra("type", -1);
		
		switch (type) {
		// 更新进度信息
		case 0:
			long updateTaskid = intent.getLongExtra("taskid", 0);
			// findViewWithTag compares by equals against a boxed Long, so rows must be tagged with
			// the task id as a Long; an Integer tag with the same value does not match.
			View updateProcessView = taskListView.findViewWithTag(updateTaskid);
			if (null != updateProcessView) {
				DownLoadTaskViewHolder updateProcessViewHolder = new DownLoadTaskViewHolder(updateProcessView);
				updateProcessViewHolder.updateProgress(intent.getStringExtra("process_speed"), 
						intent.getLongExtra("process_progress", 0));
			}
			break;
		// 任务列表
		case 6:
			long addTaskid = intent.getLongExtra("taskid", 0);
			// A missing id defaults to 0 and is skipped, as is any negative id.
			if (addTaskid > 0) {
				downLoadTaskAdapter.addItem(addTaskid);
			}
			break;
		// 删除
		case 4:
			long delTaskid = intent.getLongExtra("taskid", 0);
			if (delTaskid > 0) {
				downLoadTaskAdapter.removeItem(delTaskid);
			}
			break;
		// 删除自己
		case 1:
			// Type 1 is sent after a finished download has been added to the shelf, so its row
			// leaves the list just as for a deletion.
			long delSelfTaskid = intent.getLongExtra("taskid", 0);
			if (delSelfTaskid > 0) {
				downLoadTaskAdapter.removeItem(delSelfTaskid);
			}
			break;
		// 剔除下载线程
		case 10:
			long depressTaskid = intent.getLongExtra("taskid", 0);
			View depressView = taskListView.findViewWithTag(depressTaskid);
			if (null != depressView) {
				DownLoadTaskViewHolder updateProcessViewHolder = new DownLoadTaskViewHolder(depressView);
				// The type 10 notice carries no speed or progress extras: the row keeps its progress
				// and shows that the file is being unpacked.
				updateProcessViewHolder.updateDecompress();
			}
			break;
		// 下载线程错误
		case 9:
			long errorTaskid = intent.getLongExtra("taskid", 0);
			View errorView = taskListView.findViewWithTag(errorTaskid);
			if (null != errorView) {
				DownLoadTaskViewHolder updateProcessViewHolder = new DownLoadTaskViewHolder(errorView);
				// Status 2 matches the error status the manager stores for this task before it
				// sends type 9.
				updateProcessViewHolder.setStatus(2);
				updateProcessViewHolder.updateError();
			}
			break;
		}
	}
}
