/*
 * The two outcomes a GenericTask's _doInBackground returns and its listener receives.
 */
package com.mirotro.framework.task;

/**
 * How a GenericTask ended.
 */
public enum TaskResult {
	OK, IO_ERROR
}
