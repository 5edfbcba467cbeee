/*
 * Keeps the application context, package name, version code and a network flag in static fields
 * shared by the whole process. initAppInfo fills the first three once; the network flag changes
 * only through setNetState.
 */
package com.zalmevik.ms.hiscontrol.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class UtilsAppInfo {
	public static Context appContext = null;
	public static String appPackageName = "";
	public static int appVersion = 0;
	public static boolean netState = false;
	public static boolean isNetState() {
		return netState;
	}
	public static void setNetState(boolean netState) {
		UtilsAppInfo.netState = netState;
	}
	public static Context getAppContext() {
		return appContext;
	}
	public static int getAppVersion() {
		return appVersion;
	}
	public static String getAppPackageName() {
		return appPackageName;
	}
	/**
	 * Runs only while appContext is null, so later calls are ignored. If the package lookup throws
	 * NameNotFoundException, appVersion stays 0.
	 */
	public static void initAppInfo(Context mContext){
		if(appContext==null){
			appContext = mContext.getApplicationContext();
			appPackageName = appContext.getPackageName();
			int version = 0;
			try {
				version = appContext.getPackageManager().getPackageInfo(appPackageName, 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				Log.e(UtilsLog.MAINTAG, "***getVersionName   failed***");
			}
			appVersion = version;
			Log.i(UtilsLog.MAINTAG, "appPackageName:"+appPackageName+"   appVersion:"+appVersion);
		}
		
	}
}
