/*
 * Collects cloud-side settings: gateway hosts, the push port, app key and secret, request and
 * parameter name strings, and server result codes. getIp, getIp2 and getMsgPort return the *_STAND
 * constants directly, and none of them reads NETWORK_MODE, which only getNetworkMode returns.
 * setLanguageData writes display names into ConfigDevice statics, and isTokenUseful checks a
 * result code against the twelve ERROR_INVALID_TOKEN values.
 */
package com.zalmevik.ms.hiscontrol.configs;

import android.text.TextUtils;

public class ConfigCloud {
	public static final String REGISTER="REGISTER";
	public static final String VALIDATENICKNAME="VALIDATENICKNAME";
	public static final String UPDATECUSTOMERINFO="UPDATECUSTOMERINFO";
	public static final String FINDPASSSWORDBYCODE="FINDPASSSWORDBYCODE";
	public static final String FINDPASSSWORDCODE="FINDPASSSWORDCODE";
	
	//选择网络版本的开关
	private static final int NETWORK_MODE=0;
	
	private static final String IP_STAND="base-gateway.example";// 正式环境 
	private static final String IP_TEST="base-gateway.example";// 测试环境
	private static final String IP_2_STAND="api-gateway.example";// 正式环境
	private static final String IP_2_TEST="api-gateway.example";// 测试环境
	private static final String IP_DEVELOPMENT="203.0.113.20";// 第三个测试环境
	private static final String IP_2_DEVELOPMENT="203.0.113.20";// 第三个测试环境
	

	public static final String APP_KEY="YOUR_APP_KEY";
    public static final String APP_SECRET="YOUR_APP_SECRET";
    
	
	//消息推送端口
	private static final int MESSAGE_PUSH_PORT_STAND = 8080;//正式端口
	private static final int MESSAGE_PUSH_PORT_TEST = 8080;//测试端口
	private static final int MESSAGE_PUSH_PORT_DEVELOPMENT = 7777;//第三测试端口
	
	//推送消息
	//type
	public static final String TYPE_PUSHMSG_MSG="1",TYPE_PUSHMSG_STATE="2",TYPE_PUSHMSG_UNKNOW="0";
	
	
	/**
	 * Returns IP_STAND unconditionally; the test and development hosts are not returned through
	 * this method.
	 */
	public static String getIp(){
		return IP_STAND;
	}
	
	public static String getIp2(){
		return IP_2_STAND;
	}
	
	/**
	 * Returns the standard push port 8080; the development port 7777 is not returned here.
	 */
	public static int getMsgPort(){
		return MESSAGE_PUSH_PORT_STAND;
	}
	
	public static int getNetworkMode(){
		return NETWORK_MODE;
	}
	
	public final static String BIND_PASSWARD="BIND_PASSWARD";
	public final static String LAND="LAND";
	
	public final static String MOBILE="MOBILE",USER_NAME="USER_NAME",MODIFY_PASSWARD="MODIFY_PASSWARD";

	public final static String HANDLE_TYPE="HANDLE_TYPE",LAND_TYPE="LAND_TYPE",PASSWORD="PASSWORD";
    //cloud param
    public static String LANGUAGE_ID="0";
 // 语言配置表0为中文简体；1为英文
	public static void setLanguageData(String languageId){
		// Null or empty input changes nothing, and so does any id other than "0" or "1":
		// LANGUAGE_ID keeps its old value and the ConfigDevice names stay as they were. For
		// example, setLanguageData("1") sets LANGUAGE_ID to "1" and DEV_TYPENAME_1_KT to "SmartA".
		// A later call with "0" restores the Chinese names, which are also ConfigDevice's initial
		// values.
		if(!TextUtils.isEmpty(languageId)){
			if(languageId.equals("0")){
				LANGUAGE_ID=languageId;
				ConfigDevice.DEV_TYPENAME_1_KT="智能空调";
				ConfigDevice.DEV_TYPENAME_2_BX="智能冰箱";
				ConfigDevice.DEV_TYPENAME_0_UNKNOW="智能设备";
				ConfigDevice.DEFAULT_CITY="青岛市";
			}else if(languageId.equals("1")){
				LANGUAGE_ID=languageId;
				ConfigDevice.DEV_TYPENAME_1_KT="SmartA";
				ConfigDevice.DEV_TYPENAME_2_BX="SmartF";
				ConfigDevice.DEV_TYPENAME_0_UNKNOW="SmartDevice";
				ConfigDevice.DEFAULT_CITY="TsingDao";
			}
			
		}
		
	}
    /**
     * Returns false only when code exactly equals one of the twelve ERROR_INVALID_TOKEN strings;
     * null, empty and every other code give true. For example "100029" gives true, "202010" gives
     * false because ERROR_INVALID_TOKEN_12 holds it, and "202038" gives true since it is not among
     * the twelve.
     */
    public static boolean isTokenUseful(String code){
        if(!TextUtils.isEmpty(code)){
            if(code.equals(ERROR_INVALID_TOKEN_1)||code.equals(ERROR_INVALID_TOKEN_2)||code.equals(ERROR_INVALID_TOKEN_3)
            		||code.equals(ERROR_INVALID_TOKEN_4)||code.equals(ERROR_INVALID_TOKEN_5)||code.equals(ERROR_INVALID_TOKEN_6)
            		||code.equals(ERROR_INVALID_TOKEN_7)||code.equals(ERROR_INVALID_TOKEN_8)||code.equals(ERROR_INVALID_TOKEN_9)
            		||code.equals(ERROR_INVALID_TOKEN_10)||code.equals(ERROR_INVALID_TOKEN_11)||code.equals(ERROR_INVALID_TOKEN_12)){
                return false;
            }else{
                return true;
            }
        }else{
            return true;
        }
    }
	public static final String ERROR_INVALID_TOKEN_1="100026";//token失效
	public static final String ERROR_INVALID_TOKEN_2="100027";//token失效
	public static final String ERROR_INVALID_TOKEN_3="100028";//token失效
	public static final String ERROR_INVALID_TOKEN_4="100030";//token失效
	public static final String ERROR_INVALID_TOKEN_5="100031";//token失效
	public static final String ERROR_INVALID_TOKEN_6="100032";//token失效
	public static final String ERROR_INVALID_TOKEN_7="100033";//token失效
	public static final String ERROR_INVALID_TOKEN_8="100034";//token失效
	public static final String ERROR_INVALID_TOKEN_9="100035";//token失效
	public static final String ERROR_INVALID_TOKEN_10="100037";//token失效
	public static final String ERROR_INVALID_TOKEN_11="100038";//token失效
	/**
	 * Same value as ERROR_INVALID_REFRESHTOKEN, so an invalid refresh token also makes
	 * isTokenUseful return false.
	 */
	public static final String ERROR_INVALID_TOKEN_12="202010";//refreshToken失效

	//该refreshToken是个无效的refreshToken
	public static final String ERROR_INVALID_REFRESHTOKEN = "202010";  
	//该refreshToken有效,但token无效状态,已重置当前refreshToken的过期时间
	public static final String ERROR_INVALID_REFRESHTOKEN_VALID_TOKEN = "202038";
	public static final String ERROR_SYSTEM_BUSY="100007";//服务器繁忙，请稍候重试
	
}
