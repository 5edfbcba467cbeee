package com.zalmevik.ms.hiscontrol.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Single-table store for account rows in account.db.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = "AccountDBHelper";
    private static final String DB_NAME = "account.db";
    private static final int VERSION = 1;

    private static final String TABLE_NAME = "account";

    /**
     * _id is an integer primary key, so SQLite assigns it when a row omits it, and replace()
     * overwrites a row with the same _id.
     */
    private static final String CREATE_TBL = "create table "
            + TABLE_NAME
            + "(_id integer primary key, customerId INTEGER, username TEXT, "
            + "token TEXT, tokenExpired TEXT, tokenCreate TEXT, email TEXT, "
            + "sex INTEGER, birthday REAL, location TEXT, mobile TEXT, nickname TEXT)";

    /**
     * This is set only in onCreate, on the run that creates the file. On other runs it stays null
     * and close() only closes the database the helper itself holds.
     */
    private SQLiteDatabase db;

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DBHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public DBHelper(Context context) {
        this(context, DB_NAME, VERSION);
    }

    /**
     * Called when the database is created for the first time. This is where the
     * creation of tables and the initial population of the tables should
     * happen.
     * 
     * @param db The database.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "Create account database");
        this.db = db;
        db.execSQL(CREATE_TBL);
    }

    /**
     * Called when the database needs to be upgraded. Only logs the call.
     * 
     * @param db The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising VERSION reaches here but leaves the existing table unchanged.
        Log.d(TAG, "Update account database");
    }

    /**
     * Each write opens the helper's database and closes it after its one statement.
     */
    public void insert(ContentValues values) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    /**
     * The database is left open for the returned cursor, and the caller must close the cursor.
     */
    public Cursor query() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null, null);
        return c;
    }

    public void delete(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME, "_id=?", new String[] {
            String.valueOf(id)
        });
        db.close();
    }

    public void update(ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.update(TABLE_NAME, values, where, whereArgs);
        db.close();
    }

    public void replace(ContentValues values) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.replace(TABLE_NAME, "userinfo", values);
        db.close();
    }

    @Override
    public void close() {
        if (db != null) {
            db.close();
        }
        super.close();
    }

}
