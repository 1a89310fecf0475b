/*
 * Gives subclasses thin wrappers over SQLiteDatabase insert, delete, update, query and raw SQL.
 * The class keeps no state, and every call takes the database handle as an argument, so the caller
 * chooses which open handle is used. The caller must also close any Cursor it gets back.
 */
package com.mellalix.didi.client.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public abstract class LJFDBOperation {

	public void execSQL(String sql, SQLiteDatabase database) {
		// Exceptions from this statement propagate to the caller, unlike the bound-argument
		// overload below, which prints them and continues.
		database.execSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs, SQLiteDatabase database) {
		try {
			database.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected long insert(String tableName, ContentValues initialValues,
			SQLiteDatabase database) {
		// Returns the new row id, or -1 when SQLite rejects the insert. With the null column hack,
		// an empty ContentValues cannot be inserted and also yields -1.
		return database.insert(tableName, null, initialValues);
	}

	/**
	 * 根据条件删除
	 * 
	 * @param deleteCondition
	 * @param deleteArgs
	 * @param tableName
	 * @return
	 */
	protected boolean delete(String tableName, String deleteCondition,
			String[] deleteArgs, SQLiteDatabase database) {
		// True when at least one row was removed; a null condition removes every row in the table.
		return database.delete(tableName, deleteCondition, deleteArgs) > 0;
	}

	/**
	 * 更新
	 * 
	 * @param initialValues
	 * @param selection
	 * @param selectArgs
	 * @param tableName
	 * @return
	 */
	protected boolean update(String tableName, ContentValues initialValues,
			String selection, String[] selectArgs, SQLiteDatabase database) {
		// Starting at -1 makes a null database or a thrown exception return false, the same as an
		// update that matched zero rows.
		int returnValue = -1;
		if (null != database) {
			try {
				returnValue = database.update(tableName, initialValues, selection, selectArgs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returnValue > 0;
	}

	/**
	 * 查询列表
	 * 
	 * @param tableName
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param groupBy
	 * @param having
	 * @param orderBy
	 * @return
	 */
	protected Cursor findList(String tableName, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy, SQLiteDatabase database) {
		return database.query(tableName, columns, selection, selectionArgs,
				groupBy, having, orderBy);
	}

	protected Cursor findList(String sql, SQLiteDatabase database) {
		// Runs the SQL with no bind arguments, so any values must already be written into the
		// string.
		return database.rawQuery(sql, null);
	}

	/**
	 * 查询信息
	 * 
	 * @param columns
	 * @param selection
	 * @param selectionArgs
	 * @param tableName
	 * @return
	 * @throws SQLException
	 */
	protected Cursor findInfo(String tableName, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having,
			String orderBy,String limit, boolean distinct, SQLiteDatabase database)
			throws SQLException {
		Cursor mCursor = database.query(distinct, tableName, columns, selection,
				selectionArgs, groupBy, having, orderBy, limit);
		if (null != mCursor) {
			// The cursor is positioned on the first row so the caller can read it directly. On an
			// empty result the move returns false, and the caller must check the count before
			// reading.
			mCursor.moveToFirst();
		}
		return mCursor;
	}
}
