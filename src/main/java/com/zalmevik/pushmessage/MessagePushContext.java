/*
 * Holds the push settings and the thread that subscribes to the push server. startPushThread
 * builds PushMessageParams from MessagePushConfigs, then starts a MessagePushThread, replacing any
 * existing one. That thread reads the params back through the static instance, so setInstant must
 * be given this object before startPushThread.
 */
package com.zalmevik.pushmessage;

import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.ms.hiscontrol.utils.UtilsLog;
import com.zalmevik.ngxpushstream.PushMessageParams;

public class MessagePushContext {

	public  MessagePushConfigs msgPush = null;
	public  static String TAG = "MessagePushContext"; 
	private PushMessageParams params = null;
	public MessagePushThread msgpt;
	
	public static MessagePushContext msgpcon = null;
	public MessagePushContext(){
		msgPush = new MessagePushConfigs();
	}
		
	private void initParams(){

		// Once params are set, later calls keep them as they are; an empty IP leaves them null, so
		// the next call tries again.
		if(params == null){
			String IP = msgPush.getPushServerIp();
			Log.e(UtilsLog.MSGCHANNELTAG, "msgPush.getPushServerIp()=="+IP);
			if(!TextUtils.isEmpty(IP)){
				int port = msgPush.getPushServerPort();
				Log.e(UtilsLog.MSGCHANNELTAG, "msgPush.getPushServerPort()=="+port);
				Log.e(UtilsLog.MSGCHANNELTAG, "PushMethod:"+PushMessageParams.PushMethod.LONGPOLLING);
				params = new PushMessageParams(msgPush.getPushServerIp(),msgPush.getPushServerPort(),
						PushMessageParams.PushMethod.WEBSOCKET,msgPush.getChannelNameList(),msgPush.getToken());
			}else{
				params = null;
			}
		}
	}
	
	public static MessagePushContext getInstant() {
		return msgpcon;
	}
	
	public void startPushThread(){
		initParams();
		// With no server IP there are no params and no thread is started.
		if(params!=null){
			if(msgpt == null){
				msgpt = new MessagePushThread("MessagePushThread");
				msgpt.start();
			}
			else {
				// The old thread is told to stop before a new one takes the msgpt field.
				msgpt.destroy();
				msgpt = new MessagePushThread("MessagePushThread");
				msgpt.start();
			}
			
		}
	}
	
	public void destroyPushThread(){
		
		if(msgpt != null){
			msgpt.destroy();
		}
	}

	public PushMessageParams getParams(){
		return params;
	}

	public String getToken() {
		return "";
	}
	
	public static MessagePushContext setInstant(MessagePushContext mpc){
		msgpcon = mpc;
		return msgpcon;
	}
	
}
