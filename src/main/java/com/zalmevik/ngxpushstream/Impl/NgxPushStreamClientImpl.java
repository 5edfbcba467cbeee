/*
 * Fronts a WebSocket or long-polling client, chosen by the push method in the parameters, behind
 * the NgxPushStreamClient interface. registerCallBack only stores the callback; each subscribe
 * hands it to the delegate, so it must be registered before subscribing.
 */
package com.zalmevik.ngxpushstream.Impl;

import com.zalmevik.ngxpushstream.NgxPushCallback;
import com.zalmevik.ngxpushstream.NgxPushStreamClient;
import com.zalmevik.ngxpushstream.PushMessageParams;
import com.zalmevik.ngxpushstream.exception.NgxPushConnectException;
import com.zalmevik.ngxpushstream.exception.NgxPushDisconnectedException;
import com.zalmevik.ngxpushstream.exception.NgxPushSACException;
import com.zalmevik.ngxpushstream.log.NgxPushStreamLog;
import com.zalmevik.ngxpushstream.longpolling.LongpollingNgxPushStreamClient;
import com.zalmevik.ngxpushstream.websocket.WebsocketNgxPushStreamClient;

public class NgxPushStreamClientImpl  implements NgxPushStreamClient{
	private NgxPushStreamClient pushstreamclient=null;
	private NgxPushCallback msgcallback=null;

	@Override
	public void registerCallBack(NgxPushCallback callback) {
		this.msgcallback = callback;
	}

	@Override
	public void subscribe(PushMessageParams params)
            throws NgxPushSACException ,NgxPushConnectException ,NgxPushDisconnectedException, Exception{
		try{
	    	// The delegate is created on the first subscribe only; later calls reuse it even if
	    	// the parameters name another push method.
	    	if (pushstreamclient == null)
	    		pushstreamclient = createPushStreamClient(params);
	    	pushstreamclient.registerCallBack(msgcallback);
	    	pushstreamclient.subscribe(params);
		}catch(Exception e){
            e.printStackTrace();
			NgxPushStreamLog.e("ngxpushclient", "NgxPushStreamClientImpl:"+e.getMessage());
			throw e;
		}
	}
	@Override
	public void destroy() {
		// Before any subscribe there is no delegate, so this does nothing.
		if (pushstreamclient != null){
			pushstreamclient.destroy();
		}
	}
	
	private NgxPushStreamClient createPushStreamClient(PushMessageParams params)  throws Exception{
		NgxPushStreamClient psclient;
        switch(params.getPushMethod()){
		case WEBSOCKET:
			psclient = new WebsocketNgxPushStreamClient();
			break;
		case LONGPOLLING:
			psclient = new LongpollingNgxPushStreamClient();
			break;
		default:
			throw new Exception("Invalid PushMethod!");
        }
        return psclient;
	}
}
