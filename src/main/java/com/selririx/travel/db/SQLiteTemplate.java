/*
 * Wraps DBManager's writable database with insert, update, delete, count and list queries. Each
 * write runs beginWrite, then the operation, then writeSuccessful, and finally endWrite in a
 * finally block. With isTransaction set, a write that throws skips setTransactionSuccessful, so
 * its transaction is rolled back when it ends. Reads never open a transaction and always close
 * their cursor.
 */
package com.selririx.travel.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作模板: 插入、更新、删除、计数、查询列表。值一律作为参数传入。
 */
public class SQLiteTemplate {
	protected DBManager dBManager;
	/**
	 * true 时每次写操作在一个事务里执行
	 */
	private boolean isTransaction;

	private SQLiteTemplate(DBManager dBManager, boolean isTransaction) {
		this.dBManager = dBManager;
		this.isTransaction = isTransaction;
	}

	public static SQLiteTemplate getInstance(DBManager dBManager,
			boolean isTransaction) {
		// Each call builds a new template; nothing is cached.
		return new SQLiteTemplate(dBManager, isTransaction);
	}

	/**
	 * 插入一行
	 * 
	 * @return 新行的rowid, 失败为-1
	 */
	public long insert(String table, ContentValues content) {
		SQLiteDatabase db = beginWrite();
		try {
			long ret = db.insert(table, null, content);
			writeSuccessful(db);
			return ret;
		} finally {
			endWrite(db);
		}
	}

	/**
	 * 更新满足条件的行
	 * 
	 * @return 更新的行数
	 */
	public int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		SQLiteDatabase db = beginWrite();
		try {
			int ret = db.update(table, values, whereClause, whereArgs);
			writeSuccessful(db);
			return ret;
		} finally {
			endWrite(db);
		}
	}

	/**
	 * 删除满足条件的行
	 * 
	 * @return 删除的行数
	 */
	public int deleteByCondition(String table, String whereClause,
			String[] whereArgs) {
		SQLiteDatabase db = beginWrite();
		try {
			int ret = db.delete(table, whereClause, whereArgs);
			writeSuccessful(db);
			return ret;
		} finally {
			endWrite(db);
		}
	}

	/**
	 * 查询结果的行数
	 */
	public int getCount(String sql, String[] args) {
		Cursor cursor = dBManager.getConnection().rawQuery(sql, args);
		try {
			// Returns the number of result rows, not a value selected by the SQL: a "SELECT
			// COUNT(*)" query gives 1.
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	/**
	 * 查询并把每一行映射成对象
	 */
	public <T> List<T> queryForList(RowMapper<T> rowMapper, String sql,
			String[] args) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = dBManager.getConnection().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				// The mapper gets the zero-based row index, e.g. 0 for the first row, and rows are
				// added in cursor order.
				list.add(rowMapper.mapRow(cursor, cursor.getPosition()));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private SQLiteDatabase beginWrite() {
		SQLiteDatabase db = dBManager.getConnection();
		if (isTransaction) {
			db.beginTransaction();
		}
		return db;
	}

	/**
	 * Marks the transaction as committed. It must run after the write and before endWrite, or
	 * endWrite discards the change.
	 */
	private void writeSuccessful(SQLiteDatabase db) {
		if (isTransaction) {
			db.setTransactionSuccessful();
		}
	}

	private void endWrite(SQLiteDatabase db) {
		if (isTransaction) {
			db.endTransaction();
		}
	}

	/**
	 * 把游标的一行映射成对象
	 */
	public interface RowMapper<T> {
		T mapRow(Cursor cursor, int index);
	}
}
