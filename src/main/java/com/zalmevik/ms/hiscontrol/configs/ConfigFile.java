/*
 * Defines integer codes for app start and stop flow, Wi-Fi and connectivity changes, and login
 * state; all nine are distinct, ranging from 11 up to 100003.
 */
package com.zalmevik.ms.hiscontrol.configs;

public class ConfigFile {
	public static final int SERVICE_PROGRESS_START=10011;	
	public final static int FLOW_STARTAPP=11;
	public final static int FLOW_STOPAPP=12;
	public final static int WIFI_CHANGE_TO_DISABLE=101;//wifi断开
	public final static int WIFI_CHANGE_TO_CONNECTED=102;//wifi连接
	public final static int CONNECT_CHANGE_TO_OK=103;//判断网络是否可用
	public final static int USER_LANDED=100001;//已登录
	public final static int USER_TOKEN_INVALID=100002;//token失效
	public final static int USER_LONGIN_FINISH=100003;//已退出登录

}
