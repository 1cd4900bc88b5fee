package com.mirotro.framework.file.download;

/**
 * 下载任务的监听; updateProcess, finishDownLoad 与 errorDownLoad 在主线程上调用
 */
public interface DownLoadTaskListener {

	/**
	 * 下载进度有变化
	 */
	public void updateProcess(DownLoadTask task);

	/**
	 * 开始下载之前
	 */
	public void preDownLoad(DownLoadTask task);

	/**
	 * 下载完成
	 */
	public void finishDownLoad(DownLoadTask task);

	/**
	 * 下载出错
	 */
	public void errorDownLoad(DownLoadTask task, Throwable error);
}
