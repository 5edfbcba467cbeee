package com.zalmevik.ms.hiscontrol.device;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.ms.hiscontrol.HisControlMainActivity;
import com.zalmevik.ms.hiscontrol.HisMainManager;
import com.zalmevik.ms.hiscontrol.airctrl.logic.AirCtrlEmulator;
import com.zalmevik.ms.hiscontrol.airctrl.logic.AirCtrlLogicHandler;
import com.zalmevik.ms.hiscontrol.deviceadd.DeviceConnect;
import com.zalmevik.ms.hiscontrol.deviceadd.DeviceWifiInit;
import com.zalmevik.ms.hiscontrol.deviceadd.MyDeviceHTMLActivity;
import com.zalmevik.ms.hiscontrol.diagnosis.DiagnosisActivity;
import com.zalmevik.ms.hiscontrol.fridge.FragmentRefridgeratorManagement;
import com.zalmevik.ms.hiscontrol.fridge.jniApi.FrgCtrlEmulator;
import com.zalmevik.ms.hiscontrol.fridge.jniApi.FrgCtrlLogicHandler;
import com.zalmevik.ms.hiscontrol.utils.UtilsLog;

/**
 * This class for JNI interface.
 *
 */
public class JniInterface {

	/**
	 * Loads the native libraries.
	 */
	public static void loadLibs(){
		// All three libraries must be loaded before any native method below is called, or that
		// call throws UnsatisfiedLinkError.
		System.loadLibrary("hijson");
		System.loadLibrary("hiconnect");
		System.loadLibrary("HisenseControl");
	}
	
	/**
	 * This function is for JNI call.
	 * @param hostname
	 * @param hostnameLen
	 * @param disableCache
	 * @param sslOption
	 * @return
	 */
	public static native int start(String hostname, int hostnameLen,
			int disableCache, String sslOption);
	public static native int finish();
	public static native int reset(String did);
	public static native int cmdSend(String did, byte[] cmd, int cmdLen);
	/** This function is for JNI call.
	 */
	public static native  void configureFinish();

	/**
	 * This function is for JNI call.
	 * @param ssid
	 * @param ssidLen
	 * @param password
	 * @param passwordLen
	 * @param sType
	 * @param sTypeLen
	 * @return
	 */
	public static native  int configureStart(String ssid, int ssidLen,
			String password, int passwordLen, String  sType, int sTypeLen);
	
	/**
	 * This function is for JNI call.
	 * @return
	 */
	public static native DeviceInfo[] getDeviceList();
	/**
	 * This function is for JNI call.
	 */
	public static native void researchDevices();
	/**
	 * Called from native code with a command response.
	 * @param did
	 * @param errCode
	 * @param cmd
	 * @param cmdLen
	 */
	public static void cmdListener(String did, int errCode, byte[] cmd, int cmdLen){
		
		// Called from native code. A response is routed only when errCode is 0 and the id is
		// already in the device database. Type "1" goes to airControl, "2" to frgControl, and any
		// other type is only logged.
		Log.d(UtilsLog.CMDLISTENER, "***********************cmdListener start***********************");
		if (!TextUtils.isEmpty(did)) {
			Log.d(UtilsLog.CMDLISTENER, "***********************cmdListener wifiId:"+did+"***********************");
		}
		// The null check keeps callbacks from failing before the database helper is set.
		if((0 == errCode) && (null != HisControlMainActivity.mDbDeviceInfoHelper) 
				&& HisControlMainActivity.mDbDeviceInfoHelper.hasDevice(did)){
			Log.d(UtilsLog.CMDLISTENER,"==================errCode:"+0);//0:success!
			//get device from wifiId
			String type = "";
			DeviceInfo deviceInfo = new DeviceInfo();
			deviceInfo = HisControlMainActivity.mDbDeviceInfoHelper.findOneData(did);
			type = deviceInfo.dev_type;
			
			// The type string comes from the stored record and is compared ignoring case.
			if(type.equalsIgnoreCase("1") ){
				
				airControl(did, cmd);
			}
			else if(type.equalsIgnoreCase("2")){
				
				frgControl(did, cmd);
			}
			else{
				
				Log.d(UtilsLog.CMDLISTENER,"device type unknow");
			}
		}else{
			Log.d(UtilsLog.CMDLISTENER,"==================errCode is not 0:"+errCode);
		}
		Log.d(UtilsLog.CMDLISTENER, "***********************cmdListener end***********************");
	}
	
