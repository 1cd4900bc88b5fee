/*
 * Wraps AsyncTask so that a subclass only supplies _doInBackground and returns a TaskResult, while
 * one optional TaskListener is told before the work starts and after it ends. The listener field
 * is read each time a callback fires, and execute calls onPreExecute before it returns, so
 * setListener must come before execute for the start to be heard. A null listener skips both
 * callbacks.
 */
package com.mirotro.framework.task;

import android.os.AsyncTask;

/**
 * A background task of the screens: _doInBackground runs off the UI thread, and the listener set
 * with setListener hears onPreExecute and onPostExecute on the UI thread.
 */
public abstract class GenericTask extends AsyncTask<TaskParams, Object, TaskResult> {
	private TaskListener mListener;

	protected abstract TaskResult _doInBackground(TaskParams... params);

	public void setListener(TaskListener taskListener) {
		mListener = taskListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mListener != null) {
			mListener.onPreExecute(this);
		}
	}

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		return _doInBackground(params);
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		super.onPostExecute(result);
		if (mListener != null) {
			// A cancelled task gets onCancelled instead of onPostExecute, so in that case the
			// listener hears nothing at the end.
			mListener.onPostExecute(this, result);
		}
	}
}
