/*
 * Stores unique number strings in one SQLite table, which is opened through the inner
 * SQLiteOpenHelper. The helper and the database handle are static, so every instance shares the
 * connection from the most recent open(). Callers must call open before any query or insert.
 * insert closes that connection after writing, so any further call needs another open. getTable
 * and getAllDataByTable return cursors the caller has to close.
 */
package com.norvavel.ule.lifepay.ule.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class MobileRechargeData
{
	private final static String database_name = "com.norvavel.ule.database";
	private final static String table_name = "mobile";
	private final static int database_version = 1;
	/**
	 * Static, so calling open on one instance replaces the handles seen by all instances.
	 */
	private static Database helper;
	private static SQLiteDatabase database;
	static final class TableRow implements BaseColumns
	{
		TableRow()
		{}

		static final String number = "number";
	}

	public MobileRechargeData open(Context context)
	{
		helper = new Database(context);
		database = helper.getWritableDatabase();
		return this;
	}

	public void close()
	{
		helper.close();
		database.close();
	}

	class Database extends SQLiteOpenHelper
	{
		public Database(Context context)
		{
			super(context, database_name, null, database_version);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// The UNIQUE constraint makes a second insert of the same number fail, so insert
			// returns false instead of adding a duplicate row.
			String sql = "create table if not exists " + table_name + " (" + TableRow._ID + " INTEGER PRIMARY KEY, "
					+ TableRow.number + " text, UNIQUE ("+TableRow.number+")"+");";
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			db.execSQL("drop table if exist " + table_name);
		}
	}

	/**
	 * 插入数据 number
	 *
	 * @param number
	 * @return
	 */
	public boolean insert(String number)
	{
		ContentValues values = new ContentValues();
		values.put(TableRow.number, number);
		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails (for example
		// on a duplicate number), so only a positive id counts as success.
		boolean bl = database.insert(table_name, null, values) > 0;
		close();
		return bl;
	}

	/**
	 * 获取全部数据
	 *
	 * @return
	 */
	public Cursor getTable()
	{
		return database.query(table_name, null, null, null, null, null, null);
	}

	/**
	 * 根据号码删除
	 *
	 * @param number
	 */
	public void delete(String number)
	{
		// String.valueOf turns a null argument into the text "null", so delete(null) only matches
		// a row that holds that exact text.
		database.delete(table_name, TableRow.number + " = ?", new String[] { String.valueOf(number) });
	}

	/**
	 * 获取全部数据
	 * @return
	 */
	public Cursor getAllDataByTable(){
		return database.query(table_name, new String[] { "*"},
				null, null, null, null, null);
	}
	public boolean tabbleIsExist(String tableName){
		boolean result = false;
		if(tableName == null){
			return false;
		}
		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from  sqlite_master "
					+ "where type = 'table' and name = ?;";
			cursor = database.rawQuery(sql, new String[] { tableName.trim() });
			// count(*) always yields one row. The result becomes true only when that count is
			// above zero, and any exception from the query leaves it false.
			if(cursor.moveToNext()){
				int count = cursor.getInt(0);
				if(count > 0){
					result = true;
				}
			}
		} catch (Exception e) {
		}
		if(cursor!=null)
			cursor.close();
		return result;
	}
}
