/*
 * Groups app-wide constants: a share app ID, a version threshold, and integer and string codes for
 * device scanning, app restart and state callbacks.
 */
package com.zalmevik.ms.hiscontrol.configs;

public class ConfigApp {

	public final static String SHARE_APP_ID = "YOUR_SHARE_APP_ID";//share微信开放平台专用
	public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;//微信版本支持
	
	public static final int SERVICE_DEVICE_SCAN = 1001;
	public static final String SERVICE_DEVICE_SCAN_CODE = "SERVICE_DEVICE_SCAN_CODE";
	public static final int RESTART_APP = 10001;
	public static final int STATECALLBACK = 20001;
}
