/*
 * Keeps one SQLiteOpenHelper for wanjuan.db per application context, and creates the shelf and
 * download tables the first time the file is opened.
 */
package com.mirotro.framework.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mirotro.framework.data.table.DownLoadTable;
import com.mirotro.framework.data.table.ShelfTable;

/**
 * The app's database: the shelf and the book downloads.
 */
public class DataBase extends SQLiteOpenHelper {
	private static final String NAME = "wanjuan.db";
	private static final int VERSION = 1;
	private static DataBase instance;
	private final Context context;

	private DataBase(Context context) {
		super(context, NAME, null, VERSION);
		this.context = context;
	}

	/** The one database of the running application. */
	public static synchronized DataBase getInstance(Context context) {
		// The helper is keyed by the application context, so passing any Activity still returns
		// the shared helper and never holds on to the Activity.
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new DataBase(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(ShelfTable.CREATE_TABLE);
		db.execSQL(DownLoadTable.CREATE_TABLE);
	}

	/**
	 * Nothing here changes existing tables when VERSION rises.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
