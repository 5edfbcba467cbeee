package com.zalmevik.ms.hiscontrol.configs;

public class ConfigService {
	/**
	 * Has the same text as ConfigDevice.SERVICE_TYPE, so either constant yields the same key.
	 */
	public static final String SERVICE_TYPE = "SERVICE_TYPE";// type 服务类型
	public static final String SERVICE_ERROR_INFO = "SERVICE_ERROR_INFO";// 服务出错信息
}
