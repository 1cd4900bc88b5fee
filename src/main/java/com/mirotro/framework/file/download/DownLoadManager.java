package com.mirotro.framework.file.download;

import android.content.Context;
import android.content.Intent;

import com.mirotro.framework.configuration.CoreApplication;
import com.mirotro.framework.data.manager.DDownLoadTaskManager;
import com.mirotro.framework.data.manager.DShelfManager;
import com.mirotro.framework.data.model.DDownLoadTask;
import com.mirotro.framework.data.model.DShelf;
import com.mirotro.framework.file.handler.DownLoadHandler;
import com.mirotro.framework.file.tools.FileCharsetDetector;
import com.mirotro.framework.file.tools.StorageUtils;
import com.mirotro.framework.ui.controls.CustomToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 
 * 用于用文本下载的管理
 * 
 */
public class DownLoadManager extends Thread {

	// 监听后台进程操作的标识
	private Boolean isRunning = false;

	// 上下文句柄
	private Context mContext;

	// 等待下载的任务队列
	private TaskQueue mTaskQueue;

	// 下载任务
	private List<DownLoadTask> mDownLoadingTasks; // 正在下载的任务

	// 暂停任务
	private List<DownLoadTask> mPausingTasks; // 已暂停的任务

	// 最大请务总数
	private static final int MAX_TASK_COUNT = 100;
	// 最大任务下载线程
	private static final int MAX_DOWNLOAD_THREAD_COUNT = 6;

	/**
	 * 任务管理的构造函数
	 * 
	 * @param context
	 * 
	 *            上下文句柄
	 */
	public DownLoadManager(Context context) {
		this.mContext = context;
		mTaskQueue = new TaskQueue();
		mDownLoadingTasks = new ArrayList<DownLoadTask>();
		mPausingTasks = new ArrayList<DownLoadTask>();
	}

	/**
	 * 开始管理任务
	 */
	public void startManage() {
		isRunning = true;
		start();
	}

	/**
	 * 关闭任务管理
	 */
	public void close() {
		isRunning = false;

		pauseAllTask();
		// Wakes the waiting poll, which returns no task once the manager is closed.
		interrupt();
	}

	/**
	 * 是否在运行
	 * 
	 * @return
	 */
	public boolean isRunning() {
		return isRunning;
	}

	@Override
	public void run() {
		super.run();

		// Each pass blocks in poll until a task is queued and fewer than MAX_DOWNLOAD_THREAD_COUNT
		// tasks are downloading, so the loop only ever adds up to six concurrent downloads; poll
		// gives no task once the manager is closed.
		while (isRunning) {
			// 获取任务队列中的任务
			DownLoadTask task = mTaskQueue.poll();
			if (task == null) {
				break;
			}
			// The task joins the downloading list before execute, so the slot count seen by poll
			// already includes it.
			mDownLoadingTasks.add(task);
			task.execute();
		}
	}

