/*
 * Defines the local SQLite schema for the client. The helper is given a file name and a version.
 * When Android's SQLiteOpenHelper first opens a file that does not exist yet, it calls onCreate,
 * which builds five tables one after another with a single reused StringBuilder. The table-name
 * constants are public so other code can address the same tables by name. onUpgrade does nothing,
 * so raising the version alters no existing table.
 */
package com.mellalix.didi.client.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * The cursor factory is passed as null, so queries return the default cursor type. The schema
	 * is not built here but on the first getReadableDatabase or getWritableDatabase call.
	 */
	public DBHelper(Context context, String name,int version) {
		super(context, name, null, version);
	}

	public static final String TB_MSG_CENTER = "tb_msgcenter";
	public static final String TB_REQUESTMENT = "tb_requestment";
	public static final String TB_REQUESTMENT_MERCHANT_ITEM = "tb_requestment_merchant_item";
	public static final String TB_SYSTEM_MSG = "tb_system_msg";
	public static final String TB_MERCHANT_XMPP_MSG = "tb_merchant_xmpp_msg";

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each block below clears the builder with setLength(0) before appending, so one
		// statement's text never runs into the next. Every statement uses IF NOT EXISTS, so when
		// onCreate runs against a file that already holds a table, that table is skipped instead
		// of failing.
		StringBuilder sql = new StringBuilder(); 
		//消息中心数据表
		sql.setLength(0);
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TB_MSG_CENTER).append("(");
		// SQLite gives text affinity to any declared type containing CHAR, so the NVARCHAR columns
		// here and below store text. _id is an alias for the rowid and receives increasing values
		// on insert.
		sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("msgcenterid NVARCHAR,");
		sql.append("sendtime NVARCHAR,");
		sql.append("title NVARCHAR,");
		sql.append("content NVARCHAR,");
		sql.append("photo NVARCHAR, ");
		sql.append("type INTEGER ,");
		sql.append("unreadcount NVARCHAR,");
		sql.append("requesttypeid NVARCHAR,");
		sql.append("mid_ding NVARCHAR,");
		sql.append("userid NVARCHAR,");
		sql.append("lon NVARCHAR,");
		sql.append("lat NVARCHAR,");
		sql.append("mid NVARCHAR");
		sql.append(")");
		db.execSQL(sql.toString());
		//我的需求表
		sql.setLength(0);
		// This table declares no primary key and no _id column. Its rows are addressed only
		// through SQLite's hidden rowid, and the schema does not stop two rows from sharing the
		// same msgid.
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TB_REQUESTMENT).append("(");
		sql.append("msgid NVARCHAR  ,");
		sql.append("msgtime NVARCHAR , ");
		sql.append("type INTEGER ,");
		sql.append("status INTEGER,");
		sql.append("sid INTEGER,");
		sql.append("userid NVARCHAR,");
		sql.append("brandid NVARCHAR,");
		sql.append("modelid NVARCHAR,");
		sql.append("detailid NVARCHAR,");
		sql.append("mileage NVARCHAR,");
		sql.append("city NVARCHAR,");
		sql.append("location NVARCHAR,");
		sql.append("longitude NVARCHAR,");
		sql.append("latitude NVARCHAR,");
		sql.append("demandtime NVARCHAR,");
		sql.append("endcity NVARCHAR,");
		sql.append("endlocation NVARCHAR,");
		sql.append("endlongitude NVARCHAR,");
		sql.append("endlatitude NVARCHAR,");
		sql.append("endtime NVARCHAR,");
		sql.append("ishandling NVARCHAR,");
		sql.append("istodoor NVARCHAR,");
		sql.append("isdriver NVARCHAR,");
		sql.append("cartype NVARCHAR,");
		sql.append("budget NVARCHAR,");
		// image is declared as text rather than NVARCHAR; both give text affinity, so this column
		// behaves like the others.
		sql.append("image text,");
		sql.append("category NVARCHAR,");
		sql.append("remark NVARCHAR,");
		sql.append("voice NVARCHAR,");
		sql.append("payment NVARCHAR,");
		sql.append("pass NVARCHAR,");
		sql.append("truck NVARCHAR,");
		sql.append("insure NVARCHAR,");
		sql.append("belong NVARCHAR,");
		sql.append("times NVARCHAR,");
		sql.append("label NVARCHAR,");
		sql.append("ispush NVARCHAR,");
		sql.append("brandname NVARCHAR,");
		sql.append("modelname NVARCHAR,");
		sql.append("detailname NVARCHAR,");
		sql.append("servicename NVARCHAR");
		sql.append(")");
		db.execSQL(sql.toString());
		//需求消息报价表
		sql.setLength(0);
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TB_REQUESTMENT_MERCHANT_ITEM).append("(");
		sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		// mid and rid are INTEGER here but NVARCHAR in the merchant message table, so the same id
		// is stored as a number in one table and as text in the other.
		sql.append("mid INTEGER, ");
		sql.append("status INTEGER,");
		sql.append("createdate NVARCHAR,");
		sql.append("businessname NVARCHAR,");
		sql.append("photo NVARCHAR,");
		sql.append("longitude NVARCHAR,");
		sql.append("latitude NVARCHAR,");
		sql.append("address NVARCHAR,");
		sql.append("rid INTEGER,");
		sql.append("mobile NVARCHAR,");
		sql.append("stars NVARCHAR,");
		sql.append("servicequality NVARCHAR,");
		sql.append("integrityindex NVARCHAR,");
		sql.append("attitude NVARCHAR,");
		sql.append("auth NVARCHAR,");
		sql.append("isenterprise NVARCHAR");
		sql.append(")");
		db.execSQL(sql.toString());
		//系统消息表
		sql.setLength(0);
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TB_SYSTEM_MSG).append("(");
		sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("userid NVARCHAR,");
		sql.append("title NVARCHAR, ");
		sql.append("content NVARCHAR,");
		sql.append("msgtime NVARCHAR,");
		sql.append("pic NVARCHAR,");
		sql.append("type INTEGER ,");
		sql.append("readstate INTEGER,");
		sql.append("systemtype INTEGER,");
		sql.append("redpointstatus INTEGER,");
		// Besides the autoincrement _id, this table keeps a separate text id column, and the two
		// values are independent of each other.
		sql.append("id NVARCHAR"); 
		sql.append(")");
		db.execSQL(sql.toString());
		//商家消息表
		sql.setLength(0);
		sql.append("CREATE TABLE IF NOT EXISTS ").append(TB_MERCHANT_XMPP_MSG).append("(");
		sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		// SQLite does not enforce the length in VARCHAR(30); a longer msgid is stored in full with
		// text affinity.
		sql.append("msgid VARCHAR(30), ");
		sql.append("content NVARCHAR,");
		sql.append("msgtime NVARCHAR,");
		sql.append("readstate INTEGER,");  // 0 未读  1  已读
		sql.append("type INTEGER,");  //0 收到消息 1发出消息
		sql.append("status INTEGER,");		//status 标识 表示当前发送状态，发送中还是发送失败  1 成功 0 失败
		sql.append("userlogo NVARCHAR,");		
		sql.append("fromSubJid NVARCHAR,");		//标识消息来自哪个子账号
		sql.append("toSubJid NVARCHAR,");		//标识消息发送给哪个子账号
		sql.append("fromname NVARCHAR,");
		sql.append("mid NVARCHAR,");  //标识来自哪个商家
		sql.append("rid NVARCHAR,");  //用户需求id
		sql.append("contentType INTEGER");
		sql.append(")");
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
}
