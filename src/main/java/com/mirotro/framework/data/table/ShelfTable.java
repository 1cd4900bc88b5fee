/*
 * Defines the shelf table's schema and maps a cursor row back to a DShelf; DataBase runs
 * CREATE_TABLE when the database is first created.
 */
package com.mirotro.framework.data.table;

import android.database.Cursor;

import com.mirotro.framework.data.model.DShelf;

/**
 * The "shelf" table: the books on the shelf.
 */
public class ShelfTable {
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS shelf ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, bookid INTEGER, downid INTEGER, "
			+ "downstatus INTEGER, name TEXT, author TEXT, image TEXT, path TEXT, encoding TEXT, "
			+ "length INTEGER, type INTEGER, startpoint INTEGER, readtime INTEGER)";

	/**
	 * Reads only the columns DShelf holds; bookid, downid, downstatus and readtime stay in the row
	 * but are not read back. The cursor must be positioned on a row.
	 */
	public static DShelf parseCursor(Cursor c) {
		DShelf shelf = new DShelf();
		shelf.id = c.getInt(c.getColumnIndex("_id"));
		shelf.name = c.getString(c.getColumnIndex("name"));
		shelf.author = c.getString(c.getColumnIndex("author"));
		shelf.image = c.getString(c.getColumnIndex("image"));
		shelf.path = c.getString(c.getColumnIndex("path"));
		shelf.encoding = c.getString(c.getColumnIndex("encoding"));
		shelf.length = c.getLong(c.getColumnIndex("length"));
		shelf.type = c.getInt(c.getColumnIndex("type"));
		shelf.startpoint = c.getLong(c.getColumnIndex("startpoint"));
		return shelf;
	}
}
