package com.zalmevik.ms.hiscontrol.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zalmevik.ms.hiscontrol.configs.ConfigDevice;
import com.zalmevik.ms.hiscontrol.device.DeviceInfo;

import java.util.ArrayList;

/**
 * The bound devices of the account, one row per wifi id (compared ignoring case), listed in
 * display order. Called from the UI, the JS bridge and device callbacks, so every method is
 * synchronized; a closed database is opened again on the next call.
 */
public class DbDeviceInfoHelper {
	private static final String TABLE = "device";
	/** Display order: a row whose order is refreshed goes behind all others. */
	private static final String ORDER = "sortOrder";
	private static final String[] COLUMNS = {ConfigDevice.ITEM_WIFIID, ConfigDevice.ITEM_KID, ConfigDevice.ITEM_TYPE,
			ConfigDevice.ITEM_NAME, ConfigDevice.ITEM_AREA, ConfigDevice.ITEM_PATH};

	private final SQLiteOpenHelper mHelper;

	public DbDeviceInfoHelper(Context context) {
		mHelper = new SQLiteOpenHelper(context.getApplicationContext(), "device.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (" + ConfigDevice.ITEM_WIFIID + " TEXT PRIMARY KEY COLLATE NOCASE, "
						+ ConfigDevice.ITEM_KID + " TEXT, " + ConfigDevice.ITEM_TYPE + " TEXT, " + ConfigDevice.ITEM_NAME
						+ " TEXT, " + ConfigDevice.ITEM_AREA + " TEXT, " + ConfigDevice.ITEM_PATH + " TEXT, " + ORDER
						+ " INTEGER)");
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

	/** All bound devices in display order; homeId "" means all. */
	public synchronized ArrayList<DeviceInfo> findAllData(String homeId) {
		return query(null, null);
	}

	/** null when the device is not bound. */
	public synchronized DeviceInfo findOneData(String wifiId) {
		ArrayList<DeviceInfo> list = query(ConfigDevice.ITEM_WIFIID + "=?", wifiId);
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized DeviceInfo findOneDataByDeviceId(String wgDeviceId) {
		ArrayList<DeviceInfo> list = query(ConfigDevice.ITEM_KID + "=?", wgDeviceId);
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized boolean hasDevice(String wifiId) {
		return findOneData(wifiId) != null;
	}

	/** Adds the device at the end, or updates it as dealDeviceUpdateData does. */
	public synchronized void dealDeviceData(DeviceInfo info, boolean toEnd) {
		if (info == null || TextUtils.isEmpty(info.dev_wifiId)) {
			return;
		}
		if (hasDevice(info.dev_wifiId)) {
			dealDeviceUpdateData(info, toEnd);
		} else {
			ContentValues values = values(info);
			values.put(ConfigDevice.ITEM_WIFIID, info.dev_wifiId);
			values.put(ORDER, nextOrder());
			mHelper.getWritableDatabase().insert(TABLE, null, values);
		}
	}

	/**
	 * Writes only the non-empty fields of a stored device, so a partial record keeps the rest.
	 * toEnd moves the device behind all others.
	 */
	public synchronized void dealDeviceUpdateData(DeviceInfo info, boolean toEnd) {
		if (info == null || TextUtils.isEmpty(info.dev_wifiId)) {
			return;
		}
		ContentValues values = values(info);
		if (toEnd) {
			values.put(ORDER, nextOrder());
		}
		if (values.size() > 0) {
			mHelper.getWritableDatabase().update(TABLE, values, ConfigDevice.ITEM_WIFIID + "=?",
					new String[] {info.dev_wifiId});
		}
	}

	public synchronized void realDeleteOneData(String wifiId) {
		if (wifiId != null) {
			mHelper.getWritableDatabase().delete(TABLE, ConfigDevice.ITEM_WIFIID + "=?", new String[] {wifiId});
		}
	}

	public synchronized void realDeleteAllData(String homeId) {
		mHelper.getWritableDatabase().delete(TABLE, null, null);
	}

	private static ContentValues values(DeviceInfo info) {
		String[] fields = {info.dev_wgDeviceId, info.dev_type, info.dev_deviceNickName, info.dev_areaName, info.dev_imgPath};
		ContentValues values = new ContentValues();
		for (int i = 0; i < fields.length; i++) {
			if (!TextUtils.isEmpty(fields[i])) {
				values.put(COLUMNS[i + 1], fields[i]);
			}
		}
		return values;
	}

	private long nextOrder() {
		Cursor c = mHelper.getWritableDatabase().rawQuery("SELECT IFNULL(MAX(" + ORDER + "), 0) + 1 FROM " + TABLE, null);
		try {
			return c.moveToFirst() ? c.getLong(0) : 1;
		} finally {
			c.close();
		}
	}

	private ArrayList<DeviceInfo> query(String selection, String arg) {
		ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
		if (selection != null && arg == null) {
			return list;
		}
		Cursor c = mHelper.getWritableDatabase().query(TABLE, COLUMNS, selection,
				selection == null ? null : new String[] {arg}, null, null, ORDER);
		try {
			while (c.moveToNext()) {
				DeviceInfo info = new DeviceInfo();
				info.dev_wifiId = c.getString(0);
				info.dev_wgDeviceId = text(c, 1);
				info.dev_type = text(c, 2);
				info.dev_deviceNickName = text(c, 3);
				info.dev_areaName = text(c, 4);
				info.dev_imgPath = text(c, 5);
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private static String text(Cursor c, int i) {
		return c.isNull(i) ? "" : c.getString(i);
	}
}
