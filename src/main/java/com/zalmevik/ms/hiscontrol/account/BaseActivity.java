package com.zalmevik.ms.hiscontrol.account;

import android.app.Activity;
import android.database.Cursor;

/**
 * Base of the account and settings screens.
 */
public class BaseActivity extends Activity {

	/**
	 * A column of the stored account row (account.db), or the default when no row or value is stored.
	 */
	protected String getValueFromTable(String key, String defValue) {
		DBHelper helper = new DBHelper(getApplicationContext());
		Cursor cs = helper.query();
		try {
			int index = cs.getColumnIndex(key);
			if (cs.moveToFirst() && index >= 0 && !cs.isNull(index)) {
				return cs.getString(index);
			}
		} finally {
			cs.close();
			helper.getReadableDatabase().close();
		}
		return defValue;
	}
}
