/*
 * Opens the records.db SQLite file and creates the history table from
 * DatabaseOperations.HISTORY_CREATION when the file is first made.
 */
package com.obbetia.tvpie.player.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {

	public static final String NAME = "records.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which changes no schema.
	 */
	public static final int VERSION = 1;
	
	private static final String TAG = "DatabaseHelper";
	
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "Database file created");
		db.execSQL(DatabaseOperations.HISTORY_CREATION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs both versions; existing tables and rows stay as they are.
		Log.i(TAG, String.format("upgrade database::old_version:%d, new_version:%d", oldVersion, newVersion));
	}
	
}
