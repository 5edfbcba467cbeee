/*
 * Mutable record of one networked device: its ids, type, naming, image, firmware version and
 * address. The six-argument constructor fills it from discovered values and maps the numeric type
 * through HisMainManager.
 */
package com.zalmevik.ms.hiscontrol.device;

import android.text.TextUtils;

import com.zalmevik.ms.hiscontrol.HisMainManager;

/**
 * This class for device information of a device.
 *
 */
public class DeviceInfo {

	public String dev_wifiId = "";
	public String dev_wgDeviceId = "";
	public String dev_type = "";
	public String dev_deviceNickName = "";
	public String dev_areaName = "";
	public String dev_imgPath = "";

	public String dev_ver = "";
	public String dev_ip = "";
	public int port = 0;
	
	public DeviceInfo() {
		
	}
	
	public DeviceInfo(String did, String version, String ip, String name, int iPort, int deviceType) {
		
		dev_wifiId = new String(did);
		dev_type= HisMainManager.getInstance().getDeviceType(deviceType);
		// A null or empty version or ip leaves the empty-string default in place.
		if (!TextUtils.isEmpty(version)) {
			dev_ver = new String(version);
		}
		if (!TextUtils.isEmpty(ip)) {
			dev_ip = new String(ip);
		}
		port = iPort;
	}
}
