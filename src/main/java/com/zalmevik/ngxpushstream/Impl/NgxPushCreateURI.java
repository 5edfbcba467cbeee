/*
 * Builds the subscription URI for the push stream server from PushMessageParams. The push method
 * picks the scheme and the path prefix, the channels form the rest of the path, and the token goes
 * in the query string.
 */
package com.zalmevik.ngxpushstream.Impl;

import com.zalmevik.ngxpushstream.PushMessageParams;
import com.zalmevik.ngxpushstream.log.NgxPushStreamLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class NgxPushCreateURI {
	/**
	 * 根据配置参数生成URI
	 * @param pushParams
	 * @return
	 * @throws URISyntaxException
	 */
	public URI createURI(PushMessageParams pushParams) throws URISyntaxException{
        String uri_scheme=null;
        String prefix = null;
        URI uri;
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
        // WEBSOCKET gives scheme ws with prefix ws; LONGPOLLING gives scheme http with prefix lp.
        switch(pushParams.getPushMethod()){
		case WEBSOCKET:
			uri_scheme = "ws";
			prefix = "ws";
			break;
		case LONGPOLLING:
			uri_scheme = "http";
			prefix = "lp";
			break;
		default:
			break;
        }
		// Encoded with URLEncodedUtils as UTF-8, so the query reads token=<value> with special
		// characters escaped.
		qparams.add(new BasicNameValuePair("token", pushParams.getToken()));
        /*拼接消息通道的订阅路径及其对应的订阅模式*/
        String pushmsgPath = composePath(prefix, pushParams.getChannels());
        try{
    	    uri = URIUtils.createURI(uri_scheme, pushParams.getHost(),
                        pushParams.getPort(),pushmsgPath,
                        URLEncodedUtils.format(qparams, "UTF-8"),null);
        }catch (URISyntaxException e){
    		NgxPushStreamLog.e("ngxpushclient", "createURI:" + e.getMessage());
			throw e;
		}
        NgxPushStreamLog.d("ngxpushclient", uri.toString());

        return uri;
	}
	
	/**
	 * 拼接消息通道的订阅路径及其对应的订阅模式
	 * @param pushmethod  订阅方式
	 * @param channels  消息通道的订阅模式
	 * @return
	 */
	private String composePath(String pushmethod, List<String> channels){
		// Joins the trimmed prefix and each trimmed channel with slashes: prefix lp with channels
		// "news " and "alerts" gives lp/news/alerts, and an empty list leaves just the prefix.
		String pushmsgPath= pushmethod.trim();
		for (Iterator<String> iter = channels.iterator(); iter.hasNext();){
				pushmsgPath = pushmsgPath + "/" +iter.next().toString().trim();
		}
		NgxPushStreamLog.d("ngxpushclient", pushmsgPath);
		return pushmsgPath;
	}
}
