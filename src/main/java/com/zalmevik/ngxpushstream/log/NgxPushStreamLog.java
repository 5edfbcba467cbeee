/*
 * Passes debug and error messages, with their tag, on to Android's Log.
 */
package com.zalmevik.ngxpushstream.log;

import android.util.Log;

public class NgxPushStreamLog {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
