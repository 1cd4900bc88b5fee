/*
 * Holds one row of the shelf table, read by ShelfTable.parseCursor and written through
 * getContentValues.
 */
package com.mirotro.framework.data.model;

import android.content.ContentValues;

/**
 * A book on the shelf: a row of the "shelf" table.
 */
public class DShelf {
	public int id;
	public String name;
	public String author;
	public String image;
	public String path;
	public String encoding;
	public long length;
	public int type;
	public long startpoint;

	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("author", author);
		cv.put("image", image);
		cv.put("path", path);
		cv.put("encoding", encoding);
		cv.put("length", length);
		cv.put("type", type);
		cv.put("startpoint", startpoint);
		// Sets readtime to the current time in milliseconds on every call, so any write through
		// these values refreshes it.
		cv.put("readtime", System.currentTimeMillis());
		return cv;
	}
}
