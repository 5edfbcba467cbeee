/*
 * Runs one long-poll request per subscribe call. It opens the URI built from the params and sends
 * the time and tag of the parser's last message as conditional headers. A 200 body then goes to
 * the parser. registerCallBack must come before subscribe, because subscribe reads the parser. The
 * connection is published under the object's lock, so destroy can disconnect it from another
 * thread. The destroyed flag stops a late subscribe and hides the error that the disconnect
 * causes.
 */
package com.zalmevik.ngxpushstream.longpolling;

import com.zalmevik.ngxpushstream.Impl.NgxMessageParserImpl;
import com.zalmevik.ngxpushstream.Impl.NgxPushCreateURI;
import com.zalmevik.ngxpushstream.Impl.NgxPushMsgFormatParams;
import com.zalmevik.ngxpushstream.NgxPushCallback;
import com.zalmevik.ngxpushstream.NgxPushStreamClient;
import com.zalmevik.ngxpushstream.PushMessageParams;
import com.zalmevik.ngxpushstream.exception.NgxPushConnectException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Subscribes by long polling (http://host:port/lp/channels?token=...): each subscribe is one
 * request that the server holds until there are messages newer than the last one received.
 */
public class LongpollingNgxPushStreamClient implements NgxPushStreamClient {
	private NgxMessageParserImpl parser;
	private HttpURLConnection connection;
	private volatile boolean destroyed;

	@Override
	public void registerCallBack(NgxPushCallback callback) {
		NgxMessageParserImpl next = new NgxMessageParserImpl(callback);
		if (parser != null) {
			// the next poll resumes after the last message received
			next.setLastMsgParams(parser.getLastMsgParams());
		}
		parser = next;
	}

	@Override
	public void subscribe(PushMessageParams params) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new NgxPushCreateURI().createURI(params).toURL().openConnection();
		NgxPushMsgFormatParams last = parser.getLastMsgParams();
		c.setRequestProperty("If-Modified-Since", last.getMsgTime());
		if (last.getMsgTag() != null) {
			c.setRequestProperty("If-None-Match", last.getMsgTag());
		}
		// The check and the publish both happen under the lock that destroy takes. A destroy
		// either finds this connection to disconnect, or makes this call return before the request
		// is sent.
		synchronized (this) {
			if (destroyed) {
				return;
			}
			connection = c;
		}
		try {
			int code = c.getResponseCode();
			// A 304 returns without an error and without calling the parser. The last-message
			// position stays as it was.
			if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
				return;
			}
			if (code != HttpURLConnection.HTTP_OK) {
				c.disconnect();
				throw new NgxPushConnectException("HTTP " + code);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = c.getInputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			parser.onTextMessage(body.toString("UTF-8"));
		} catch (IOException e) {
			c.disconnect();
			// Disconnecting from destroy surfaces here as an IOException. It is swallowed, so the
			// subscription ends without an error.
			if (!destroyed) {
				throw new NgxPushConnectException(String.valueOf(e.getMessage()));
			}
		}
	}

	@Override
	public void destroy() {
		HttpURLConnection c;
		synchronized (this) {
			destroyed = true;
			c = connection;
		}
		if (c != null) {
			c.disconnect();
		}
	}
}
