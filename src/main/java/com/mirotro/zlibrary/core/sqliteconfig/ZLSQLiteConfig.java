/*
 * The constructor records itself as ourInstance and opens or creates the app-private config.db.
 * CREATE TABLE IF NOT EXISTS means that later constructions keep the existing rows.
 */
package com.mirotro.zlibrary.core.sqliteconfig;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The store of the reader's settings: the "config" table of config.db, one value per group and
 * name.
 */
public class ZLSQLiteConfig {
	private static ZLSQLiteConfig ourInstance;
	private final SQLiteDatabase myDatabase;

	public ZLSQLiteConfig(Context context) {
		ourInstance = this;
		myDatabase = context.openOrCreateDatabase("config.db", Context.MODE_PRIVATE, null);
		myDatabase.execSQL("CREATE TABLE IF NOT EXISTS config (groupName TEXT NOT NULL, "
				+ "name TEXT NOT NULL, value TEXT, PRIMARY KEY (groupName, name))");
	}
}
