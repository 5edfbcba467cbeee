package com.zalmevik.ms.hiscontrol.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.zalmevik.ms.control.BuildConfig;

/**
 * The running app's package, version and name, and the storage room for a downloaded apk.
 */
public class Status {

	/** Set by UpgradeManager when the last check found a newer version. */
	public static boolean newAppFind = false;

	public static boolean isDebugMode() {
		return BuildConfig.DEBUG;
	}

	public static String getPckName() {
		return HisControlApp.getAppContext().getPackageName();
	}

	public static int getCurVerCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	public static String getCurVerName() {
		PackageInfo info = getPackageInfo();
		return info == null ? "" : info.versionName;
	}

	public static String getApplicationName() {
		Context ctx = HisControlApp.getAppContext();
		return ctx.getPackageManager().getApplicationLabel(ctx.getApplicationInfo()).toString();
	}

	/** Free bytes of the internal storage that holds the app's files. */
	public static long getAvailableInternalMemorySize() {
		return HisControlApp.getAppContext().getFilesDir().getUsableSpace();
	}

	/** Total bytes of the external storage, or -5 when it is not mounted. */
	public static long getTotalExternalMemorySize() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return -5L;
		}
		return Environment.getExternalStorageDirectory().getTotalSpace();
	}

	/** Free bytes of the external storage. */
	public static long getAvailableExternalMemorySize() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	private static PackageInfo getPackageInfo() {
		try {
			return HisControlApp.getAppContext().getPackageManager()
					.getPackageInfo(getPckName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
