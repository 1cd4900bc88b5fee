/*
 * Data access for the "plugin" table, using plugin_down_status as a state column.
 * updateDownComplete writes 1, and updateFontsUsing writes 2 to one row after resetFontStatus
 * turns every status of 1 or more back to 1. findByUsing and the two-argument type query read
 * these states back, and rows become DPlugin objects through PluginTable.parseCursor.
 * updateDownUrl upserts by plugin_name.
 */
package com.mirotro.framework.data.manager;

import android.content.ContentValues;
import android.database.Cursor;

import com.mirotro.framework.data.model.DPlugin;
import com.mirotro.framework.data.table.PluginTable;

import java.util.ArrayList;
import java.util.List;

public class DPluginManager extends DBaseManager<DPlugin> implements
		IManager<DPlugin> {

	public DPluginManager() {
		this.table = "plugin";
	}

	@Override
	public boolean update(DPlugin model) {
		return false;
	}

	/**
	 * When a row with this plugin_name exists, only url, size, name and image are overwritten, so
	 * its status, path and info stay. Otherwise the whole model is inserted.
	 */
	public void updateDownUrl(DPlugin model) {
		if (isExistsByField("plugin_name", model.name)) {
			ContentValues cv = new ContentValues();
			cv.put("plugin_down_url", model.down_url);
			cv.put("plugin_size", model.size);
			cv.put("plugin_name", model.name);
			cv.put("plugin_image", model.image);
			updateByField(cv, "plugin_name", model.name);
		} else {
			add(model);
		}
	}

	/**
	 * Rows with status 0 are untouched; any row at 2 drops back to 1.
	 */
	public void resetFontStatus() {
		mdb.execSQL("UPDATE " + table + " SET " + "plugin_down_status"
				+ " =  " + String.valueOf(1)
				+ " WHERE " + "plugin_down_status" + " >="
				+ String.valueOf(1));
	}

	/**
	 * Returns the first row with status 2, or null when none has it.
	 */
	public DPlugin findByUsing() {
		DPlugin result = null;
		Cursor mCursor = mdb.rawQuery("SELECT * FROM " + table + " WHERE "
				+ "plugin_down_status" + "="
				+ String.valueOf(2), null);
		if (mCursor.moveToFirst()) {
			result = PluginTable.parseCursor(mCursor);
			mCursor.close();
		} else {
			mCursor.close();
		}
		return result;
	}

	/**
	 * The reset must come first; done after the update, it would also turn the chosen row back to
	 * 1. Through this method, only the chosen row ends at 2.
	 */
	public void updateFontsUsing(String id) {
		resetFontStatus();
		ContentValues cv = new ContentValues();
		cv.put("plugin_down_status", 2);
		updateById(id, cv);
	}

	/**
	 * Writes status 1 together with the path and info, the same value resetFontStatus restores.
	 */
	public void updateDownComplete(String id, String path, String info) {
		ContentValues cv = new ContentValues();
		cv.put("plugin_down_status", 1);
		cv.put("plugin_down_path", path);
		cv.put("plugin_info", info);
		updateById(id, cv);
	}

	@Override
	public boolean delete(int id) {
		return false;
	}

	@Override
	public boolean add(DPlugin model) {
		mdb.insert(table, null, model.getContentValues());
		return false;
	}

	/**
	 * Unlike add, returns the insert result: the new row id, or -1 when SQLiteDatabase.insert
	 * fails.
	 */
	public long addFont(DPlugin model) {
		return mdb.insert(table, null, model.getContentValues());
	}

	@Override
	public boolean deleteAll() {
		mdb.execSQL("DELETE FROM " + table);
		return false;
	}

	/**
	 * Returns null when no row has this _id; the cursor is closed on both branches.
	 */
	public DPlugin findById(long taskid) {
		DPlugin result = null;
		Cursor mCursor = mdb.rawQuery("SELECT * FROM " + table + " WHERE _id="
				+ String.valueOf(taskid), null);
		if (mCursor.moveToFirst()) {
			result = PluginTable.parseCursor(mCursor);
			mCursor.close();
		} else {
			mCursor.close();
		}
		return result;
	}

	@Override
	public DPlugin findById(int id) {
		return null;
	}

	/**
	 * Returns every row of the type whatever its status, or an empty list.
	 */
	public List<DPlugin> getPluginsByType(int type) {
		Cursor mCursor = mdb.rawQuery("SELECT * FROM " + table + " WHERE "
				+ "plugin_type" + "=" + type, null);
		List<DPlugin> dPlugins = new ArrayList<DPlugin>();
		try {
			if (mCursor.moveToFirst()) {
				do {
					DPlugin dPlugin = PluginTable.parseCursor(mCursor);
					dPlugins.add(dPlugin);
				} while (mCursor.moveToNext());
			}
		} finally {
			mCursor.close();
		}
		return dPlugins;
	}

	/**
	 * Status is compared with >=: down_status 1 yields rows at 1 and 2, and 2 yields only the row
	 * in use.
	 */
	public List<DPlugin> getPluginsByType(int type, int down_status) {
		Cursor mCursor = mdb.rawQuery("SELECT * FROM " + table + " WHERE "
				+ "plugin_type" + "=" + type + " and plugin_down_status>="
				+ down_status, null);
		List<DPlugin> dPlugins = new ArrayList<DPlugin>();
		try {
			if (mCursor.moveToFirst()) {
				do {
					DPlugin dPlugin = PluginTable.parseCursor(mCursor);
					dPlugins.add(dPlugin);
				} while (mCursor.moveToNext());
			}
		} finally {
			mCursor.close();
		}
		return dPlugins;
	}

}
