/*
 * Defines the download table's schema and maps a cursor row back to a DDownLoadTask; DataBase runs
 * CREATE_TABLE when the database is first created.
 */
package com.mirotro.framework.data.table;

import android.database.Cursor;

import com.mirotro.framework.data.model.DDownLoadTask;

/**
 * The "download" table: the book downloads.
 */
public class DownLoadTable {
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS download ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, res_downid INTEGER, res_name TEXT, "
			+ "res_author TEXT, res_image TEXT, res_url TEXT, res_length INTEGER, "
			+ "res_download_len INTEGER, res_status INTEGER)";

	/**
	 * Columns are found by name, so the cursor must be positioned on a row and carry all nine
	 * columns, whose names must match those getContentValues writes.
	 */
	public static DDownLoadTask parseCursor(Cursor c) {
		DDownLoadTask task = new DDownLoadTask();
		task.id = c.getLong(c.getColumnIndex("_id"));
		task.res_downid = c.getInt(c.getColumnIndex("res_downid"));
		task.res_name = c.getString(c.getColumnIndex("res_name"));
		task.res_author = c.getString(c.getColumnIndex("res_author"));
		task.res_image = c.getString(c.getColumnIndex("res_image"));
		task.res_url = c.getString(c.getColumnIndex("res_url"));
		task.res_length = c.getLong(c.getColumnIndex("res_length"));
		task.res_download_len = c.getLong(c.getColumnIndex("res_download_len"));
		task.res_status = c.getInt(c.getColumnIndex("res_status"));
		return task;
	}
}