	/**
	 * 添加一个任务
	 * 
	 * @param taskid
	 * 
	 *            下载任务的编号
	 */
	public void addTask(long taskid) {
		DDownLoadTaskManager dDownLoadTaskManager = new DDownLoadTaskManager();
		DDownLoadTask dDownLoad = dDownLoadTaskManager.findById(taskid);
		if (!StorageUtils.isSDCardPresent()) {
			CustomToast customToast = new CustomToast(CoreApplication.mContext);
			customToast.setText("未发现SD卡");
			customToast.setDuration(10);
			customToast.show();
		} else if (!StorageUtils.isSdCardWritable()) {
			CustomToast customToast = new CustomToast(CoreApplication.mContext);
			customToast.setText("SD卡不能读写");
			customToast.setDuration(10);
			customToast.show();
		} else if (getTotalTaskCount() >= MAX_TASK_COUNT) {
			CustomToast customToast = new CustomToast(CoreApplication.mContext);
			customToast.setText("任务列表已满");
			customToast.setDuration(10);
			customToast.show();
		} else {
			try {
				addTask(newDownLoadTask(dDownLoad));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 添加一个任务
	 * 
	 * @param task
	 *            一次下载任务
	 */
	private void addTask(DownLoadTask task) {
		// The add broadcast goes out before the task is queued; the receiver ignores task ids of
		// zero or less.
		broadcastAddTask(task.getTaskId());
		mTaskQueue.offer(task);
		// The manager thread is started lazily on the first added task.
		if (!isAlive()) {
			startManage();
		}
	}

	/**
	 * 发送加任务广播
	 * 
	 * @param taskid
	 */
	private void broadcastAddTask(long taskid) {
		broadcastAddTask(taskid, false);
	}

	/**
	 * 发送加任务广播
	 * 
	 * @param taskid
	 * @param isInterrupt
	 */
	private void broadcastAddTask(long taskid, boolean isInterrupt) {
		// All notices share this action; the type extra selects how the receiver handles them: 0
		// progress, 1 completed, 4 deleted, 6 added, 9 error, 10 downloading ended.
		Intent nofityIntent = new Intent(
				"com.evreno.wanjuan.DownLoadActivity");
		nofityIntent.putExtra("type", 6);
		nofityIntent.putExtra("taskid", taskid);
		nofityIntent.putExtra("is_paused", isInterrupt);
		mContext.sendBroadcast(nofityIntent);
	}

	/**
	 * 重新发送全部的广播
	 */
	public void reBroadcastAddAllTask() {
		for (int i = 0; i < mDownLoadingTasks.size(); i++) {
			DownLoadTask task = mDownLoadingTasks.get(i);
			// Downloading tasks report their interrupt flag; queued and paused tasks always send
			// false.
			broadcastAddTask(task.getTaskId(), task.isInterrupt());
		}

		for (int i = 0; i < mTaskQueue.size(); i++) {
			DownLoadTask task = mTaskQueue.get(i);
			broadcastAddTask(task.getTaskId());
		}

		for (int i = 0; i < mPausingTasks.size(); i++) {
			DownLoadTask task = mPausingTasks.get(i);
			broadcastAddTask(task.getTaskId());
		}
	}

	/**
	 * 正在下载或排队的任务中是否有该任务
	 * 
	 * @param taskid
	 *            任务编号
	 * @return
	 */
	public boolean hasTask(long taskid) {
		for (int i = 0; i < mDownLoadingTasks.size(); i++) {
			DownLoadTask task = mDownLoadingTasks.get(i);
			if (task.getTaskId() == taskid) {
				return true;
			}
		}

		for (int i = 0; i < mTaskQueue.size(); i++) {
			DownLoadTask task = mTaskQueue.get(i);
			if (task != null && task.getTaskId() == taskid) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 获得任务
	 * 
	 * @param position
	 * @return
	 */
	public DownLoadTask getTask(int position) {
		if (position >= mDownLoadingTasks.size()) {
			// Positions run over downloading tasks first, then queued ones: with 2 downloading,
			// position 3 maps to queue index 1. Paused tasks are not reachable by position.
			return mTaskQueue.get(position - mDownLoadingTasks.size());
		} else {
			return mDownLoadingTasks.get(position);
		}
	}

	/*
	 * 获取排队的任务总数
	 * 
	 * @return
	 */
	public int getQueueTaskCount() {
		return mTaskQueue.size();
	}

	/**
	 * 获取正在下载的任务总数
	 * 
	 * @return
	 */
	public int getDownLoadingTaskCount() {
		return mDownLoadingTasks.size();
	}

	/**
	 * 获取暂停的任务总数
	 * 
	 * @return
	 */
	public int getPausingTaskCount() {
		return mPausingTasks.size();
	}

	/**
	 * 获取任务总数
	 * 
	 * @return
	 */
	public int getTotalTaskCount() {
		return getQueueTaskCount() + getDownLoadingTaskCount()
				+ getPausingTaskCount();
	}

	/**
	 * 暂停下载任务
	 * 
	 * @param taskid
	 */
	synchronized public void pauseTask(long taskid) {
		DDownLoadTaskManager dDownLoadTaskManager = new DDownLoadTaskManager();
		// Status 1 marks a task paused in the store; continueTask writes 0 and a download error
		// writes 2.
		dDownLoadTaskManager.updateDownStatus(taskid, 1);// 设置暂停状态
		for (int i = 0; i < mDownLoadingTasks.size(); i++) {
			DownLoadTask task = mDownLoadingTasks.get(i);
			if (task != null && task.getTaskId() == taskid) {
				// Saves the bytes downloaded so far before the task is cancelled.
				dDownLoadTaskManager.updateDownSize(taskid, task.getDownLoadSize());
				pauseTask(task);
			}
		}

		// A queued task has not started yet, so it waits in the paused list as it is.
		for (int i = 0; i < mTaskQueue.size(); i++) {
			DownLoadTask task = mTaskQueue.get(i);
			if (task != null && task.getTaskId() == taskid) {
				mTaskQueue.remove(task);
				mPausingTasks.add(task);
			}
		}
	}

	/**
	 * 删除所有的任务
	 */
	synchronized public void delAllTask() {
		while (mTaskQueue.size() > 0) {
			DownLoadTask task = mTaskQueue.get(0);
			mTaskQueue.remove(task);
		}

		while (mPausingTasks.size() > 0) {
			DownLoadTask task = mPausingTasks.get(0);
			mPausingTasks.remove(task);
		}
	}

	/**
	 * 暂停所有下载任务
	 */
	synchronized public void pauseAllTask() {
		int i = 0;

		for (i = 0; i < mDownLoadingTasks.size(); i++) {
			DownLoadTask task = mDownLoadingTasks.get(i);
			task.onCancelled();
		}

		while (mTaskQueue.size() > 0) {
			DownLoadTask task = mTaskQueue.get(0);
			mTaskQueue.remove(task);
			mPausingTasks.add(task);
		}

		// The cancelled downloads give up their download slots.
		while (mDownLoadingTasks.size() > 0) {
			DownLoadTask task = mDownLoadingTasks.get(0);
			mDownLoadingTasks.remove(task);
		}
	}

	/**
	 * 删除下载任务
	 * 
	 * @param taskid
	 */
	synchronized public void deleteTask(long taskid) {
		DDownLoadTaskManager dDownLoadTaskManager = new DDownLoadTaskManager();
		dDownLoadTaskManager.delete(taskid);
		// The partial file is deleted before the running task is cancelled and gives up its
		// download slot; the queue and paused lists are then searched for the same id as well.
		for (int i = 0; i < mDownLoadingTasks.size(); i++) {
			DownLoadTask task = mDownLoadingTasks.get(i);
			if (task != null && task.getTaskId() == taskid) {
				File file = task.getFile();
				if (file.exists()) {
					file.delete();
				}

				task.onCancelled();
				mDownLoadingTasks.remove(task);
				break;
			}
		}

		for (int i = 0; i < mTaskQueue.size(); i++) {
			DownLoadTask task = mTaskQueue.get(i);
			if (task != null && task.getTaskId() == taskid) {
				mTaskQueue.remove(task);
			}
		}

		for (int i = 0; i < mPausingTasks.size(); i++) {
			DownLoadTask task = mPausingTasks.get(i);
			if (task != null && task.getTaskId() == taskid) {
				mPausingTasks.remove(task);
			}
		}

		// Type 4 tells the receiver to drop the row for this id.
		Intent nofityIntent = new Intent(
				"com.evreno.wanjuan.DownLoadActivity");
		nofityIntent.putExtra("type", 4);
		nofityIntent.putExtra("taskid", taskid);
		mContext.sendBroadcast(nofityIntent);
	}

	/**
	 * 继续下载任务
	 * 
	 * @param taskid
	 */
	synchronized public void continueTask(long taskid) {
		// Only acts when the id is not already downloading or queued; the search leaves task at the
		// last paused entry, so the id is checked again before resuming.
		if (!hasTask(taskid)) { // 任务不存在
			DownLoadTask task = null;
			if (mPausingTasks.size() > 0) {
				for (int i = 0; i < mPausingTasks.size(); i++) {
					task = mPausingTasks.get(i);
					if (task != null && task.getTaskId() == taskid) {
						break;
					}
				}

				// No paused task with this id exists, so the task is rebuilt from its stored
				// record.
				if (task == null || task.getTaskId() != taskid) {
					addTask(taskid);
				} else {
					continueTask(task);
				}
			} else {
				addTask(taskid);
			}

			// 设置继续状态
			DDownLoadTaskManager dDownLoadTaskManager = new DDownLoadTaskManager();
			dDownLoadTaskManager.updateDownStatus(taskid, 0);
		}
	}

	/**
	 * 暂停任务
	 * 
	 * @param task
	 */
	synchronized public void pauseTask(DownLoadTask task) {
		if (task != null) {
			task.onCancelled();
			try {
				mDownLoadingTasks.remove(task);
				// A fresh task object is built for the paused list from the same record, since the
				// cancelled one is not restarted.
				DownLoadTask pauseTask = newDownLoadTask(task.dDownLoad);
				mPausingTasks.add(pauseTask);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 继续任务
	 * 
	 * @param task
	 */
	synchronized public void continueTask(DownLoadTask task) {
		if (task != null) {
			mPausingTasks.remove(task);
			mTaskQueue.offer(task);
		}
	}

	/**
	 * 完成任务
	 * 
	 * @param task
	 */
	synchronized public void completeTask(DownLoadTask task) {
		// Guards against finishing a task twice; only a task still in the downloading list is
		// moved to the shelf.
		if (mDownLoadingTasks.contains(task)) { // 在下载任务中
			DDownLoadTaskManager dDownLoadTaskManager = new DDownLoadTaskManager();
			// The download record is deleted once complete, before the file is added as a shelf
			// entry.
			dDownLoadTaskManager.delete(task.getTaskId());
			mDownLoadingTasks.remove(task);

			// 剔除下载线程
			Intent depressIntent = new Intent(
					"com.evreno.wanjuan.DownLoadActivity");
			depressIntent.putExtra("type", 10);
			depressIntent.putExtra("taskid", task.getTaskId());
			mContext.sendBroadcast(depressIntent);

			// 下载完进入书架的操作
			File file = DownLoadHandler.handleFile(task.getFile());
			DShelf dShelf = new DShelf();
			DShelfManager dShelfManager = new DShelfManager();
			dShelf.author = task.dDownLoad.res_author;
			FileCharsetDetector codeDetector = new FileCharsetDetector();
			try {
				dShelf.encoding = codeDetector.guessFileEncoding(file);
				// A plain ASCII guess, or a failed detection, is stored as GB2312, a superset of
				// ASCII.
				if (dShelf.encoding.equals("ASCII")) {
					dShelf.encoding = "GB2312";
				}
			} catch (FileNotFoundException e) {
				dShelf.encoding = "GB2312";
			} catch (IOException e) {
				dShelf.encoding = "GB2312";
			}
			dShelf.image = task.dDownLoad.res_image;
			dShelf.length = file.length();
			dShelf.name = task.dDownLoad.res_name;
			dShelf.path = file.getPath();
			dShelf.type = 0;
			dShelfManager.add(dShelf);
			CustomToast customToast = new CustomToast(CoreApplication.mContext);
			customToast.setText(dShelf.name + "下载完成，请到书架上查看!");
			customToast.setDuration(10);
			customToast.show();

			// 通知任务完成
			Intent nofityIntent = new Intent(
					"com.evreno.wanjuan.DownLoadActivity");
			nofityIntent.putExtra("type", 1);
			nofityIntent.putExtra("taskid", task.getTaskId());
			mContext.sendBroadcast(nofityIntent);
		}
	}

	/**
	 * 创建一个新的下载任务
	 * 
	 * @param downLoad
	 * @return
	 * @throws MalformedURLException
	 */
	private DownLoadTask newDownLoadTask(DDownLoadTask downLoad)
			throws MalformedURLException {
		// 任务监听
		DownLoadTaskListener listener = new DownLoadTaskListener() {

			@Override
			public void updateProcess(DownLoadTask task) {
				Intent updateIntent = new Intent(
						"com.evreno.wanjuan.DownLoadActivity");
				updateIntent.putExtra("type", 0);
				// Builds text such as "12kbps | 1.2M / 3.4M" for the list row; the percentage is
				// sent separately.
				updateIntent.putExtra("process_speed", task.getDownLoadSpeed()
						+ "kbps | "
						+ StorageUtils.size(task.getDownLoadSize()) + " / "
						+ StorageUtils.size(task.getTotalSize()));
				updateIntent.putExtra("process_progress",
						task.getDownLoadPercent());
				updateIntent.putExtra("taskid", task.getTaskId());
				mContext.sendBroadcast(updateIntent);
			}

			@Override
			public void preDownLoad(DownLoadTask task) {
			}

			@Override
			public void finishDownLoad(DownLoadTask task) {
				completeTask(task);
			}

			@Override
			public void errorDownLoad(DownLoadTask task, Throwable error) {
				// Only a non-null error updates the store to status 2, frees the task's download
				// slot (continueTask then starts it again) and notifies the list.
				if(error != null) {
					mDownLoadingTasks.remove(task);
					DDownLoadTaskManager dDownLoadTaskManager = new DDownLoadTaskManager();
					dDownLoadTaskManager.updateDownSize(task.getTaskId(), task.getDownLoadSize());
					dDownLoadTaskManager.updateDownStatus(task.getTaskId(), 2);
					CustomToast customToast = new CustomToast(CoreApplication.mContext);
					customToast.setText("下载地址失效，请切换地址下载!");
					customToast.setDuration(10);
					customToast.show();
					// 下载线程错误
					Intent nofityIntent = new Intent(
							"com.evreno.wanjuan.DownLoadActivity");
					nofityIntent.putExtra("type", 9);
					nofityIntent.putExtra("taskid", task.getTaskId());
					mContext.sendBroadcast(nofityIntent);
				}
			}
		};
		return new DownLoadTask(mContext, downLoad, listener);
	}

	/**
	 * 任务管理队列(下载线程未满时才取出任务)
	 * 
	 */
	private class TaskQueue {

		private Queue<DownLoadTask> taskQueue = new LinkedList<DownLoadTask>();

		public TaskQueue() {

		}

		/**
		 * 添加任务
		 * 
		 * @param task
		 *            下载任务
		 */
		public void offer(DownLoadTask task) {
			this.taskQueue.offer(task);
		}

		/**
		 * 获取一次下载任务
		 * 
		 * @return
		 */
		public DownLoadTask poll() {
			DownLoadTask result = null;

			// Busy-waits with a one second sleep instead of blocking, until the manager is closed;
			// the task is taken off the queue only once a download slot is free, so a queued task
			// stays countable and listed while it waits.
			while (isRunning) {
				boolean canDownLoad = false;
				if (mDownLoadingTasks.size() < MAX_DOWNLOAD_THREAD_COUNT) {
					result = this.taskQueue.poll();
					canDownLoad = true;
				}

				// result can be null while a slot is free but the queue is empty; both conditions
				// must hold before returning.
				if (result != null && canDownLoad) {
					break;
				} else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					continue;
				}
			}

			return result;
		}

		/**
		 * 根据位置取数据
		 * 
		 * @param position
		 * @return
		 */
		public DownLoadTask get(int position) {
			// Out-of-range positions give null rather than throwing, which callers iterating by
			// size rely on when the queue shrinks.
			if (position >= size()) {
				return null;
			} else {
				return ((LinkedList<DownLoadTask>) taskQueue).get(position);
			}
		}

		/**
		 * 获取队列长度
		 * 
		 * @return
		 */
		public int size() {
			return this.taskQueue.size();
		}

		/**
		 * 删除某位置上的数据
		 * 
		 * @param position
		 * @return
		 */
		public boolean remove(int position) {
			return this.taskQueue.remove(get(position));
		}

		/**
		 * 删除指定的任务
		 * 
		 * @param task
		 * @return
		 */
		public boolean remove(DownLoadTask task) {
			return this.taskQueue.remove(task);
		}
	}
}
