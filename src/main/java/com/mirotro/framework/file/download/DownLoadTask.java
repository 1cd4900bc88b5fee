/*
 * Downloads one book file for a download row on the AsyncTask thread pool, resuming from what the
 * file on storage already holds. doInBackground streams the response into the file and publishes
 * whole-percent changes. onPostExecute then reports success or the caught IOException. The
 * volatile fields are written on the worker thread and read on the UI thread through the getters.
 */
package com.mirotro.framework.file.download;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.mirotro.framework.configuration.Configuration;
import com.mirotro.framework.data.manager.DDownLoadTaskManager;
import com.mirotro.framework.data.model.DDownLoadTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 
 * 一个图书文件的下载: 从已下载的长度处续传, 可暂停
 * 
 */
public class DownLoadTask extends AsyncTask<Void, Integer, Throwable> {

	// 下载的记录
	public DDownLoadTask dDownLoad;

	private DownLoadTaskListener listener;
	private URL url;
	private File file;

	// 是否被暂停或删除
	private volatile boolean interrupt = false;
	// 本次开始前已下载的字节数
	private long previousSize;
	private volatile long downLoadSize;
	private volatile long totalSize;
	private volatile long downLoadSpeed;
	private long startTime;

	public DownLoadTask(Context context, DDownLoadTask dDownLoad, DownLoadTaskListener listener)
			throws MalformedURLException {
		this.dDownLoad = dDownLoad;
		this.listener = listener;
		this.url = new URL(dDownLoad.res_url);
		// Only the last path segment is kept: a URL path /files/a/book.zip is saved as
		// <storage>/wanjuan/books/book.zip.
		String name = new File(url.getPath()).getName();
		this.file = new File(Environment.getExternalStorageDirectory() + Configuration.getBookPath(), name);
		this.totalSize = dDownLoad.res_length;
	}

	/**
	 * 在线程池上开始下载, 管理器的多个任务可同时下载
	 */
	public void execute() {
		executeOnExecutor(THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.preDownLoad(this);
		}
	}

	@Override
	protected Throwable doInBackground(Void... params) {
		startTime = System.currentTimeMillis();
		HttpURLConnection connection = null;
		RandomAccessFile out = null;
		InputStream in = null;
		try {
			file.getParentFile().mkdirs();
			// 文件里已有的内容就是已下载的部分, 从这里续传
			previousSize = file.exists() ? file.length() : 0;
			downLoadSize = previousSize;
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			if (previousSize > 0) {
				// Asks only for the missing tail: with 3000 bytes on disk, the header is
				// bytes=3000-.
				connection.setRequestProperty("Range", "bytes=" + previousSize + "-");
			}
			int code = connection.getResponseCode();
			// 206 honours the range and 200 sends the file from its start; any other code ends the
			// run with an IOException naming the code and the URL.
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code + " " + url);
			}
			if (code == HttpURLConnection.HTTP_OK) {
				// 服务器不支持续传, 从头开始
				previousSize = 0;
				downLoadSize = 0;
			}
			// Content-Length counts only this response, so the kept part is added back: 3000 on
			// disk plus 7000 sent gives 10000, which is also stored in the download row.
			totalSize = previousSize + connection.getContentLength();
			new DDownLoadTaskManager().updateTotalSize(getTaskId(), totalSize);
			in = connection.getInputStream();
			out = new RandomAccessFile(file, "rw");
			// setLength cuts away anything past the kept part (after a 200 answer, the whole old
			// file), and seek places writing right after it.
			out.setLength(previousSize);
			out.seek(previousSize);
			byte[] buffer = new byte[4096];
			int read;
			int percent = -1;
			// interrupt is checked before every read; a stop by the flag and the end of the stream
			// both return null.
			while (!interrupt && (read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
				downLoadSize += read;
				long time = System.currentTimeMillis() - startTime;
				// Bytes of this run per millisecond, roughly KB per second: 512000 bytes in 1000
				// ms gives 512.
				downLoadSpeed = time > 0 ? (downLoadSize - previousSize) / time : 0;
				// Progress is published only when the whole percent changes.
				if (getDownLoadPercent() != percent) {
					percent = (int) getDownLoadPercent();
					publishProgress(percent);
				}
			}
			return null;
		} catch (IOException e) {
			return e;
		} finally {
			try {
				if (out != null) out.close();
				if (in != null) in.close();
			} catch (IOException e) {
			}
			if (connection != null) connection.disconnect();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (listener != null && !interrupt) {
			listener.updateProcess(this);
		}
	}

	@Override
	protected void onPostExecute(Throwable error) {
		// 暂停或删除后不再通知
		if (listener == null || interrupt) {
			return;
		}
		if (error == null) {
			listener.finishDownLoad(this);
		} else {
			listener.errorDownLoad(this, error);
		}
	}

	/**
	 * 暂停或删除时停止下载
	 */
	@Override
	public void onCancelled() {
		// Only sets the flag, which the copy loop and the UI callbacks check.
		interrupt = true;
	}

	public boolean isInterrupt() {
		return interrupt;
	}

	public long getTaskId() {
		return dDownLoad.id;
	}

	public File getFile() {
		return file;
	}

	public long getDownLoadSize() {
		return downLoadSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	/**
	 * 下载速度 (KB/s)
	 */
	public long getDownLoadSpeed() {
		return downLoadSpeed;
	}

	/**
	 * 下载百分比, 0 到 100
	 */
	public long getDownLoadPercent() {
		// Integer percent of totalSize: 2500 of 10000 gives 25. It is 0 while the total is zero or
		// negative, which also avoids dividing by zero.
		return totalSize > 0 ? downLoadSize * 100 / totalSize : 0;
	}
}
