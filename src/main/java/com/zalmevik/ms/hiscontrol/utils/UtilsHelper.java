/*
 * Wraps two small Android chores in static methods: reading the active network from
 * ConnectivityManager, and showing toasts. The three network methods share one check (a non-null
 * manager with an active, connected network) and differ only in how they map its type. Toast text
 * comes either straight from a resource id or, in the custom-view methods, through getString. That
 * method reads resources from the application context given by UtilsAppInfo, not from the caller's
 * context.
 */
package com.zalmevik.ms.hiscontrol.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmevik.ms.control.R;

public class UtilsHelper {
	/**
	 * Durations for the custom-view toasts; onShowToast uses the short one and onShowToastLong the
	 * long one.
	 */
	private static int DURATION = Toast.LENGTH_SHORT;
	private static int DURATIONLONG = Toast.LENGTH_LONG;

	/**
	 * Returns true only when the active network is connected and is Wi-Fi or mobile; a connected
	 * network of any other type, no active network or a missing manager all give false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean isAvailable = false;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr != null) {
			NetworkInfo info = connMgr.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					Log.v("net", "NetworkInfo.getType() == TYPE_WIFI");
					isAvailable = true;
				} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					Log.v("net", "NetworkInfo.getType() == TYPE_MOBILE");
					isAvailable = true;
				}
			}
		}

		return isAvailable;
	}

	/**
	 * Codes the active network as 1 for connected Wi-Fi, 0 for connected mobile and -1 for
	 * everything else, including no active network or a connected network of another type.
	 */
	public static int getNetType(Context context) {
		int type = -1;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr != null) {
			NetworkInfo info = connMgr.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					Log.v("net", "NetworkInfo.getType() == TYPE_WIFI");
					type = 1;
				} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					Log.v("net", "NetworkInfo.getType() == TYPE_MOBILE");
					type = 0;
				}
			}
		}

		return type;
	}

	/**
	 * Unlike isNetworkAvailable, a connected mobile network gives false here; only Wi-Fi counts.
	 */
	public static boolean isWifiAvailable(Context context) {
		boolean isAvailable = false;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr != null) {
			NetworkInfo info = connMgr.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					Log.v("net", "NetworkInfo.getType() == TYPE_WIFI");
					isAvailable = true;
				}
			}
		}

		return isAvailable;
	}

	/***
	 * 根据资源文件中String的id取得对应的字符串
	 * 
	 * @param resId
	 *            String的资源文件id—>R.string.refresh_refreshing
	 * @return String
	 */
	public static String getString(int resId) {
		// Starts empty so the caller gets "" instead of null when no application context or
		// Resources object is available.
		String resStr = "";
		Context context = UtilsAppInfo.getAppContext();
		if (context != null) {
			Resources res = context.getResources();
			if (res != null)
				resStr = res.getString(resId);
		}
		return resStr;
	}

	/***
	 * 弹出短暂的提示信息 ，不会导致界面暂停效果。
	 * 
	 * @param resId
	 *            String的资源文件id—>R.string.refresh_refreshing
	 */
	public static void showToastShort(Context context, int resId) {
		if (context != null)
			Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/***
	 * 弹出较长的提示信息 ，不会导致界面暂停效果。
	 * 
	 * @param resId
	 *            String的资源文件id—>R.string.refresh_refreshing
	 */
	public static void showToastLong(Context context, int resId) {
		if (context != null)
			Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * Inflates toast_helper and puts the resolved text into its showtext view, so the toast uses
	 * that layout instead of the system look. The text comes from getString, so it is empty when
	 * no application context is set. A null context shows nothing.
	 */
	public static void onShowToast(Context mContext, int id) {
		if (mContext != null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View layout = inflater.inflate(R.layout.toast_helper, null);
			TextView text = (TextView) layout.findViewById(R.id.showtext);
			text.setText(getString(id));
			Toast mLoadErrorToast = new Toast(mContext);
			mLoadErrorToast.setDuration(DURATION);
			mLoadErrorToast.setView(layout);
			mLoadErrorToast.show();
		}
	}

	/**
	 * Same steps as onShowToast, differing only in the long duration.
	 */
	public static void onShowToastLong(Context mContext, int id) {
		if (mContext != null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View layout = inflater.inflate(R.layout.toast_helper, null);
			TextView text = (TextView) layout.findViewById(R.id.showtext);
			text.setText(getString(id));
			Toast mLoadErrorToast = new Toast(mContext);
			mLoadErrorToast.setDuration(DURATIONLONG);
			mLoadErrorToast.setView(layout);
			mLoadErrorToast.show();
		}
	}
}
