/*
 * Opens or creates the app-private books.db for a named client, and keeps the most recently built
 * instance in ourInstance.
 */
package com.mirotro.android.reader.library;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The reader's books database, books.db, opened for the named client (CoreApplication: "READER").
 */
public class SQLiteBooksDatabase {
	private static SQLiteBooksDatabase ourInstance;
	private final String myClient;
	private final SQLiteDatabase myDatabase;

	public SQLiteBooksDatabase(Context context, String client) {
		// Every construction replaces ourInstance, so it always points to the latest object.
		ourInstance = this;
		myClient = client;
		myDatabase = context.openOrCreateDatabase("books.db", Context.MODE_PRIVATE, null);
	}
}
