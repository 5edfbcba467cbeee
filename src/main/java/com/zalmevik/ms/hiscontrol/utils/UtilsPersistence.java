/*
 * Persists Wi-Fi credentials, app flags, login and token data, and a service-request form in one
 * private SharedPreferences file, through paired static setters and getters. Every accessor
 * reaches the file through UtilsAppInfo.getAppContext(). When that returns null, setters do
 * nothing and getters return a fixed default. Writes go through an Editor and commit(), so the
 * value is on disk when the setter returns. Most accessors serialize on one shared lock object,
 * while the first-start, land, demo, customer-id and sound pairs run without it, and setToken also
 * posts a message to two screen handlers when they are set.
 */
package com.zalmevik.ms.hiscontrol.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.ms.hiscontrol.configs.ConfigDevice;
import com.zalmevik.ms.hiscontrol.deviceadd.MyDeviceHTMLActivity;
import com.zalmevik.ms.hiscontrol.fridge.FragmentRefridgeratorManagement;

/**
 * Used only through static calls; the lock object is its only state, and each value's identity on
 * disk is its key string below.
 */
public class UtilsPersistence {

	// SHARE
	private static final String SHARE_PREFERENCES = "HisenseShareNotDelete";

	/**
	 * Key strings are what the preference file actually stores, so renaming a constant is
	 * harmless, but changing its string value makes previously saved data unreachable and the
	 * getter falls back to its default.
	 */
	private static final String SH_SSID_NAME = "SH_SSID_NAME";
	private static final String SH_SSID_PW = "SH_SSID_PW";
	private static final String SH_FLOW_FLAG = "SH_FLOW_FLAG";
	private static final String SH_FIRST_USE_FLAG = "SH_FIRST_USE_FLAG";

	private static final String SH_CITY = "SH_CITY";
	private static final String SH_TOKEN = "SH_TOKEN";
	private static final String SH_TOKEN_TIME_CREATE = "SH_TOKEN_TIME_CREATE";
	/**
	 * The stored key string reads REMAIN although the constant is named for expiry; setTokenTime
	 * writes its timeRemain argument here and getTokenTimeExpire reads it back, so both sides must
	 * keep using this constant.
	 */
	private static final String SH_TOKEN_TIME_EXPIRE = "SH_TOKEN_TIME_REMAIN";
	private static final String SH_REFRESH_TOKEN = "SH_REFRESH_TOKEN";
	private static final String SH_REFRESHTOKEN_TIME_CREATE = "SH_REFRESHTOKEN_TIME_CREATE";
	private static final String SH_REFRESHTOKEN_TIME_EXPIRE = "SH_REFRESHTOKEN_TIME_EXPIRE";

	private static final String SH_WIFI_INIT_NOTICE = "SH_WIFI_INIT_NOTICE";
	private static final String SH_LAND = "SH_LAND";
	private static final String DEMO = "DEMO";
	/**
	 * Stored under the string CUSTOMERID and read with getInt; SharedPreferences throws
	 * ClassCastException if a value of another type is ever saved under this key.
	 */
	private static final String SH_ID = "CUSTOMERID";
	private static final String SH_SOUND = "sound";
	private static final String SH_LOGINNAME = "SH_LOGINNAME";
	/**
	 * Several service-data keys use strings that differ from their constant names (CODE, DISTINCT,
	 * STREET); writer and readers agree only because all of them go through the constants.
	 */
	private static final String SH_SERVICE_DATA_DEVICEID = "SH_SERVICE_DATA_CODE";
	private static final String SH_SERVICE_DATA_DESCRIPTION = "SH_SERVICE_DATA_DESCRIPTION";
	private static final String SH_SERVICE_DATA_NAME = "SH_SERVICE_DATA_NAME";
	private static final String SH_SERVICE_DATA_TELEPHOEN = "SH_SERVICE_DATA_TELEPHOEN";
	private static final String SH_SERVICE_DATA_PHONE = "SH_SERVICE_DATA_PHONE";
	private static final String SH_SERVICE_DATA_PROVINCE = "SH_SERVICE_DATA_PROVINCE";
	private static final String SH_SERVICE_DATA_PROVINCEID = "SH_SERVICE_DATA_PROVINCEID";
	private static final String SH_SERVICE_DATA_CITY = "SH_SERVICE_DATA_CITY";
	private static final String SH_SERVICE_DATA_CITYID = "SH_SERVICE_DATA_CITYID";
	private static final String SH_SERVICE_DATA_REGION = "SH_SERVICE_DATA_DISTINCT";
	private static final String SH_SERVICE_DATA_REGIONID = "SH_SERVICE_DATA_DISTINCTID";
	private static final String SH_SERVICE_DATA_ROAD = "SH_SERVICE_DATA_STREET";
	private static final String SH_SERVICE_DATA_ROADID = "SH_SERVICE_DATA_STREETID";
	private static final String SH_SERVICE_DATA_ADDRESS = "SH_SERVICE_DATA_ADDRESS";
	private static final String SH_SERVICE_DATA_BOOKINGDATE = "SH_SERVICE_DATA_BOOKINGDATE";
	private static final String SH_SERVICE_DATA_BOOKINGDATERANGE = "SH_SERVICE_DATA_BOOKINGDATERANGE";

