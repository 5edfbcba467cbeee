/*
 * Holds keys, default labels and integer message codes for device configuration and status. Most
 * members are final, but the three type names, DEFAULT_CITY, DEVICE_DEFAULT_ICON and PROBEWIFIPORT
 * are plain statics. ConfigCloud.setLanguageData overwrites the type names and DEFAULT_CITY, so
 * reading them before that call yields the initial Chinese values.
 */
package com.zalmevik.ms.hiscontrol.configs;

public class ConfigDevice {


	public static final String ACTIVITY_NAME="com.zalmevik.ms.hiscontrol.deviceadd.MyDeviceHTMLActivity";//设备管控界面 
	public static final String DEVICESINFO="devicesInfo";//设备信息
	public static final String DEVICE_CONFIGUE_SUCCESS="configue_success";//设备配置成功
	public static final String DEVICE_CONFIGUE_ERROR="configue_error";//设备配置失败
	public static final String DEVICE_CONFIGUE_TIMEOUT="configue_timeout";//设备配置超时
	
	public static final String SETTING_START_TIME="SETTING_START_TIME";
	public static final String SETTING_END_TIME="SETTING_END_TIME";
	public static final String SERVICE_TYPE="SERVICE_TYPE";//type  服务类型
	public static final String SERVICE_TIME="SERVICE_TIME";//time  服务时间
	public static final String TASK_ID="TASK_ID";
	public static final String SETTING_CITY_INFO="SETTING_CITY_INFO";//报文消息
	public final static int DEV_TYPE_0_UNKNOW=0,DEV_TYPE_1_KT=1,DEV_TYPE_2_BX=2;//设备类型  0未知 1空调 2冰箱
	public final static String ITEM_KID="wgDeviceId",ITEM_PATH="imgPath",ITEM_TYPE="devType",ITEM_AREA="areaName",ITEM_NAME="deviceNickName",ITEM_WIFIID="wifiId";
	public  static int PROBEWIFIPORT=50100;
	/**
	 * Reassignable; ConfigCloud.setLanguageData sets this to "智能空调" for id "0" or "SmartA" for id
	 * "1".
	 */
	public  static String DEV_TYPENAME_1_KT="智能空调";
	public  static String DEV_TYPENAME_2_BX="智能冰箱";
	public  static String DEV_TYPENAME_0_UNKNOW="智能设备";
	
	/**
	 * A file URI scheme prefix, and final, unlike DEVICE_DEFAULT_ICON below, which any code can
	 * reassign.
	 */
	public final static String DEVICE_DEFAULT_ICON_FRONT="file:///";
	public static String DEVICE_DEFAULT_ICON="";//设备默认图标
	
	public final static int DEVICE_SEARCH_FINISHED=30001;//设备搜索结束
	public final static int DEVICE_ON_LINE=30002;//设备在线
	public final static int DEVICE_OUT_LINE=30003;//设备离线
	public final static int DEVICE_CHANGE_ONLINE=30004;//设备离线 变为在线
	public final static int CONFIGUE_SUCCESS=30005;//设备配置成功
	public final static int CONFIGUE_ERROR=30006;//设备配置失败
	/**
	 * All int message codes in this class, from 30001 up to 110101, are distinct from each other;
	 * a new code added here should not reuse any of them.
	 */
	public final static int DEVICE_REFRESH=110002,DEVICE_UPDATE=110003,REFRESH_TOKEN=110004,SETTING_TIME=110010,ADD_PURCAHSEFOOD_SUCC=110061,
			SETTING_CITY=110020,SETTING_YUNTIME=110040,MSG_CHANNEL=110030,DEVICE_CMD_CALLBACK=110101,
        REFRESH_UI = 110050;
	
	public static final String JS_TOTAL_BIND="bindDevsList";
	public static final String JS_TOTAL_SAME="sameNetDevsList";
	
	public static final String CMD_CALLBACK_INFO="CMD_CALLBACK_INFO";
	
	/**
	 * Reassigned by ConfigCloud.setLanguageData to the city name for the chosen language id.
	 */
	public  static String DEFAULT_CITY="青岛市";
	public  final static String SETTING_TIME_MODE="SETTING_TIME_MODE",SETTING_YUN_TIME="SETTING_YUN_TIME";
	
}