	/**
	 * Called from native code when a device goes online or offline.
	 * @param did
	 * @param version
	 * @param ip
	 * @param devName
	 * @param port
	 * @param type
	 * @param online
	 */
	public static void devInfoListener(String did, String version, String ip, 
	    		String devName, int port, int type, int online){
		// The device list is refreshed on every call, whatever the value of online.
		Log.d(UtilsLog.DEVINFOLISTENER, "devInfoListener");
		//update device in list
		HisMainManager.getInstance().updateDeviceList();
		
		if (0 == online) {
			Log.d(UtilsLog.DEVINFOLISTENER, "===offline===did:["+did+"]");
		}else if (1 == online) {
			Log.d(UtilsLog.DEVINFOLISTENER, "===online===did:["+did+"]");
			// Only an online event with a non-empty id sends 30005 carrying the id.
			if(null != DeviceWifiInit.mDeviceCallback && !TextUtils.isEmpty(did)){
				Log.e(UtilsLog.MAINTAG, "DEVICE_CONFIGUE");
				Message msg = new Message();
				msg.what = 30005;
				Bundle mBundle = new Bundle();
				mBundle.putString("wifiId", did);
				msg.setData(mBundle);
				//send message to callback.
				DeviceWifiInit.mDeviceCallback.sendMessage(msg);
			}
		}
		// This is sent for both online and offline events, as an empty 30004 message.
		if(null != DeviceConnect.mDeviceCallbackHandler && !TextUtils.isEmpty(did)){
			//send message to callback.
			DeviceConnect.mDeviceCallbackHandler.sendEmptyMessage(30004);
		}
		// Unlike the two handlers above, these receive 110002 even when did is empty.
		if(null != MyDeviceHTMLActivity.mDeviceCallbackHandler){
			//send message to callback.
			Message msg = new Message();
			msg.what = 110002;
			Bundle mBundle = new Bundle();
			mBundle.putString("wifiId", did);
			msg.setData(mBundle);
			MyDeviceHTMLActivity.mDeviceCallbackHandler.sendMessage(msg);
		}
		
		if(null != FragmentRefridgeratorManagement.mDeviceCallbackHandler){
			//send message to callback.
			Message msg = new Message();
			msg.what = 110002;
			Bundle mBundle = new Bundle();
			mBundle.putString("wifiId", did);
			msg.setData(mBundle);
			FragmentRefridgeratorManagement.mDeviceCallbackHandler.sendMessage(msg);
		}
		
	}
	/**
	 * Nothing is parsed unless a handler is registered. Each registered handler gets its own
	 * 110101 message with the id and the new state string.
	 */
	private static void frgControl(String did, byte[] cmd){
		//for html
		FrgCtrlEmulator frgEmulator = new FrgCtrlEmulator();
		frgEmulator.setRspFrame(cmd);
		FrgCtrlLogicHandler frgCtrlLogicHandler = new FrgCtrlLogicHandler();
		int result = 0;
		if(null != MyDeviceHTMLActivity.mDeviceCallbackHandler){
			//send message to callback.
			result = frgCtrlLogicHandler.parseRsp_state(frgEmulator);
			if(result == 0){
				Log.d(UtilsLog.CMDLISTENER,"==================result:"+0);//get new state from json
				String cmdCallbackInfo = frgEmulator.getNewState();
				
				Message msg = new Message();
				msg.what = 110101;
				Bundle mBundle = new Bundle();
				mBundle.putString("wifiId", did);
				mBundle.putString("CMD_CALLBACK_INFO", cmdCallbackInfo);
				
				msg.setData(mBundle);
				MyDeviceHTMLActivity.mDeviceCallbackHandler.sendMessage(msg);
			}else{
				Log.e(UtilsLog.CMDLISTENER,"==================result is :"+result);
			}
		}
		
		if(null != FragmentRefridgeratorManagement.mDeviceCallbackHandler){
			//send message to callback.
			result = frgCtrlLogicHandler.parseRsp_state(frgEmulator);
			if(result == 0){
				Log.d(UtilsLog.CMDLISTENER,"==================result:"+0);//get new state from json
				String cmdCallbackInfo = frgEmulator.getNewState();
				
				Message msg = new Message();
				msg.what = 110101;
				Bundle mBundle = new Bundle();
				mBundle.putString("wifiId", did);
				mBundle.putString("CMD_CALLBACK_INFO", cmdCallbackInfo);
				
				msg.setData(mBundle);
				FragmentRefridgeratorManagement.mDeviceCallbackHandler.sendMessage(msg);
			}else{
				Log.e(UtilsLog.CMDLISTENER,"==================result is :"+result);
			}
		}
		
	}
	/**
	 * There are two independent consumers. The HTML handler gets 110101 with the new state after
	 * parseRsp_102_0 returns 0. The diagnosis handler gets 20001 with the device status after
	 * checkDevStatus returns 0. A failure in one does not stop the other.
	 */
	private static void airControl(String did, byte[] cmd){
		//for html
		AirCtrlEmulator air_emulator = new AirCtrlEmulator();
		air_emulator.setRspFrame(cmd);
		AirCtrlLogicHandler air_logicHandler = new AirCtrlLogicHandler();
		int result = 0;
		if(null != MyDeviceHTMLActivity.mDeviceCallbackHandler){
			//send message to callback.
			result = air_logicHandler.parseRsp_102_0(air_emulator);
			if(result == 0){
				Log.d(UtilsLog.CMDLISTENER,"==================result:"+0);//get new state from json
				String cmdCallbackInfo = air_emulator.getNewState();
				
				Message msg = new Message();
				msg.what = 110101;
				Bundle mBundle = new Bundle();
				mBundle.putString("wifiId", did);
				mBundle.putString("CMD_CALLBACK_INFO", cmdCallbackInfo);
				
				msg.setData(mBundle);
				MyDeviceHTMLActivity.mDeviceCallbackHandler.sendMessage(msg);
			}else{
				Log.e(UtilsLog.CMDLISTENER,"==================result is :"+result);
			}
		}
		
		int ret = 0;
		if(null != DiagnosisActivity.sStateCallBack){
			//send message to callback.
			ret = air_logicHandler.checkDevStatus(air_emulator);
			if(ret == 0){
				Log.d(UtilsLog.CMDLISTENER,"==================ret:"+0);
				String cmdCallbackInfo = air_emulator.getDevStatus();
				
				Message msg = new Message();
				msg.what = 20001;
				Bundle mBundle = new Bundle();
				mBundle.putString("wifiId", did);
				mBundle.putString("CMD_CALLBACK_INFO", cmdCallbackInfo);
				
				msg.setData(mBundle);
				DiagnosisActivity.sStateCallBack.sendMessage(msg);
			}else{
				Log.e(UtilsLog.CMDLISTENER,"==================ret is :"+ret);
			}
		}
	}
}
