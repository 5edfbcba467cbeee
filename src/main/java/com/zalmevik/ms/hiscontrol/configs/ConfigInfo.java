/*
 * Names the keys of a message record. JS_TOTAL_INFO and INFO_LINK are final, while the other key
 * strings are public static and not final, so any code can reassign them at runtime and every
 * later reader sees the new key.
 */
package com.zalmevik.ms.hiscontrol.configs;

public class ConfigInfo {
	public static final String JS_TOTAL_INFO="infoList";//云端数据key
	public static String INFO_ID="customerMsgId";//消息id
	
	public static String INFO_TYPE="formatId";//消息类型
	public static String INFO_TITLE="title";//信息标题
	public static String INFO_TEXT="text";//信息文本
	
	public static String INFO_CONTENT_IMG_URL="content_img_url";//消息内容图片url
	public static String INFO_CONTENT_URL="content_url";//消息内容url   
	public static String INFO_CONTENT_URL_NAME="content_url_name";//消息内容url名
	
	public static String INFO_LOGO_URL="logo_url";//消息logo url
	
	public static String INFO_ISREAD="isRead";//消息是否已读
	public static String INFO_FORCE="forceRemind";//是否强制提示
	public static String INFO_EXPIRE_TIME="expireTime";//截止时间   
	
	public static final String INFO_LINK="INFO_LINK"; //链接跳转

}
