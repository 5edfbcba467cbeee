/*
 * Receives each pushed message as Base64 text, decodes it, and rebroadcasts the decoded string as
 * the "PushMessage" extra of an intent limited to the package of MyDeviceHTMLActivity.sContext;
 * while that context is null nothing is sent.
 */
package com.zalmevik.pushmessage;

import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.zalmevik.ms.hiscontrol.deviceadd.MyDeviceHTMLActivity;
import com.zalmevik.ngxpushstream.NgxPushCallback;

/**
 * 
 * 消息结果回调
 *
 */
public class MessagePushCallback implements NgxPushCallback{

	private String tag = "MessagePushCallback";
	
	@Override
	public void callback(String msg) {
		Log.d(tag,"msg:"+msg);
		try {
			// A null message or invalid Base64 throws here and ends in the catch below, so no
			// broadcast happens.
			String decodeMsg = new String(  
			        Base64.decode(msg.getBytes(), Base64.DEFAULT));  
		    Intent intent = new Intent("com.zalmevik.ms.hiscontrol.deviceadd.MyDeviceHTMLActivity");
		    intent.putExtra("PushMessage", decodeMsg);
	        Log.d(tag,"msg 64 decode:"+decodeMsg);
	        if( MyDeviceHTMLActivity.sContext != null) {
	        	intent.setPackage(MyDeviceHTMLActivity.sContext.getPackageName());
	        	MyDeviceHTMLActivity.sContext.sendBroadcast(intent);
	        }
	        
		} catch (Exception e) {
		}
		
	}

}
