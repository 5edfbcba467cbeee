package com.zalmevik.pushmessage;

import android.util.Log;

import com.zalmevik.ngxpushstream.Impl.NgxPushStreamClientImpl;
import com.zalmevik.ngxpushstream.NgxPushStreamClient;
import com.zalmevik.ngxpushstream.PushMessageParams;

/**
 * Subscribes repeatedly until an exception or destroy() clears runningFlag.
 */
public class MessagePushThread extends Thread{

	private NgxPushStreamClient ngxPushStreamClient = null;  	
	// set from the start and volatile: destroy() may come from the UI thread before run() begins
	private volatile boolean runningFlag = true;  
	private int retrytime=0;
	private int retryTokentime = 0;
	public static final int MAX_RETRY = 1;
	public MessagePushThread(String tName) {
		super(tName);
		if(ngxPushStreamClient==null){
			ngxPushStreamClient = new NgxPushStreamClientImpl();
			
		}
	}
	
	@Override  
    public void run() { 
        MessagePushContext mpc = MessagePushContext.getInstant();  
        // Requires the shared context to be set and to hold non-null params; otherwise the logging
        // below throws.
        PushMessageParams params = mpc.getParams();  
        MessagePushCallback msghandlerCallback = new MessagePushCallback();  
        Log.d("MessagePushThread", params.getHost());  
        Log.d("MessagePushThread", params.getPort()+"");  
        Log.d("MessagePushThread", params.getToken());  
        while (runningFlag) {  
            try {
            	ngxPushStreamClient.registerCallBack(msghandlerCallback);
            	ngxPushStreamClient.subscribe(params); 
            } catch (Exception e) {  
                // Any exception ends the loop for good, and no retry is made here.
                runningFlag = false;  
                retrytime=0;
                
                Log.d("MessagePushThread", "error");  
                e.printStackTrace(); 
                
            }
        }  
        // Clearing the context's reference lets the next startPushThread create a fresh thread;
        // only while it is still this thread, not a replacement started meanwhile.
        ngxPushStreamClient.destroy();  
        if (MessagePushContext.getInstant().msgpt == this) {
            MessagePushContext.getInstant().msgpt = null;
        }
	}
	
	public void destroy(){
		if(runningFlag ){
			ngxPushStreamClient.destroy();
			runningFlag = false;
		}
	}
}
