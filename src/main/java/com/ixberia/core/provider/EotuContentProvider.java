/*
 * Exposes a SQLite database with a friends table and a message table through a ContentProvider. A
 * static UriMatcher maps the "friends" and "message" paths under AUTHORITY to integer marks, and
 * each operation checks that mark before it touches the database. Database access goes through
 * getWritableDatabase, which opens the file lazily via the inner SQLiteOpenHelper. Queries,
 * updates and deletes run complete SQL strings that the caller passes in sortOrder or selection,
 * while inserts take ContentValues. Each write notifies observers of a URI so that registered
 * ContentObservers can refresh.
 */
package com.ixberia.core.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.ixberia.core.data.FriendTable;
import com.ixberia.core.data.XmppMessageTable;

import org.think.common.TAStringUtils;

public class EotuContentProvider extends ContentProvider {
    private static String TAG = EotuContentProvider.class
            .getCanonicalName();

	public static final String AUTHORITY = "com.ixberia.core.provider.EotuContentProvider";

	public static final String FIELD_DATABASE_NAME = "eotu_.db";

	public static final int FIELD_DATABASE_VERSION = 1;

	/**
	 * Built once when the class loads. Any URI other than the two registered paths yields NO_MATCH
	 * (-1), and every operation below then throws IllegalArgumentException. The marks it uses are
	 * compile-time constants, so it does not matter that they are declared after this field.
	 */
	private static final UriMatcher mURIMatcher = buildUriMatcher();

	public static final int mFriendTableMark = 1;
	public static final int mMessageTableMark = 2;
	public static final int mConfigTableMark = 3;
	
	/**
	 * Assigned in onCreate. getWritableDatabase dereferences it, so no database call works before
	 * the provider's onCreate has run.
	 */
	private XmppSipDatabaseHelper mXmppSipDatabaseHelper = null;

	private static UriMatcher buildUriMatcher() {
		UriMatcher mURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mURIMatcher.addURI(
				AUTHORITY,
				"friends",
				mFriendTableMark);
		mURIMatcher.addURI(
				AUTHORITY,
				"message",
				mMessageTableMark);
		return mURIMatcher;

	}

	@Override
	public boolean onCreate() {
        Log.i(TAG,"onCreate");
		mXmppSipDatabaseHelper = new XmppSipDatabaseHelper(getContext());
		return true;
	}

	/**
	 * Handles creation and versioning of the FIELD_DATABASE_NAME file. The schema is created when
	 * the database is first opened, not in the constructor.
	 */
	private class XmppSipDatabaseHelper extends SQLiteOpenHelper {

		public XmppSipDatabaseHelper(Context context) {
			super(context, FIELD_DATABASE_NAME, null, FIELD_DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
            Log.i(TAG,"onCreate(SQLiteDatabase db)");

			// _id is INTEGER PRIMARY KEY, so it aliases the rowid and is the value that insert
			// returns.
			String sql = "CREATE TABLE friends (number TEXT,_id INTEGER PRIMARY KEY,account TEXT,name TEXT,sort_key TEXT,contact_json TEXT,status TEXT,location TEXT,updated INTEGER,subscription INTEGER,local_exist INTEGER,black_status INTEGER,online INTEGER);";
			db.execSQL(sql);

			sql = "CREATE TABLE message (_id INTEGER PRIMARY KEY,event_id INTEGER,number TEXT,account TEXT,content TEXT,isread INTEGER,date LONG);";			
			db.execSQL(sql);
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(TAG," onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)=" + newVersion);
            // An upgrade drops both tables before recreating them, so every stored friend and
            // message is discarded on a version change.
            db.execSQL("DROP TABLE IF EXISTS friends");
            db.execSQL("DROP TABLE IF EXISTS message");
            onCreate(db);
		}

	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// Rejecting null or empty arrays here means values.length below is at least 1, and the
		// return value counts every element passed in.
		if (values == null || values.length == 0) {
            throw new IllegalArgumentException("null by ContentValues ");
        }
		if (mURIMatcher.match(uri) == mFriendTableMark) {
			if (values.length == 1) {
				getWritableDatabase().insert(
						"friends", null, values[0]);
			} else {
				// Each row is inserted as its own statement. SQLiteDatabase.insert reports a
				// failure as -1, which is not checked, so the returned count stays values.length
				// either way.
				int typeCount = values.length;
				ContentValues cv;
				for (int i = 0; i < typeCount; i++) {
					cv = values[i];
					getWritableDatabase().insert(
							"friends", null, cv);
				}				
			}
			// One notification covers the whole batch and is sent on the collection URI, not per
			// row.
			getContext().getContentResolver().notifyChange(uri, null);
		} else if (mURIMatcher.match(uri) == mMessageTableMark) {
			if (values.length == 1) {
				getWritableDatabase().insert(
						"message", null, values[0]);
			} else {
				int typeCount = values.length;
				ContentValues cv;
				for (int i = 0; i < typeCount; i++) {
					cv = values[i];
					getWritableDatabase().insert(
							"message", null, cv);
				}				
			}
			getContext().getContentResolver().notifyChange(uri, null);
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);		
		}
		return values.length;
	}

