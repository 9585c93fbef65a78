/*
 * Wraps one SQLite table from DbHelper whose rows hold name, value and value2. Most methods open a
 * writable database, run one statement and close it again. getString signals a missing name with
 * the text "null", and insertAndUpdate relies on that to choose between insert and update.
 */
package ir.braderex.novinvisit.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DbHandler {

	private DbHelper dbhelper;

	private SQLiteDatabase database;
	
	
	public DbHandler(Context context) {
		dbhelper = new DbHelper(context);
	}

	/**
	 * delete(long) does not call this itself, so the database must already be open when it runs.
	 */
	public void open() throws SQLException {
		database = dbhelper.getWritableDatabase();
	}

	public void close() {
		database.close();
	}



	public void insert(String name,String value,String value2) {

		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("value", value);
		cv.put("value2", value2);
		open();
		// Insert never checks for an existing name, so two calls with the same name leave two
		// rows; insertAndUpdate avoids this by checking first.
		database.insert(dbhelper.getTableName(), "name", cv);
		close();

	}
	
	/**
	 * The name is looked up first. If no row has it a row is inserted; otherwise every row with that
	 * name is updated.
	 */
	public void insertAndUpdate(String name,String value,String value2) {

		open();
		// insertAndUpdate("a","1","2") on an empty table inserts a row; a second call with
		// ("a","3","4") changes that row's value and value2 to "3" and "4".
		if (getString(name, "name").equals("null")) {
			insert(name, value, value2);
		} else {
			update(name, value, value2);
		} 
		
		close();

	}

	public void delete(long id) {
		 database.delete(dbhelper.getTableName(), dbhelper.getRowIdName()+"="+id, null);
	}

	public void delete(String key) {

		open();
		// Removes every row whose name matches key.
		database.delete(dbhelper.getTableName(), "name=?", new String[]{String.valueOf(key)});
		close();
	}

	public void update(String name, String value,String value2) {
		open();
		// String.valueOf turns a null argument into the text "null", which is what gets stored.
		database.execSQL("UPDATE " + dbhelper.getTableName() + " SET value=?,value2=? WHERE name=?;",
				new Object[]{String.valueOf(value), String.valueOf(value2), String.valueOf(name)});
		close();
	}

	public void clearTable(){
		open();
		database.delete(dbhelper.getTableName(), null, null);
		close();
	}
	
	// returns the text "null" when no row has the given name
	public String getString(String name,String column){
		open();
		Cursor cursor = database.rawQuery("SELECT  * FROM " + dbhelper.getTableName()
				+" WHERE name=?", new String[]{String.valueOf(name)});
		// Only the first matching row is read. The cursor and the database are closed on both
		// paths before returning.
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			// If that column does not exist, getColumnIndex returns -1.
			String result = cursor.getString(cursor.getColumnIndex(column));
			cursor.close();
			close();
			return result;
		}else{
			cursor.close();
			close();
			return "null";
		}
	}









	}
