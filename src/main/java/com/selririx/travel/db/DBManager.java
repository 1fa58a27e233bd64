/*
 * Keeps one process-wide DBManager tied to one database file, named per logged-in user, and opens
 * it through a private SQLiteOpenHelper that builds the schema when the file is first created.
 * Callers get the name from getDbName, pass it to getInstance, and call getConnection for a
 * writable database. Asking for a different name replaces the shared instance.
 */
package com.selririx.travel.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selririx.travel.constant.Constant;
import com.selririx.travel.constant.GlobalConstant;

/**
 * 每个用户一个数据库: 会话、聊天记录、通知、群消息四张表(建表语句见Constant)。
 */
public class DBManager {
	private static final int version = 1;
	/**
	 * The single shared instance; it is replaced rather than reused when the requested database
	 * name changes.
	 */
	private static DBManager dbManager = null;

	private String databaseName;
	private DataBaseHelper dataBaseHelper;

	private DBManager(Context context, String databaseName) {
		this.databaseName = databaseName;
		dataBaseHelper = new DataBaseHelper(context.getApplicationContext(),
				databaseName);
	}

	/**
	 * 获取DBManager对象, 数据库名不同(换了用户)时重新创建
	 * 
	 * @param context
	 * @param databaseName
	 * @return
	 */
	public static synchronized DBManager getInstance(Context context,
			String databaseName) {
		if (dbManager == null || !dbManager.databaseName.equals(databaseName)) {
			dbManager = new DBManager(context, databaseName);
		}
		return dbManager;
	}

	/**
	 * 当前登录用户的数据库名
	 * 
	 * @param context
	 * @return
	 */
	public static String getDbName(Context context) {
		String userId = context.getSharedPreferences(GlobalConstant.USER_INFO,
				Context.MODE_PRIVATE).getString(GlobalConstant.USER_ID, "");
		// The file name is the prefix plus the stored user id plus ".db", e.g. user id 42 gives
		// prefix + "42.db".
		return GlobalConstant.DATABASASEPreName + userId + ".db";
	}

	/**
	 * 打开(必要时创建)数据库
	 * 
	 * @return
	 */
	public SQLiteDatabase getConnection() {
		return dataBaseHelper.getWritableDatabase();
	}

	private static class DataBaseHelper extends SQLiteOpenHelper {

		public DataBaseHelper(Context context, String name) {
			super(context, name, null, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(Constant.CREATE_MSG_NOTICE_TABLE);
			db.execSQL(Constant.CREATE_MSG_HISTORY_TABLE);
			db.execSQL(Constant.CREATE_CONVERSATION_TABLE);
			// The group table is created here so that the ALTER below can add its column.
			db.execSQL(Constant.CREAT_MUL_CHAT_TABLE);
			// 群消息的消息包id(MulChatManager.isExist 按它查找)
			db.execSQL("ALTER TABLE " + Constant.MUL_CHAT_TABLE_NAME + " ADD COLUMN msg_id NVARCHAR");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