	// lock guarding preference access across threads
	private static Object object = new Object();

	/**
	 * Stores the Wi-Fi password under the lock; passing null makes putString remove the key, so
	 * getSSIDPW then returns its empty default. The log line records only that a write happened.
	 */
	public static void setSSIDPW(String ssidPw) {
		synchronized (object) {
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				Editor edit = settings.edit();
				edit.putString(SH_SSID_PW, ssidPw);
				edit.commit();
				Log.d(UtilsLog.DEVICE_CONNECT_TAG, "set SSID PW");
			}
		}
	}

	/**
	 * Returns "" both when no password was stored and when the app context is not yet available,
	 * so callers cannot tell these cases apart.
	 */
	public static String getSSIDPW() {
		synchronized (object) {
			String ssidPw = "";
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				ssidPw = settings.getString(SH_SSID_PW, "");
				Log.d(UtilsLog.DEVICE_CONNECT_TAG, "get SSID PW");
			}
			return ssidPw;
		}

	}

	/**
	 * The name and password are independent entries written by separate commits, so a reader
	 * running between setSSIDName and setSSIDPW can see a new name paired with the old password.
	 */
	public static void setSSIDName(String name) {
		synchronized (object) {
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				Editor edit = settings.edit();
				edit.putString(SH_SSID_NAME, name);
				edit.commit();
				Log.d(UtilsLog.DEVICE_CONNECT_TAG, "set SSID:" + name);
			}
		}
	}

	/**
	 * Returns the stored name or ""; unlike the password getter, it writes the value itself to the
	 * log.
	 */
	public static String getSSIDName() {
		synchronized (object) {
			String name = "";
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				name = settings.getString(SH_SSID_NAME, "");
				Log.d(UtilsLog.DEVICE_CONNECT_TAG, "get SSID NAME:" + name);
			}
			return name;
		}
	}

	/**
	 * Persists the boolean under the lock with a synchronous commit.
	 */
	public static void setFlowFlag(boolean flag) {
		synchronized (object) {
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				Editor edit = settings.edit();
				edit.putBoolean(SH_FLOW_FLAG, flag);
				edit.commit();
			}
		}
	}

	/**
	 * Defaults to true both for a missing key and a missing context, so a fresh install reads
	 * true; only a committed setFlowFlag(false) turns it off.
	 */
	public static boolean isFlowFlag() {
		synchronized (object) {
			boolean flag = true;
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				flag = settings.getBoolean(SH_FLOW_FLAG, true);
			}
			return flag;
		}

	}

	/**
	 * Writes without the shared lock; the single-key commit is still applied atomically by
	 * SharedPreferences.
	 */
	public static void setAppFirstStart(boolean flag) {
		if (UtilsAppInfo.getAppContext() != null) {
			SharedPreferences settings = UtilsAppInfo.getAppContext()
					.getSharedPreferences(SHARE_PREFERENCES,
							Context.MODE_PRIVATE);
			Editor edit = settings.edit();
			edit.putBoolean(SH_FIRST_USE_FLAG, flag);
			edit.commit();
		}
	}

	/**
	 * Reads true until setAppFirstStart(false) has been committed, and also whenever the app
	 * context is null, so code running before the context exists sees a first start.
	 */
	public static boolean isAppFirstStart() {
		boolean flag = true;
		if (UtilsAppInfo.getAppContext() != null) {
			SharedPreferences settings = UtilsAppInfo.getAppContext()
					.getSharedPreferences(SHARE_PREFERENCES,
							Context.MODE_PRIVATE);
			flag = settings.getBoolean(SH_FIRST_USE_FLAG, true);
		}
		return flag;
	}

	/**
	 * Stores the flag without the shared lock.
	 */
	public static void setLand(boolean flag) {
		if (UtilsAppInfo.getAppContext() != null) {
			SharedPreferences settings = UtilsAppInfo.getAppContext()
					.getSharedPreferences(SHARE_PREFERENCES,
							Context.MODE_PRIVATE);
			Editor edit = settings.edit();
			edit.putBoolean(SH_LAND, flag);
			edit.commit();
		}
	}

	/**
	 * Returns false for a missing key or a null context, so the flag is off until explicitly set
	 * to true.
	 */
	public static boolean isLand() {
		boolean flag = false;
		if (UtilsAppInfo.getAppContext() != null) {
			SharedPreferences settings = UtilsAppInfo.getAppContext()
					.getSharedPreferences(SHARE_PREFERENCES,
							Context.MODE_PRIVATE);
			flag = settings.getBoolean(SH_LAND, false);
		}
		return flag;
	}

	/**
	 * Stores the flag without the shared lock.
	 */
	public static void setDemo(boolean flag) {
		if (UtilsAppInfo.getAppContext() != null) {
			SharedPreferences settings = UtilsAppInfo.getAppContext()
					.getSharedPreferences(SHARE_PREFERENCES,
							Context.MODE_PRIVATE);
			Editor edit = settings.edit();
			edit.putBoolean(DEMO, flag);
			edit.commit();
		}
	}

	/**
	 * Default is false; every call logs the result at info level, so frequent polling yields one
	 * log line per call.
	 */
	public static boolean isDemo() {
		boolean flag = false;
		if (UtilsAppInfo.getAppContext() != null) {
			SharedPreferences settings = UtilsAppInfo.getAppContext()
					.getSharedPreferences(SHARE_PREFERENCES,
							Context.MODE_PRIVATE);
			flag = settings.getBoolean(DEMO, false);
			Log.i(UtilsLog.MAINTAG, "===isDemo:" + flag);
		}
		return flag;
	}

	/**
	 * Stores the id as an int; the id is logged both before and after it is staged.
	 */
	public static void setCustomerId(int id) {
		if (UtilsAppInfo.getAppContext() != null) {
			Log.d(UtilsLog.TOKENTAG, "setCustomerId:" + id);
			SharedPreferences settings = UtilsAppInfo.getAppContext()
					.getSharedPreferences(SHARE_PREFERENCES,
							Context.MODE_PRIVATE);
			Editor edit = settings.edit();
			edit.putInt(SH_ID, id);
			Log.d(UtilsLog.TOKENTAG, "setCustomerId:" + id);
			edit.commit();
		}
	}

	/**
	 * Returns -1 when nothing is stored or the context is null, so a stored -1 cannot be told
	 * apart from an absent id.
	 */
	public static int getCustomerId() {
		int id = -1;
		if (UtilsAppInfo.getAppContext() != null) {
			SharedPreferences settings = UtilsAppInfo.getAppContext()
					.getSharedPreferences(SHARE_PREFERENCES,
							Context.MODE_PRIVATE);
			id = settings.getInt(SH_ID, -1);
			Log.d(UtilsLog.TOKENTAG, "getCustomerId:" + id);
		}
		return id;
	}

	/**
	 * Stores the flag under the key string "sound", without the shared lock.
	 */
	public static void setSound(boolean flag) {
		if (UtilsAppInfo.getAppContext() != null) {
			SharedPreferences settings = UtilsAppInfo.getAppContext()
					.getSharedPreferences(SHARE_PREFERENCES,
							Context.MODE_PRIVATE);
			Editor edit = settings.edit();
			edit.putBoolean(SH_SOUND, flag);
			edit.commit();
		}
	}

	/**
	 * Returns false when no value was saved or the context is null.
	 */
	public static boolean getSound() {
		boolean flag = false;
		if (UtilsAppInfo.getAppContext() != null) {
			SharedPreferences settings = UtilsAppInfo.getAppContext()
					.getSharedPreferences(SHARE_PREFERENCES,
							Context.MODE_PRIVATE);
			flag = settings.getBoolean(SH_SOUND, false);
		}
		return flag;
	}

	/**
	 * A null or empty city becomes ConfigDevice.DEFAULT_CITY before storing, so this setter never
	 * saves an empty city; the substitution runs outside the lock because it touches only the
	 * parameter.
	 */
	public static void setCity(String city) {
		if (TextUtils.isEmpty(city)) {
			city = ConfigDevice.DEFAULT_CITY;
		}

		synchronized (object) {
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				Editor edit = settings.edit();
				edit.putString(SH_CITY, city);
				edit.commit();
				Log.d(UtilsLog.CITYTAG, "set city:" + city);
			}
		}
	}

	/**
	 * A missing key yields DEFAULT_CITY, but a null app context yields ""; for example, before any
	 * setCity call this returns DEFAULT_CITY once the context exists, and "" before it.
	 */
	public static String getCity() {
		synchronized (object) {
			String city = "";
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				city = settings.getString(SH_CITY, ConfigDevice.DEFAULT_CITY);
				Log.d(UtilsLog.CITYTAG, "get city:" + city);
			}
			return city;
		}
	}

	/**
	 * Returns the saved login name, or "" when none is stored or the context is null; the value is
	 * logged at info level.
	 */
	public static String getLoginName() {
		synchronized (object) {
			String token = "";
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				token = settings.getString(SH_LOGINNAME, "");
				Log.i(UtilsLog.MAINTAG, "get loginname:" + token);
			}
			return token;
		}
	}

	/**
	 * Saves the login name under the lock; a null name removes the key, after which getLoginName
	 * returns "".
	 */
	public static void setLoginName(String name) {
		synchronized (object) {
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				Editor edit = settings.edit();
				edit.putString(SH_LOGINNAME, name);
				edit.commit();
			}
		}
	}

	/**
	 * Returns "" when no token has been saved or the context is null; only the fact of the read is
	 * logged.
	 */
	public static String getToken() {
		synchronized (object) {
			String token = "";
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				token = settings.getString(SH_TOKEN, "");
				Log.i(UtilsLog.TOKENTAG, "get token");
			}
			return token;
		}
	}

	/**
	 * Stages the token, notifies the screens whose static handlers are non-null, and only then
	 * commits, all while holding the lock; with neither handler set, the token is simply stored.
	 */
	public static void setToken(String token) {
		synchronized (object) {
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				Editor edit = settings.edit();
				edit.putString(SH_TOKEN, token);

				// Each handler is checked on its own, so an absent device screen does not stop the
				// refrigerator screen from receiving the same empty message, and vice versa.
				if (MyDeviceHTMLActivity.mDeviceCallbackHandler != null) {
					MyDeviceHTMLActivity.mDeviceCallbackHandler
							.sendEmptyMessage(110004);
				}

				if (FragmentRefridgeratorManagement.mDeviceCallbackHandler != null) {
					FragmentRefridgeratorManagement.mDeviceCallbackHandler
							.sendEmptyMessage(110004);
				}

				// The Editor holds the new token only in memory until this commit; the
				// notifications above are sent before it runs.
				Log.i(UtilsLog.TOKENTAG, "set token");
				edit.commit();
			}
		}
	}

	/**
	 * Returns the value setTokenTime stored from its timeRemain argument, or 0 when none was saved
	 * or the context is null.
	 */
	public static long getTokenTimeExpire() {
		synchronized (object) {
			long time = 0;
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				time = settings.getLong(SH_TOKEN_TIME_EXPIRE, 0);
				Log.i(UtilsLog.TOKENTAG, "getTokenTimeExpire:" + time);
			}
			return time;
		}
	}

	/**
	 * Returns the creation time stored by setTokenTime, or 0 when none was saved or the context is
	 * null.
	 */
	public static long getTokenTimeCreate() {
		synchronized (object) {
			long time = 0;
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				time = settings.getLong(SH_TOKEN_TIME_CREATE, 0);
				Log.i(UtilsLog.TOKENTAG, "getTokenTimeCreate:" + time);
			}
			return time;
		}
	}

	/**
	 * Both longs are staged in one Editor and saved by a single commit under the lock, so the file
	 * never holds a new expiry with an old creation time; values are stored as given, for example
	 * setTokenTime(7200, 1000) reads back as 7200 and 1000.
	 */
	public static void setTokenTime(long timeRemain, long timeCreate) {
		synchronized (object) {
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				Editor edit = settings.edit();
				edit.putLong(SH_TOKEN_TIME_EXPIRE, timeRemain);
				edit.putLong(SH_TOKEN_TIME_CREATE, timeCreate);
				Log.i(UtilsLog.TOKENTAG, "set expire&create:" + timeRemain
						+ ";&" + timeCreate);
				edit.commit();
			}
		}
	}

	/**
	 * Returns the refresh token or "" when absent or without context; the value itself is not
	 * logged.
	 */
	public static String getRefreshToken() {
		synchronized (object) {
			String token = "";
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				token = settings.getString(SH_REFRESH_TOKEN, "");
				Log.i(UtilsLog.TOKENTAG, "get refresh token");
			}
			return token;
		}
	}

	/**
	 * Saves the refresh token under the lock; a null argument removes the key.
	 */
	public static void setRefreshToken(String token) {
		synchronized (object) {
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				Editor edit = settings.edit();
				edit.putString(SH_REFRESH_TOKEN, token);
				Log.i(UtilsLog.TOKENTAG, " set refresh token");
				edit.commit();
			}
		}
	}

	/**
	 * Returns the expiry saved by setRefreshTokenTime, or 0 when none exists or the context is
	 * null.
	 */
	public static long getRefreshTokenTimeExpire() {
		synchronized (object) {
			long time = 0;
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				time = settings.getLong(SH_REFRESHTOKEN_TIME_EXPIRE, 0);
				Log.i(UtilsLog.TOKENTAG, "getRefreshTokenTimeExpire:" + time);
			}
			return time;
		}
	}

	/**
	 * Returns the creation time saved by setRefreshTokenTime, or 0 by default.
	 */
	public static long getRefreshTokenTimeCreate() {
		synchronized (object) {
			long time = 0;
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				time = settings.getLong(SH_REFRESHTOKEN_TIME_CREATE, 0);
				Log.i(UtilsLog.TOKENTAG, "getRefreshTokenTimeCreate:" + time);
			}
			return time;
		}
	}

	/**
	 * Saves both refresh-token times in one commit, like setTokenTime, but logs under
	 * UtilsLog.USERTAG rather than TOKENTAG, which matters when filtering logs.
	 */
	public static void setRefreshTokenTime(long timeRemain, long timeCreate) {
		synchronized (object) {
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				Editor edit = settings.edit();
				edit.putLong(SH_REFRESHTOKEN_TIME_EXPIRE, timeRemain);
				edit.putLong(SH_REFRESHTOKEN_TIME_CREATE, timeCreate);
				Log.i(UtilsLog.USERTAG, "setRefreshTokenTime" + timeRemain
						+ ";&" + timeCreate);
				edit.commit();
			}
		}
	}

	/**
	 * Stores the notice flag under the lock with a synchronous commit.
	 */
	public static void setWifiInitNotice(boolean notice) {
		synchronized (object) {
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				Editor edit = settings.edit();
				edit.putBoolean(SH_WIFI_INIT_NOTICE, notice);
				edit.commit();
			}
		}
	}

	/**
	 * Returns false until the flag is explicitly set to true, and also when the context is null.
	 */
	public static boolean isWifiInitNotice() {
		synchronized (object) {
			boolean notice = false;
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				notice = settings.getBoolean(SH_WIFI_INIT_NOTICE, false);
			}
			return notice;
		}
	}

	/**
	 * All sixteen form fields are staged in one Editor and committed once under the lock, so a
	 * getter that takes the lock afterwards sees values from this single write. Every parameter is
	 * a String, so the compiler cannot catch a caller that swaps two arguments, and any null
	 * argument removes its key so the matching getter returns "".
	 */
	public static void setServiceData(String deviceId, String description,
			String name, String telephone, String phone, String province,
			String provinceId, String city, String cityId, String region,
			String regionId, String road, String roadId, String address,
			String bookingdate, String bookingdaterange) {
		synchronized (object) {
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				Editor edit = settings.edit();
				edit.putString(SH_SERVICE_DATA_DEVICEID, deviceId);
				edit.putString(SH_SERVICE_DATA_DESCRIPTION, description);
				edit.putString(SH_SERVICE_DATA_NAME, name);
				edit.putString(SH_SERVICE_DATA_TELEPHOEN, telephone);
				edit.putString(SH_SERVICE_DATA_PHONE, phone);
				edit.putString(SH_SERVICE_DATA_PROVINCE, province);
				edit.putString(SH_SERVICE_DATA_PROVINCEID, provinceId);
				edit.putString(SH_SERVICE_DATA_CITY, city);
				edit.putString(SH_SERVICE_DATA_CITYID, cityId);
				edit.putString(SH_SERVICE_DATA_REGION, region);
				edit.putString(SH_SERVICE_DATA_REGIONID, regionId);
				edit.putString(SH_SERVICE_DATA_ROAD, road);
				edit.putString(SH_SERVICE_DATA_ROADID, roadId);
				edit.putString(SH_SERVICE_DATA_ADDRESS, address);
				edit.putString(SH_SERVICE_DATA_BOOKINGDATE, bookingdate);
				edit.putString(SH_SERVICE_DATA_BOOKINGDATERANGE,
						bookingdaterange);
				edit.commit();
			}
		}
	}

	/**
	 * Reads the value stored under the CODE-named key. Like every service-data getter below, it
	 * returns "" for a missing key or a null context, and takes the lock on its own, so reading
	 * the whole form while setServiceData runs elsewhere can mix fields from two writes.
	 */
	public static String getServiceData_DeviceId() {
		synchronized (object) {
			String code = "";
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				code = settings.getString(SH_SERVICE_DATA_DEVICEID, "");
			}
			return code;
		}
	}

	/**
	 * Returns the saved description, or "" by default.
	 */
	public static String getServiceData_Description() {
		synchronized (object) {
			String description = "";
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				description = settings.getString(SH_SERVICE_DATA_DESCRIPTION,
						"");
			}
			return description;
		}
	}

	/**
	 * Returns the saved contact name, or "" by default.
	 */
	public static String getServiceData_Name() {
		synchronized (object) {
			String name = "";
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				name = settings.getString(SH_SERVICE_DATA_NAME, "");
			}
			return name;
		}
	}

	/**
	 * Reads the key whose string keeps the TELEPHOEN spelling; altering that string would orphan
	 * saved telephone values.
	 */
	public static String getServiceData_Telephone() {
		synchronized (object) {
			String telephone = "";
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				telephone = settings.getString(SH_SERVICE_DATA_TELEPHOEN, "");
			}
			return telephone;
		}
	}

	/**
	 * Returns the saved phone value, kept separately from the telephone field, or "".
	 */
	public static String getServiceData_Phone() {
		synchronized (object) {
			String phone = "";
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				phone = settings.getString(SH_SERVICE_DATA_PHONE, "");
			}
			return phone;
		}
	}

	/**
	 * Returns the province text; its id is a separate entry read by getServiceData_ProvinceId.
	 */
	public static String getServiceData_Province() {
		synchronized (object) {
			String province = "";
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				province = settings.getString(SH_SERVICE_DATA_PROVINCE, "");
			}
			return province;
		}
	}

	/**
	 * Returns the province id string, or "" when absent.
	 */
	public static String getServiceData_ProvinceId() {
		synchronized (object) {
			String provinceId = "";
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				provinceId = settings
						.getString(SH_SERVICE_DATA_PROVINCEID, "");
			}
			return provinceId;
		}
	}

	/**
	 * Returns the service-form city, which is a separate entry from the one getCity reads and has
	 * no DEFAULT_CITY fallback.
	 */
	public static String getServiceData_City() {
		synchronized (object) {
			String city = "";
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				city = settings.getString(SH_SERVICE_DATA_CITY, "");
			}
			return city;
		}
	}

	/**
	 * Returns the city id string, or "" when absent.
	 */
	public static String getServiceData_CityId() {
		synchronized (object) {
			String cityId = "";
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				cityId = settings.getString(SH_SERVICE_DATA_CITYID, "");
			}
			return cityId;
		}
	}

	/**
	 * Reads the region from the key stored as DISTINCT, or "" when absent.
	 */
	public static String getServiceData_Region() {
		synchronized (object) {
			String region = "";
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				region = settings.getString(SH_SERVICE_DATA_REGION, "");
			}
			return region;
		}
	}

	/**
	 * Reads the region id from the key stored as DISTINCTID, or "".
	 */
	public static String getServiceData_RegionId() {
		synchronized (object) {
			String regionId = "";
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				regionId = settings.getString(SH_SERVICE_DATA_REGIONID, "");
			}
			return regionId;
		}
	}

	/**
	 * Reads the road from the key stored as STREET, or "" when absent.
	 */
	public static String getServiceData_Road() {
		synchronized (object) {
			String road = "";
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				road = settings.getString(SH_SERVICE_DATA_ROAD, "");
			}
			return road;
		}
	}

	/**
	 * Reads the road id from the key stored as STREETID, or "".
	 */
	public static String getServiceData_RoadId() {
		synchronized (object) {
			String roadId = "";
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				roadId = settings.getString(SH_SERVICE_DATA_ROADID, "");
			}
			return roadId;
		}
	}

	/**
	 * Returns the free-text address, or "" when absent.
	 */
	public static String getServiceData_Address() {
		synchronized (object) {
			String address = "";
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				address = settings.getString(SH_SERVICE_DATA_ADDRESS, "");
			}
			return address;
		}
	}

	/**
	 * Returns the booking date exactly as the caller passed it to setServiceData; no parsing or
	 * formatting happens here.
	 */
	public static String getServiceData_Bookingdate() {
		synchronized (object) {
			String bookingdate = "";
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				bookingdate = settings
						.getString(SH_SERVICE_DATA_BOOKINGDATE, "");
			}
			return bookingdate;
		}
	}

	/**
	 * Returns the booking date range string as stored, or "" when absent or the context is null.
	 */
	public static String getServiceData_Bookingdaterange() {
		synchronized (object) {
			String bookingdaterange = "";
			if (UtilsAppInfo.getAppContext() != null) {
				SharedPreferences settings = UtilsAppInfo.getAppContext()
						.getSharedPreferences(SHARE_PREFERENCES,
								Context.MODE_PRIVATE);
				bookingdaterange = settings.getString(
						SH_SERVICE_DATA_BOOKINGDATERANGE, "");
			}
			return bookingdaterange;
		}
	}
}
