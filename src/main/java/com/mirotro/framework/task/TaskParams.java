package com.mirotro.framework.task;

/**
 * The arguments handed to GenericTask.execute; the screens pass none.
 */
public class TaskParams {
}
