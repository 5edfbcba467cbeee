/*
 * Listens for connectivity broadcasts and turns Wi-Fi changes into handler messages for the
 * screens that registered one. HisMainManager.isWifiEnabled holds the last reported state, so each
 * disconnect or connect is sent once even if several broadcasts arrive. Each message goes to the
 * static mWifiCallback of HisControlMainActivity, DeviceWifiInit and DeviceConnect, skipping any
 * that is null.
 */
package com.zalmevik.ms.hiscontrol.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.HisMainManager;
import com.zalmevik.ms.hiscontrol.deviceadd.DeviceConnect;
import com.zalmevik.ms.hiscontrol.deviceadd.DeviceWifiInit;

public class UtilsNetReceiver extends BroadcastReceiver {
	private HisMainManager mainManager = HisMainManager.getInstance();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			Log.d(UtilsLog.WIFI, "android.net.conn.CONNECTIVITY_CHANGE");
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Read separately from the broadcast's own NetworkInfo, which may describe another
			// network; both must agree before the stored state flips.
			NetworkInfo wifiNetwork = manager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo info = (NetworkInfo) intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			if (info != null) {
				// A disconnect is reported only when the broadcast network is DISCONNECTED, Wi-Fi
				// itself is not connected and Wi-Fi was last known as enabled; a mobile drop while
				// Wi-Fi stays up fails the second check.
				if (info.getState().equals(NetworkInfo.State.DISCONNECTED)
						&& !wifiNetwork.isConnected()
						&& HisMainManager.isWifiEnabled) {
					HisMainManager.isWifiEnabled = false;
					Log.d(UtilsLog.WIFI, "@@@WIFI_DISCONNECTED@@@");

					// 101: wifi disconnected
					if (HisControlMainActivity.mWifiCallback != null) {
						HisControlMainActivity.mWifiCallback
								.sendEmptyMessage(101);
					}
					if (DeviceWifiInit.mWifiCallback != null) {
						DeviceWifiInit.mWifiCallback
								.sendEmptyMessage(101);
					}
					if (DeviceConnect.mWifiCallback != null) {
						DeviceConnect.mWifiCallback
								.sendEmptyMessage(101);
					}

				} else if (info.getState().equals(NetworkInfo.State.CONNECTED)
						&& wifiNetwork.isConnected()
						&& !HisMainManager.isWifiEnabled) {

					Log.d(UtilsLog.WIFI, "@@@WIFI_CONNECTED@@@");
					HisMainManager.isWifiEnabled = true;

					// 102: wifi connected
					if (HisControlMainActivity.mWifiCallback != null) {
						HisControlMainActivity.mWifiCallback
								.sendEmptyMessage(102);
					}
					if (DeviceWifiInit.mWifiCallback != null) {
						DeviceWifiInit.mWifiCallback
								.sendEmptyMessage(102);
					}
					if (DeviceConnect.mWifiCallback != null) {
						DeviceConnect.mWifiCallback
								.sendEmptyMessage(102);
					}
				}
			} else {
				Log.d(UtilsLog.WIFI, "@@@WIFI INFO IS NONE@@@");
			}

		}
	}
}
