/*
 * Supplies push-server settings read from HisMainManager's singleton fields, with fallbacks: an
 * empty string for a missing IP, the ConfigCloud port for a missing or non-numeric port, and one
 * fixed channel name when the channel list is null or empty.
 */
package com.zalmevik.pushmessage;

import android.text.TextUtils;

import com.zalmevik.ms.hiscontrol.HisMainManager;
import com.zalmevik.ms.hiscontrol.configs.ConfigCloud;
import com.zalmevik.ms.hiscontrol.utils.UtilsPersistence;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息推送服务器配置信息
 *
 */
public class MessagePushConfigs{
	
	/**
	 * Package-private, so only classes in this package, such as MessagePushContext, create it.
	 */
	MessagePushConfigs(){
	}
	//消息推送服务器ip地址
	public String getPushServerIp(){
		return !TextUtils.isEmpty(HisMainManager.getInstance().MESSAGE_PUSH_IP)?
				HisMainManager.getInstance().MESSAGE_PUSH_IP : "";
	}
	
	//消息推送服务器端口
	public int getPushServerPort(){
		int port = 0;
		// The cloud default is used when the setting is empty or non-numeric.
		if(!TextUtils.isEmpty(HisMainManager.getInstance().MESSAGE_PUSH_PORT)){
			try{
				// "8080" gives 8080, while "abc" throws and takes the cloud port instead.
				port = Integer.parseInt(HisMainManager.getInstance().MESSAGE_PUSH_PORT) ;
			}catch(Exception e){
				port = ConfigCloud.getMsgPort();
			}
		}else{
			port = ConfigCloud.getMsgPort();
		}
		return port;
	}
	
	//频道信息，无频道时使用默认频道
	public List<String> getChannelNameList(){
		List<String> ls = new ArrayList<String>();
		if(HisMainManager.getInstance().LIST_STRING==null || HisMainManager.getInstance().LIST_STRING.size()<1){
			ls.add("wg_cus_6585685");
		}else{			
			// The manager's own list object is returned, not a copy.
			ls = HisMainManager.getInstance().LIST_STRING;
		}
		return ls;
	}
	
	//token信息
	public String getToken(){
		return UtilsPersistence.getToken();
	}

	//消息推送模式
	public int getPushType() {
		return 1;
	}
	
	
}
