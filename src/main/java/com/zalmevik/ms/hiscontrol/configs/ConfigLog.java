/*
 * Two int codes, 6011 and 6012, separating SSO from non-SSO token refresh.
 */
package com.zalmevik.ms.hiscontrol.configs;

public class ConfigLog {

	public final static int REFERSHTOKEN_SSO=6011;//是否sso 单点登录 开关
	public final static int REFERSHTOKEN_NOT_SSO=6012;
}
