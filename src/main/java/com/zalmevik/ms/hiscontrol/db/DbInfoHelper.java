/*
 * Stores message-centre items in one SQLite table keyed by infoId, with every other column as
 * text. dealInfoData merges an item into its row, findAllData reads rows back into ItemInfo by
 * column position, and the delete and read-mark methods act on ids. COLUMNS fixes both the table's
 * column order and the cursor indexes used when reading. That array, the fields array in
 * dealInfoData and findAllData's indexes must change together.
 */
package com.zalmevik.ms.hiscontrol.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The message centre's local messages (ItemInfo), one row per infoId, in the order they first
 * arrived. Synchronized like DbDeviceInfoHelper; a closed database is opened again on use.
 */
public class DbInfoHelper {
	private static final String TABLE = "info";
	private static final String[] COLUMNS = {"infoId", "infoType", "infoTitle", "infoText", "infoContentImgUrl",
			"infoContentUrl", "infoContentUrlName", "infoLogoUrl", "infoIsRead", "infoForce", "infoExpireTime"};

	private final SQLiteOpenHelper mHelper;

	public DbInfoHelper(Context context) {
		mHelper = new SQLiteOpenHelper(context.getApplicationContext(), "info.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Only the first column is the key; it alone decides whether dealInfoData updates
				// a row or inserts one.
				StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (" + COLUMNS[0] + " TEXT PRIMARY KEY");
				for (int i = 1; i < COLUMNS.length; i++) {
					sql.append(", ").append(COLUMNS[i]).append(" TEXT");
				}
				db.execSQL(sql.append(")").toString());
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public synchronized void open() {
		mHelper.getWritableDatabase();
	}

	public synchronized void close() {
		mHelper.close();
	}

	/** Adds the message, or writes the non-empty fields of a stored one. */
	public synchronized void dealInfoData(ItemInfo item) {
		if (item == null || TextUtils.isEmpty(item.infoId)) {
			return;
		}
		String[] fields = {item.infoId, item.infoType, item.infoTitle, item.infoText, item.infoContentImgUrl,
				item.infoContentUrl, item.infoContentUrlName, item.infoLogoUrl, item.infoIsRead, item.infoForce,
				item.infoExpireTime};
		ContentValues values = new ContentValues();
		// Starts at 1 so the id stays out of the update set, and empty or null fields are skipped
		// so they do not overwrite stored values.
		for (int i = 1; i < fields.length; i++) {
			if (!TextUtils.isEmpty(fields[i])) {
				values.put(COLUMNS[i], fields[i]);
			}
		}
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// An item carrying only an id, or one whose update matched no row, is inserted.
		// CONFLICT_IGNORE leaves an existing row untouched, so an id-only item for a stored
		// message changes nothing.
		if (values.size() == 0 || db.update(TABLE, values, COLUMNS[0] + "=?", new String[] {item.infoId}) == 0) {
			values.put(COLUMNS[0], item.infoId);
			db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
		}
	}

	/** All messages; homeId "" means all. */
	public synchronized List<ItemInfo> findAllData(String homeId) {
		List<ItemInfo> list = new ArrayList<ItemInfo>();
		// Ordering by rowid gives arrival order, since the updates here leave a row's rowid as it
		// is.
		Cursor c = mHelper.getWritableDatabase().query(TABLE, COLUMNS, null, null, null, null, "rowid");
		try {
			while (c.moveToNext()) {
				ItemInfo item = new ItemInfo();
				item.infoId = c.getString(0);
				// A null column keeps whatever the new ItemInfo already holds for that field.
				item.infoType = text(c, 1, item.infoType);
				item.infoTitle = text(c, 2, item.infoTitle);
				item.infoText = text(c, 3, item.infoText);
				item.infoContentImgUrl = text(c, 4, item.infoContentImgUrl);
				item.infoContentUrl = text(c, 5, item.infoContentUrl);
				item.infoContentUrlName = text(c, 6, item.infoContentUrlName);
				item.infoLogoUrl = text(c, 7, item.infoLogoUrl);
				item.infoIsRead = text(c, 8, item.infoIsRead);
				item.infoForce = text(c, 9, item.infoForce);
				item.infoExpireTime = text(c, 10, item.infoExpireTime);
				list.add(item);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Deletes the messages of a comma-separated id list (one id alone is a list too). */
	public synchronized void realDeleteOneData(String infoIdList) {
		if (infoIdList == null) {
			return;
		}
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// "a, b" deletes "a" and "b" after trimming; an empty piece matches no id stored through
		// dealInfoData, which skips empty ids.
		for (String id : infoIdList.split(",")) {
			db.delete(TABLE, COLUMNS[0] + "=?", new String[] {id.trim()});
		}
	}

	public synchronized void dealUpdateReadData(String infoId) {
		ContentValues values = new ContentValues();
		values.put("infoIsRead", "true");
		// String.valueOf makes a null id bind as the text "null".
		mHelper.getWritableDatabase().update(TABLE, values, COLUMNS[0] + "=?", new String[] {String.valueOf(infoId)});
	}

	public synchronized void realDeleteAllData(String homeId) {
		mHelper.getWritableDatabase().delete(TABLE, null, null);
	}

	private static String text(Cursor c, int i, String dflt) {
		return c.isNull(i) ? dflt : c.getString(i);
	}
}
