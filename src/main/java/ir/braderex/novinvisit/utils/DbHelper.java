/*
 * Creates the single data table the first time novinvisit.db is opened at schema version 1;
 * DbHandler gets the table and id column names through the two getters.
 */
package ir.braderex.novinvisit.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database behind DbHandler: one table of name, value, value2 rows.
 */
public class DbHelper extends SQLiteOpenHelper {

	private static final String TABLE_NAME = "data";
	private static final String ROW_ID = "_id";

	public DbHelper(Context context) {
		super(context, "novinvisit.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + ROW_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, value TEXT, value2 TEXT);");
	}

	/**
	 * Nothing migrates, so raising the version number in the constructor would leave the existing
	 * table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public String getTableName() {
		return TABLE_NAME;
	}

	public String getRowIdName() {
		return ROW_ID;
	}
}
