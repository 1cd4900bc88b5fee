/*
 * Data access for the "shelf" table. add keeps paths unique by checking for the path before
 * inserting. read stamps readtime, which orders getShelfBooks. update and clearCache manage each
 * row's startpoint.
 */
package com.mirotro.framework.data.manager;

import android.content.ContentValues;
import android.database.Cursor;

import com.mirotro.framework.data.model.DShelf;
import com.mirotro.framework.data.table.ShelfTable;

import java.util.ArrayList;
import java.util.List;

public class DShelfManager extends DBaseManager<DShelf> implements
		IManager<DShelf> {

	public DShelfManager() {
		this.table = "shelf";
	}

	@Override
	public boolean deleteAll() {
		clearData();
		return true;
	}

	public boolean isExistBook(int bookid) {
		return isExistsByField("bookid", String.valueOf(bookid));
	}

	public boolean isExistDown(int downid) {
		return isExistsByField("downid", String.valueOf(downid));
	}

	public void clearData() {
		mdb.execSQL("DELETE FROM " + table);
	}

	/**
	 * True when at least one row has downstatus "0".
	 */
	public boolean isDownLoading() {
		return isExistsByField("downstatus", "0");
	}

	/**
	 * Most recently read books come first, because read() stores the current time in readtime.
	 */
	public List<DShelf> getShelfBooks() {
		Cursor mCursor = mdb.rawQuery("SELECT * FROM " + table
				+ " order by readtime desc", null);
		List<DShelf> shelfs = new ArrayList<DShelf>();
		try {
			if (mCursor.moveToFirst()) {
				do {
					DShelf shelf = ShelfTable.parseCursor(mCursor);
					shelfs.add(shelf);
				} while (mCursor.moveToNext());
			}
		} finally {
			mCursor.close();
		}
		return shelfs;
	}

	/**
	 * 阅读书籍后修改读取时间
	 */
	public void read(String id) {
		// Milliseconds since the epoch, so a later read always sorts higher.
		long currTime = System.currentTimeMillis();
		ContentValues cv = new ContentValues();
		cv.put("readtime", currTime);
		updateById(id, cv);
	}

	/**
	 * Only startpoint is written, for the row whose _id equals model.id; the model's other fields
	 * are ignored.
	 */
	@Override
	public boolean update(DShelf model) {
		mdb.execSQL("UPDATE " + table + " SET " + "startpoint" + " = "
				+ model.startpoint + " WHERE " + "_id" + " = " + model.id);
		return true;
	}

	/**
	 * Resets startpoint to 0 on every row at once.
	 */
	public boolean clearCache() {
		mdb.execSQL("UPDATE " + table + " SET " + "startpoint" + " = " + "0");
		return true;
	}

	@Override
	public boolean delete(int id) {
		deleteById(String.valueOf(id));
		return true;
	}

	@Override
	public DShelf findById(int id) {
		DShelf result = null;
		Cursor mCursor = mdb.rawQuery("SELECT * FROM " + table + " WHERE "
				+ "_id" + "=" + id, null);
		try {
			// The cursor is closed in finally even if parsing throws; a missing row gives null.
			result = mCursor.moveToFirst() ? ShelfTable.parseCursor(mCursor) : null;
		} finally {
			mCursor.close();
		}
		return result;
	}

	/**
	 * Reports whether the path exists; it does not return a row.
	 */
	public boolean findByPath(String path) {
		return isExistsByField("path", path);
	}

	public void deleteByPath(String path) {
		deleteByField("path", path);
	}

	/**
	 * An existing path skips the insert but still returns true. False comes only from an
	 * exception, and an insert that fails with -1 does not throw.
	 */
	@Override
	public boolean add(DShelf model) {
		try {
			if (!findByPath(model.path))
				mdb.insert(table, null, model.getContentValues());
		} catch (Exception e) {
			return false;
		}
		return true;
	}

}
