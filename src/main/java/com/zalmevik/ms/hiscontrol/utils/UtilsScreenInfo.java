package com.zalmevik.ms.hiscontrol.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen size in pixels, read once at start from the launcher activity's display.
 */
public class UtilsScreenInfo {
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	public static void initScreenInfo(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}
}
