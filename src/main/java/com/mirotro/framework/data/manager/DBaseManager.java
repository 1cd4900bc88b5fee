/*
 * Gives table managers existence checks, updates and deletes by column value. They work on the
 * table a subclass names in table, through the writable database opened from CoreApplication.mDb
 * when the manager is built.
 */
package com.mirotro.framework.data.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirotro.framework.configuration.CoreApplication;

/**
 * The row operations the table managers share, on the app's database; rows are keyed by _id.
 */
public abstract class DBaseManager<T> {
	protected String table;
	protected SQLiteDatabase mdb = CoreApplication.mDb.getWritableDatabase();

	public boolean isExistsByField(String field, String value) {
		// The field name goes into the SQL as given, while the value is bound; moveToFirst is true
		// when at least one row matches.
		Cursor c = mdb.query(table, new String[] { "_id" }, field + " = ?", new String[] { value },
				null, null, null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public void updateById(String id, ContentValues cv) {
		mdb.update(table, cv, "_id = ?", new String[] { id });
	}

	public void deleteById(String id) {
		deleteByField("_id", id);
	}

	public void deleteByField(String field, String value) {
		mdb.delete(table, field + " = ?", new String[] { value });
	}
}
