/*
 * Keywords live in one SQLite table, and the row id gives the order of searching. open must come
 * before insert, getAllDataByTable or deleteAll, since they use the database it opens; close
 * releases it.
 */
package com.norvavel.ule.lifepay.ule.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * The search history: each keyword once, the last searched first.
 */
public class KeyWordData
{
	private final static String database_name = "com.norvavel.ule.keyword";
	private final static String table_name = "keyword";
	private final static int database_version = 1;
	private Database helper;
	private SQLiteDatabase database;

	static final class TableRow implements BaseColumns
	{
		static final String keyword = "keyword";
	}

	/**
	 * Returns this, so a call such as new KeyWordData().open(context).insert(word) can be chained.
	 */
	public KeyWordData open(Context context)
	{
		helper = new Database(context);
		database = helper.getWritableDatabase();
		return this;
	}

	public void close()
	{
		helper.close();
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
			// An INTEGER PRIMARY KEY is the rowid, so each new row gets a larger id than any row
			// left; that is what orders the history.
			db.execSQL("create table if not exists " + table_name + " (" + TableRow._ID + " INTEGER PRIMARY KEY, "
					+ TableRow.keyword + " text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
		}
	}

	/**
	 * 保存关键字，已有的移到最前
	 */
	public boolean insert(String keyword)
	{
		// Deleting first keeps each keyword to one row, and the re-added row then has the highest
		// id, so it sorts first.
		database.delete(table_name, TableRow.keyword + " = ?", new String[] { keyword });
		ContentValues values = new ContentValues();
		values.put(TableRow.keyword, keyword);
		// SQLiteDatabase.insert returns the new row id, or -1 on failure, so true means a row was
		// added.
		return database.insert(table_name, null, values) > 0;
	}

	/**
	 * 全部关键字，列1是关键字，最近的在前
	 */
	public Cursor getAllDataByTable()
	{
		return database.query(table_name, new String[] { TableRow._ID, TableRow.keyword }, null, null, null, null,
				TableRow._ID + " desc");
	}

	/**
	 * 清空搜索历史
	 */
	public void deleteAll()
	{
		database.delete(table_name, null, null);
	}
}