	// sortOrder 携带完整的查询 SQL 语句
	@Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Log.i(TAG,"query");
		Cursor result = null;
		// projection, selection and selectionArgs are ignored. Both table URIs behave the same,
		// because the SQL itself chooses the table.
		if ((mURIMatcher.match(uri) == mFriendTableMark)
				  || (mURIMatcher.match(uri) == mMessageTableMark)
            			) {
			if ((sortOrder == null) || (sortOrder.equals(""))) {
				throw new IllegalArgumentException(
						"Unknown Error");
			} else {
				// sortOrder runs as a raw SELECT with no bind arguments, on the writable handle,
				// which is the only one this class exposes.
				result = getWritableDatabase()
						.rawQuery(sortOrder, null);
				
			}
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return result;
	}
	
    @Override
    public String getType(Uri uri) {
        Log.i(TAG,"getType");
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Log.i(TAG,"insert");
        if (values == null) {
            throw new IllegalArgumentException("null by ContentValues ");
        }
        Uri myRetValue = null;
        if (mURIMatcher.match(uri) == mFriendTableMark) {
            long rowID = getWritableDatabase().insert(
            		"friends", null, values);
            // insert returns -1 on failure, so only a positive row id builds an item URI; for
            // example, row 7 becomes FriendTable.CONTENT_URI with /7 appended. Otherwise control
            // falls through to the SQLException at the end.
            if (rowID > 0) {
                myRetValue = ContentUris.withAppendedId(FriendTable.CONTENT_URI,
                        rowID);
                // The notification goes to the item URI. Observers registered on the table URI
                // with descendants enabled still receive it.
                getContext().getContentResolver().notifyChange(
                        myRetValue, null);
                return myRetValue;
            }
        } else if (mURIMatcher.match(uri) == mMessageTableMark) {
            long rowID = getWritableDatabase().insert(
            		"message", null, values);
            if (rowID > 0) {
                myRetValue = ContentUris.withAppendedId(XmppMessageTable.CONTENT_URI,
                        rowID);
                getContext().getContentResolver().notifyChange(
                        myRetValue, null);
                return myRetValue;
            }
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        throw new SQLException("Failed to insert row into " + uri);
    }
	
	// selection 为完整的 SQL 语句
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
        Log.i(TAG,"delete");
		if ((mURIMatcher.match(uri) == mFriendTableMark) 
				  || (mURIMatcher.match(uri) == mMessageTableMark)
				
		) {
			if (TAStringUtils.isEmpty(selection)) {
				throw new IllegalArgumentException("error by Sql");
			} else {
				// The selection string is executed as a statement exactly as given, and
				// selectionArgs are ignored.
				getWritableDatabase().execSQL(selection);

				getContext().getContentResolver()
						.notifyChange(uri, null);			
			}
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// The result is fixed at 1 and does not reflect how many rows the statement removed.
		return 1;
	}

	// selection 为完整的 SQL 语句
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
        Log.i(TAG,"update");
		if ((mURIMatcher.match(uri) == mFriendTableMark) || 
				 (mURIMatcher.match(uri) == mMessageTableMark)
				) {
			if (TAStringUtils.isEmpty(selection)) {
				throw new IllegalArgumentException("error by Sql");
			} else {

				// values is ignored; the whole update is carried by the SQL in selection.
				getWritableDatabase().execSQL(selection);
				getContext().getContentResolver().notifyChange(uri, null);
			}
		} else {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return 1;
	}

	/**
	 * Calls are serialised on the provider instance. The helper opens the database on the first
	 * call and returns the same open handle afterwards.
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {
		return mXmppSipDatabaseHelper.getWritableDatabase();
	}
}
