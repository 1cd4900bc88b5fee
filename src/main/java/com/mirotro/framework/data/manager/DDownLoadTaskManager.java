/*
 * Data access for the "download" table, built on the DBaseManager helpers and its mdb handle.
 * Progress writers each change one column of the row whose _id matches the task id. addTask skips
 * models whose res_downid is already stored. Queries turn rows into models with
 * DownLoadTable.parseCursor.
 */
package com.mirotro.framework.data.manager;

import android.content.ContentValues;
import android.database.Cursor;

import com.mirotro.framework.data.model.DDownLoadTask;
import com.mirotro.framework.data.table.DownLoadTable;

import java.util.ArrayList;
import java.util.List;

public class DDownLoadTaskManager extends DBaseManager<DDownLoadTask> implements
		IManager<DDownLoadTask> {

	/**
	 * Table name read by the inherited helpers and by the raw SQL below.
	 */
	public DDownLoadTaskManager() {
		this.table = "download";
	}

	@Override
	public boolean update(DDownLoadTask model) {
		return false;
	}

	/**
	 * Changes only res_status; size columns are written separately by the two methods below.
	 */
	public void updateDownStatus(long taskid, int status) {
		ContentValues cv = new ContentValues();
		cv.put("res_status", status);
		updateById(String.valueOf(taskid), cv);
	}

	public void updateDownSize(long taskid, long downloadsize) {
		ContentValues cv = new ContentValues();
		cv.put("res_download_len", downloadsize);
		updateById(String.valueOf(taskid), cv);
	}

	public void updateTotalSize(long taskid, long totalsize) {
		ContentValues cv = new ContentValues();
		cv.put("res_length", totalsize);
		updateById(String.valueOf(taskid), cv);
	}

	/**
	 * Long overload for ids returned by addTask. Both delete overloads return true whether or not
	 * a row matched.
	 */
	public boolean delete(long id) {
		deleteById(String.valueOf(id));
		return true;
	}

	@Override
	public boolean delete(int id) {
		deleteById(String.valueOf(id));
		return true;
	}

	@Override
	public boolean add(DDownLoadTask model) {
		// Inserts without the res_downid check that addTask performs, and returns false in every
		// case.
		mdb.insert(table, null, model.getContentValues());
		return false;
	}

	/**
	 * Returns the new row id, or 0 when res_downid already exists. Example: two calls with
	 * res_downid 7 give a row id, then 0. SQLiteDatabase.insert can also return -1 on failure.
	 */
	public long addTask(DDownLoadTask model) {
		long res = 0;
		if (!isExistsByField("res_downid", String.valueOf(model.res_downid))) {
			res = mdb.insert(table, null, model.getContentValues());
		}
		return res;
	}

	@Override
	public boolean deleteAll() {
		mdb.execSQL("DELETE FROM " + table);
		return true;
	}

	/**
	 * Returns null when no row has that _id; the cursor is closed on both branches.
	 */
	public DDownLoadTask findById(long taskid) {
		DDownLoadTask result = null;
		Cursor mCursor = mdb.rawQuery("SELECT * FROM " + table + " WHERE _id="
				+ String.valueOf(taskid), null);
		if (mCursor.moveToFirst()) {
			result = DownLoadTable.parseCursor(mCursor);
			mCursor.close();
		} else {
			mCursor.close();
		}
		return result;
	}

	@Override
	public DDownLoadTask findById(int id) {
		DDownLoadTask result = null;
		Cursor mCursor = mdb.rawQuery("SELECT * FROM " + table + " WHERE _id="
				+ String.valueOf(id), null);
		if (mCursor.moveToFirst()) {
			result = DownLoadTable.parseCursor(mCursor);
			mCursor.close();
		} else {
			mCursor.close();
		}
		return result;
	}

	/**
	 * Newest tasks first by descending _id. An empty table gives an empty list, and finally closes
	 * the cursor even if parsing throws.
	 */
	public List<DDownLoadTask> getDownLoads() {
		Cursor mCursor = mdb.rawQuery("SELECT * FROM " + table
				+ " order by _id desc", null);
		List<DDownLoadTask> dDownLoads = new ArrayList<DDownLoadTask>();
		try {
			if (mCursor.moveToFirst()) {
				do {
					DDownLoadTask dDownLoad = DownLoadTable.parseCursor(mCursor);
					dDownLoads.add(dDownLoad);
				} while (mCursor.moveToNext());
			}
		} finally {
			mCursor.close();
		}
		return dDownLoads;
	}
}
