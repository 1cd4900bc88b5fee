/*
 * Gives empty onPreExecute and onPostExecute hooks, so a subclass supplies getName and overrides
 * only the hooks it needs.
 */
package com.mirotro.framework.task;

/**
 * A TaskListener that does nothing; screens override what they need.
 */
public abstract class TaskAdapter implements TaskListener {

	public abstract String getName();

	public void onPreExecute(GenericTask task) {
	}

	public void onPostExecute(GenericTask task, TaskResult result) {
	}
}
