/*
 * OrmLite-backed SQLite helper for the chat and share-listing entities. onCreate builds one table
 * for each class in clazzes. getDataDao hands out RuntimeExceptionDao instances, creating each one
 * on first request and caching it by entity class for reuse. The superclass also receives a raw
 * resource that holds the table configuration.
 */
package com.norvavel.ule.lifepay.ule.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norvavel.ule.lifepay.R;
import com.norvavel.ule.lifepay.ule.ui.obj.ShareListingObj;
import com.norvavel.ule.lifepay.ule.xmpp.obj.ChatMessage;
import com.norvavel.ule.lifepay.ule.xmpp.obj.ChatterObj;
import com.norvavel.ule.lifepay.ule.xmpp.obj.TempChatMessage;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * 
 * 处理XMPP相关的数据库
 * 
 */
public class UleXmppDatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "com_norvavel_ule_orm.db";
	private static final int DATABASE_VERSION = 1;

	public UleXmppDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION,R.raw.ormlite_config);
	}

	/**
	 * Keys are entity classes. Values are typed as Integer-keyed DAOs, so every cached entity is
	 * assumed to use an Integer id.
	 */
	private HashMap<Class<?>, RuntimeExceptionDao<?, Integer>> runtimeDaos = new HashMap<Class<?>, RuntimeExceptionDao<?, Integer>>();

	@SuppressWarnings("unchecked")
	public <T> RuntimeExceptionDao<T, Integer> getDataDao(Class<T> clazz) {
		RuntimeExceptionDao<T, Integer> dao = (RuntimeExceptionDao<T, Integer>) runtimeDaos
				.get(clazz);
		if (null == dao) {
			// getRuntimeExceptionDao wraps the DAO so that its SQLExceptions surface as
			// RuntimeExceptions.
			dao = getRuntimeExceptionDao(clazz);
			runtimeDaos.put(clazz, dao);
		}
		return dao;
	}

	/**
	 * Tables for these classes are built only in onCreate, which runs when the database file is
	 * first created.
	 */
	Class<?>[] clazzes = { ChatMessage.class,TempChatMessage.class,ChatterObj.class,ShareListingObj.class };

	@Override
	public void onCreate(SQLiteDatabase arg0, ConnectionSource connectionSource) {
		try {
			for (int i = 0; i < clazzes.length; i++) {
				TableUtils.createTable(connectionSource, clazzes[i]);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// onCreate cannot declare SQLException, so the error is rethrown unchecked and
			// database creation is aborted.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase arg0, ConnectionSource arg1,
			int arg2, int arg3) {

	}
	
	@Override  
    public void close() {  
        super.close();  
    }  
}
