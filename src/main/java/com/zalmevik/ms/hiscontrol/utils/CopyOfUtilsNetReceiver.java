/*
 * Forwards connectivity-change broadcasts to three static callbacks as empty messages. A
 * DISCONNECTED state sends 101 to the main activity's callback for any network type, and 101 to
 * the DeviceWifiInit and DeviceConnect callbacks only when the network is Wi-Fi. A CONNECTED state
 * sends 103 to the main activity's callback and 102 to the other two, again only for Wi-Fi. Each
 * callback is skipped while its static field is null. The first broadcast handled in the process
 * is dropped.
 */
package com.zalmevik.ms.hiscontrol.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.deviceadd.DeviceConnect;
import com.zalmevik.ms.hiscontrol.deviceadd.DeviceWifiInit;

public class CopyOfUtilsNetReceiver extends BroadcastReceiver {
	/**
	 * Static and never set back to true, so only the first broadcast in the whole process is
	 * dropped, not one per registration or per instance.
	 */
	private static boolean isFirstStart = true;
	@Override
	public void onReceive(Context context, Intent intent) {
		  if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				Log.d(UtilsLog.WIFI, "android.net.conn.CONNECTIVITY_CHANGE");
		        if (isFirstStart) {
		            // the first broadcast after registering is skipped
		            isFirstStart = false;
		        } else {
		            NetworkInfo networkInfo =  (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		            // States other than DISCONNECTED and CONNECTED, such as CONNECTING, fall
		            // through both branches and send no message.
		            if (networkInfo.getState().equals(NetworkInfo.State.DISCONNECTED)) {
		                Log.d(UtilsLog.WIFI, "NetworkInfo.State.DISCONNECTED");
		            	if(HisControlMainActivity.mWifiCallback!=null)
		            		HisControlMainActivity.mWifiCallback.sendEmptyMessage(101);
		            	// The Wi-Fi type check applies only to the device-setup callbacks; the
		            	// main activity's callback is told about every network type.
		            	if(DeviceWifiInit.mWifiCallback!=null&&networkInfo.getType()==ConnectivityManager.TYPE_WIFI)
		            		DeviceWifiInit.mWifiCallback.sendEmptyMessage(101);
		            	if(DeviceConnect.mWifiCallback!=null&&networkInfo.getType()==ConnectivityManager.TYPE_WIFI)
		            		DeviceConnect.mWifiCallback.sendEmptyMessage(101);
		            } else if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
		                Log.d(UtilsLog.WIFI, "NetworkInfo.State.CONNECTED");
		            	if(HisControlMainActivity.mWifiCallback!=null)
		            		HisControlMainActivity.mWifiCallback.sendEmptyMessage(103);
		            	if(DeviceWifiInit.mWifiCallback!=null&&networkInfo.getType()==ConnectivityManager.TYPE_WIFI)
		            		DeviceWifiInit.mWifiCallback.sendEmptyMessage(102);
		            	if(DeviceConnect.mWifiCallback!=null&&networkInfo.getType()==ConnectivityManager.TYPE_WIFI)
		            		DeviceConnect.mWifiCallback.sendEmptyMessage(102);
		            }
		        }
		    }
	}

}
