/*
 * Owns one SQLite handle for the client database file. The constructor opens it through DBHelper,
 * which creates the tables on first use. getDatabase reopens through the helper after
 * closeDatabase has cleared the handle, and openDatabase replaces it with a handle the Context
 * opens directly. isopened changes only in openDatabase and closeDatabase.
 */
package com.mellalix.didi.client.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class DBManager {
	public static final String DB_NAME = "shenma_didi_client.db";

	private String tag = DBManager.class.getSimpleName();
	private int DATABASE_VERSION = 1;
	private DBHelper helper;
	private SQLiteDatabase database;
	private Context context;
	private boolean isopened = false;
	
	public DBManager(Context context) {
		this.context = context;
		this.helper = new DBHelper(this.context,DB_NAME,DATABASE_VERSION);
		// Opening here forces DBHelper.onCreate on a fresh install before any query runs; isopened
		// stays false after this call.
		this.database = this.helper.getReadableDatabase();
	}
	
	public SQLiteDatabase getDatabase(){
		if(null == this.database){
			this.database = this.helper.getReadableDatabase();
		}
		return this.database;
	}
	
	public boolean isOpened(){
		return this.isopened;
	}
	
	public SQLiteDatabase openDatabase(){
		try{
			this.closeDatabase();
			// This path bypasses DBHelper, so the tables exist only if the helper has already
			// created the file, as the constructor does.
			this.database = this.context.openOrCreateDatabase(DB_NAME,Context.MODE_PRIVATE,null);
			if(null != this.database){
				isopened = true;
			}else{
				throw new NullPointerException("open database is null");
			}
		}catch(SQLiteException e){
		}
		return this.database;
	}
	
	public void closeDatabase(){
		try{
			if(null != this.database && this.database.isOpen()){
				this.database.close();
				isopened = false;
				// Clearing the field makes the next getDatabase call reopen through the helper
				// instead of returning a closed handle.
				this.database = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void showAllTable(){
		try{
			StringBuilder sql = new StringBuilder();
			sql.append("select * from sqlite_master where type ='table'");
			Cursor cursor = this.getDatabase().rawQuery(sql.toString(), null);
			while(cursor.moveToNext()){
				cursor.getString(cursor.getColumnIndexOrThrow("tbl_name"));
			}
			cursor.close();
		}catch(Exception e){
		}
	}
	
	void log(String msg){
	}
	
}
