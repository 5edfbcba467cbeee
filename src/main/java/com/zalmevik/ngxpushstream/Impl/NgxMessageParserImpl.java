/*
 * Parses text frames from the push stream and hands each message body to the registered callback.
 * A frame may hold several JSON objects separated by CRLF, and each is parsed on its own. Its id,
 * channel, tag and time are written into lastMsgParams, which persists across frames and starts
 * from fixed defaults set in the constructor.
 */
package com.zalmevik.ngxpushstream.Impl;

import android.net.ParseException;

import com.zalmevik.ngxpushstream.NgxMessageParser;
import com.zalmevik.ngxpushstream.NgxPushCallback;
import com.zalmevik.ngxpushstream.log.NgxPushStreamLog;

import org.json.JSONException;
import org.json.JSONObject;

public class NgxMessageParserImpl implements NgxMessageParser{
    private NgxPushCallback msgcallback;
    private NgxPushMsgFormatParams lastMsgParams;

    public NgxMessageParserImpl(NgxPushCallback msgcallback){
		this.lastMsgParams = new NgxPushMsgFormatParams();
    	this.msgcallback = msgcallback;
    	lastMsgParams.setMsgid(0L);
    	lastMsgParams.setMsgChannel(null);
    	lastMsgParams.setMsgTag(null);
    	lastMsgParams.setMsgTime("Thu, 01 Jan 1970 00:00:00 GMT");
    }
    
	@Override
    public void onTextMessage(String payload){
    	NgxPushStreamLog.d("ngxpushclient", "Got echo: " + payload);
    	// Each line is parsed five times, once per field, by the helpers below. A line that is not
    	// JSON yields null strings and id 0, so it triggers no callback but still sets id to 0 and
    	// channel to null.
    	String[] msgarrag = payload.split("\r\n");
    	for(String payloadstring:msgarrag){
        	//解析json格式的字符串，拆分出publish、channel发出的信息体
        	String msg = parseJsonString("text", payloadstring);
        	//获得当前消息的id
        	Long msgid = parseJsonLong("id", payloadstring);
        	//获得当前消息的频道
        	String channel = parseJsonString("channel", payloadstring);
        	//获得当前消息的标签tag
        	String msgtag = parseJsonString("tag", payloadstring);
        	//获得当前消息的时间
        	String msgtime = parseJsonString("time", payloadstring);
        	lastMsgParams.setMsgid(msgid);
        	lastMsgParams.setMsgChannel(channel);
        	// Tag and time keep their previous values when a line lacks them, while id and channel
        	// are overwritten every time; for example, a line with id 7 and no tag leaves the
        	// earlier tag in place.
        	if (msgtag != null )
        		lastMsgParams.setMsgTag(msgtag);
        	if (msgtime != null )
        		lastMsgParams.setMsgTime(msgtime);
        	if (msg != null){
		    	//获得当前消息,并交由用户处理	
        		msgcallback.callback(msg);
        	}
        	NgxPushStreamLog.d("ngxpushclient", "Got message: " + payloadstring);
    	}
	}
	
    /**
     *从 JSON 字符串中解析出指定 key 的字符串 value 
     * @param key  字符串的键名
     * @param JsonString 输入的 JSON 字符串
     * @return 
     */
    private String parseJsonString(String key,String JsonString){
    	JSONObject jsonObj =null;
    	String value=null;
    	try {
    		//解析JSON对象
			jsonObj = new JSONObject(JsonString);
			//解析指定的键名对应的值
    		value=jsonObj.getString(key);
		}catch (ParseException e) {
			NgxPushStreamLog.e("ngxpushclient", "ParseException, "+ e.getMessage());
		}catch (JSONException e){
			NgxPushStreamLog.d("ngxpushclient", "JSONException, "+ e.getMessage());
		}
    	
    	return value;
    }
    
    /**
     从 JSON 字符串中解析出指定 key 的长整型 value  
     */
    private Long parseJsonLong(String key,String JsonString){
    	JSONObject jsonObj =null;
    	// Defaults to 0, so a missing or unparsable id reads as 0 instead of failing.
    	Long value = (long)0;
    	try {
			jsonObj = new JSONObject(JsonString);
    		value=jsonObj.getLong(key);
		}catch (ParseException e) {
			NgxPushStreamLog.e("ngxpushclient", "ParseException, "+ e.getMessage());
		}catch (JSONException e){
			NgxPushStreamLog.d("ngxpushclient", "JSONException, "+ e.getMessage());
		}
    	return value;
    }

	/**
	 * Returns the live object that onTextMessage keeps updating, not a snapshot.
	 */
	public NgxPushMsgFormatParams getLastMsgParams() {
		return lastMsgParams;
	}

	public void setLastMsgParams(NgxPushMsgFormatParams lastMsgParams) {
		this.lastMsgParams = lastMsgParams;
	}

}
