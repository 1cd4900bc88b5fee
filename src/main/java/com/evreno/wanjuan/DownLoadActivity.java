/*
 * onCreate loads the stored tasks into a list shared by the adapter and the row listeners and
 * registers a DownLoadReceiver on the activity's own action. It then has the shared
 * DownLoadManager broadcast every task so the rows catch up. A row tap pauses or continues one
 * task and re-reads it from the store; a long press asks before deleting one; the delete-all
 * button runs DeleteAllTask in the background. The receiver is unregistered in onDestroy, and
 * MobclickAgent is told of resume and pause.
 */
package com.evreno.wanjuan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.mirotro.framework.configuration.CoreApplication;
import com.mirotro.framework.data.manager.DDownLoadTaskManager;
import com.mirotro.framework.data.model.DDownLoadTask;
import com.mirotro.framework.file.download.DownLoadManager;
import com.mirotro.framework.file.download.DownLoadReceiver;
import com.mirotro.framework.task.GenericTask;
import com.mirotro.framework.task.TaskAdapter;
import com.mirotro.framework.task.TaskListener;
import com.mirotro.framework.task.TaskParams;
import com.mirotro.framework.task.TaskResult;
import com.mirotro.framework.ui.activity.MarketBaseActivity;
import com.mirotro.framework.ui.adapter.DownLoadTaskAdapter;
import com.mirotro.framework.ui.adapter.DownLoadTaskViewHolder;
import com.mirotro.framework.ui.controls.ProgressDialog;

import java.util.List;

/**
 * 下载管理: 下载任务清单, 进度由 DownLoadReceiver 更新; 点一行暂停或继续, 长按删除, 底部按钮全部删除
 */
public class DownLoadActivity extends MarketBaseActivity {
	public ProgressDialog progressDialog;
	private ListView taskListView;
	/**
	 * Row positions index this list, so a row's entry is replaced in place after a tap.
	 */
	private List<DDownLoadTask> dDownLoadTasks;
	private DownLoadTaskAdapter downLoadTaskAdapter;
	private DownLoadReceiver downLoadReceiver;
	private DownLoadManager downLoadManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setTitle(getString(R.string.download_title));
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.activity_download, null);
		setContentView(view);
		progressDialog = new ProgressDialog(this);
		// The one manager held by CoreApplication, shared with the rest of the app.
		downLoadManager = CoreApplication.mDownLoadManager;

		dDownLoadTasks = new DDownLoadTaskManager().getDownLoads();
		downLoadTaskAdapter = new DownLoadTaskAdapter(this, dDownLoadTasks);
		taskListView = (ListView) view.findViewById(R.id.download_list);
		taskListView.setAdapter(downLoadTaskAdapter);
		taskListView.setOnItemClickListener(new TaskClickListener());
		taskListView.setOnItemLongClickListener(new TaskLongClickListener());
		view.findViewById(R.id.download_delete_all).setOnClickListener(new DeleteAllClickListener());

		// backButton and menuButton come from MarketBaseActivity.
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// 已在下载管理页
		menuButton.setVisibility(View.GONE);

		// The receiver gets the list view so it can update rows as progress broadcasts arrive.
		downLoadReceiver = new DownLoadReceiver(taskListView);
		registerReceiver(downLoadReceiver, new IntentFilter("com.evreno.wanjuan.DownLoadActivity"));
		// Must follow registration, or the rebroadcast tasks would reach no receiver.
		downLoadManager.reBroadcastAddAllTask();
	}

	/**
	 * 下载中的任务暂停, 暂停或失败的任务继续
	 */
	class TaskClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DDownLoadTask dDownLoadTask = dDownLoadTasks.get(position);
			// res_status 0 pauses; every other value, paused or failed, continues.
			if (dDownLoadTask.res_status == 0) {
				downLoadManager.pauseTask(dDownLoadTask.id);
			} else {
				downLoadManager.continueTask(dDownLoadTask.id);
			}
			// 行显示记录中的状态与已下载的大小
			DDownLoadTask stored = new DDownLoadTaskManager().findById(dDownLoadTask.id);
			// Storing the re-read task keeps the next tap's status check current.
			dDownLoadTasks.set(position, stored);
			// Refreshes just the tapped row instead of the whole adapter.
			new DownLoadTaskViewHolder(view).setData(stored);
		}
	}

	class TaskLongClickListener implements AdapterView.OnItemLongClickListener {
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Captured final so the dialog's button deletes the row that was long-pressed.
			final DDownLoadTask dDownLoadTask = dDownLoadTasks.get(position);
			new AlertDialog.Builder(DownLoadActivity.this)
					.setTitle(dDownLoadTask.res_name)
					.setMessage(R.string.download_delete_confirm)
					.setPositiveButton(R.string.download_delete, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							downLoadManager.deleteTask(dDownLoadTask.id);
						}
					})
					.setNegativeButton(R.string.download_cancel, null)
					.show();
			// Returning true consumes the long press, so the row's tap listener does not also
			// fire.
			return true;
		}
	}

	class DeleteAllClickListener implements View.OnClickListener {
		public void onClick(View v) {
			DeleteAllTask task = new DeleteAllTask();
			task.setListener(DeleteAllTaskListener);
			task.execute();
		}
	}

	private TaskListener DeleteAllTaskListener = new TaskAdapter() {
		@Override
		public void onPreExecute(GenericTask task) {
			super.onPreExecute(task);
			// Shown before the background work starts.
			progressDialog.show();
		}

		@Override
		public void onPostExecute(GenericTask task, TaskResult result) {
			super.onPostExecute(task, result);
			// 清空清单并关闭提示框
			downLoadTaskAdapter.removeAll();
		}

		@Override
		public String getName() {
			return "DeleteAllTaskListener";
		}
	};

	/**
	 * 停下并删除每个任务 (连同已下载的部分), 再清空排队和暂停的任务
	 */
	private class DeleteAllTask extends GenericTask {
		@Override
		protected TaskResult _doInBackground(TaskParams... params) {
			// Reads a fresh list from the store rather than the adapter's list.
			for (DDownLoadTask dDownLoadTask : new DDownLoadTaskManager().getDownLoads()) {
				downLoadManager.deleteTask(dDownLoadTask.id);
			}
			downLoadManager.delAllTask();
			return TaskResult.OK;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so MobclickAgent can time the page session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate before the activity is torn down.
		unregisterReceiver(downLoadReceiver);
		super.onDestroy();
	}
}
