/*
 * Callbacks that a GenericTask makes on the UI thread, plus getName, which every listener must
 * supply.
 */
package com.mirotro.framework.task;

/**
 * What a GenericTask tells its screen, on the UI thread.
 */
public interface TaskListener {
	String getName();

	void onPreExecute(GenericTask task);

	void onPostExecute(GenericTask task, TaskResult result);
}
