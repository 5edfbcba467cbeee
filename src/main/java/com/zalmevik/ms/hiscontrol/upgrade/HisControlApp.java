/*
 * Keeps the application context in a static field, set in onCreate, so the upgrade classes can
 * reach it without a Context. getAppContext returns null until onCreate has run.
 */
package com.zalmevik.ms.hiscontrol.upgrade;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class HisControlApp extends Application {
	private static Context mcontext = null;
	
	@Override
	public void onCreate() {
		Log.d("MS_HISCONTROL_UPGRADE", "Create hisense controller application");
		mcontext = getApplicationContext();
	}		
	
	public static Context getAppContext() {
		if (mcontext == null) {
			return null;
		} else {
			return mcontext;
		}
			
	}
}
