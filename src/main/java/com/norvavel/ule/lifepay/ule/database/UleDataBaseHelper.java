/*
 * Lazily created singleton that uses a Context to open private SQLite databases by name. It runs
 * simple create, bulk-insert and select-all statements on a database handle the caller passes in.
 * The static Context is kept from the first getInstance call until release clears both it and the
 * instance, and the next getInstance then starts afresh.
 */
package com.norvavel.ule.lifepay.ule.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 处理数据库
 *
 */
public class UleDataBaseHelper {

	private static UleDataBaseHelper helper;
	private static Context mContext;
	public static final String ULE_DATABASE = "com.norvavel.ule.database";

	private UleDataBaseHelper(Context context) {
		this.mContext = context;
	}

	public static UleDataBaseHelper getInstance(Context context) {
		if (null == helper) {
			helper = new UleDataBaseHelper(context);
		}
		if (null == mContext) {
			mContext = context;
		}
		return helper;
	}

	/**
	 * 创建或打开数据库
	 *
	 * @param database_name
	 * @return
	 */
	public SQLiteDatabase openOrCreateDatabase(String database_name) {
		return mContext.openOrCreateDatabase(database_name,
				Context.MODE_PRIVATE, null);
	}

	/**
	 * 创建数据库表
	 *
	 * @param database
	 */
	public void createTable(SQLiteDatabase database, String table_name,
			Map<String, String> words) {
		Set<String> keys = words.keySet();
		StringBuilder sb = new StringBuilder();
		// Each entry adds the key, a space and its value with no separator, so each value must end
		// with its own delimiter. Column order follows the map's key order.
		for (Iterator<String> it = keys.iterator(); it.hasNext();) {
			String key = it.next();
			sb.append(key).append(" ").append(words.get(key));
		}
		// Example: {id: "INTEGER,", name: "TEXT,"} builds "id INTEGER,name TEXT,", and dropping
		// the last character gives "id INTEGER,name TEXT". An empty map makes length - 1 negative,
		// and substring then throws.
		String sql = sb.toString();
		// 去掉最后一个字符
		sql = sql.substring(0, sql.length() - 1);
		sql = "create table if not exists " + table_name + "(" + sql + ")";
		database.execSQL(sql);
	}

	public void insertValues(List<ContentValues> values,
			SQLiteDatabase database, String table_name) {
		// Each row is inserted on its own, with no transaction. insert reports a rejected row by
		// returning -1 rather than throwing, so the loop carries on past it.
		for (int i = 0; i < values.size(); i++) {
			database.insert(table_name, null, values.get(i));
		}
	}

	/**
	 * 获取全部数据
	 * 
	 * @return
	 */
	public Cursor getAllDataByTable(String table_name, SQLiteDatabase database) {
		return database
				.query(table_name, new String[] { "*" }, null, null, null, null, null);
	}

	public static void release() {
		helper = null;
		mContext = null;
	}
}
