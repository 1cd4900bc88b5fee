/*
 * Holds one row of the download table, read by DownLoadTable.parseCursor and written back through
 * getContentValues.
 */
package com.mirotro.framework.data.model;

import android.content.ContentValues;

/**
 * A book download: a row of the "download" table. res_status is 0 downloading, 1 paused, 2 failed.
 */
public class DDownLoadTask {
	public long id;
	public int res_downid;
	public String res_name;
	public String res_author;
	public String res_image;
	public String res_url;
	public long res_length;
	public long res_download_len;
	public int res_status;

	public ContentValues getContentValues() {
		// id is left out, so an insert lets AUTOINCREMENT assign _id and an update never touches
		// the key.
		ContentValues cv = new ContentValues();
		cv.put("res_downid", res_downid);
		cv.put("res_name", res_name);
		cv.put("res_author", res_author);
		cv.put("res_image", res_image);
		cv.put("res_url", res_url);
		cv.put("res_length", res_length);
		cv.put("res_download_len", res_download_len);
		cv.put("res_status", res_status);
		return cv;
	}
}
