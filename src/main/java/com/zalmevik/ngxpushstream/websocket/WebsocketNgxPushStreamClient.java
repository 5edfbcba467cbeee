/*
 * Keeps one WebSocket open per subscribe call and passes every text frame to a parser built on the
 * registered callback. subscribe waits on a latch that onClose releases, so it returns only after
 * the socket closes. The destroyed flag then separates a close asked for by destroy, which returns
 * normally, from any other close, which throws. The socket is published under the lock that
 * destroy takes, so a destroy on another thread either closes it or stops subscribe before it
 * connects.
 */
package com.zalmevik.ngxpushstream.websocket;

import com.zalmevik.ngxpushstream.Impl.NgxMessageParserImpl;
import com.zalmevik.ngxpushstream.Impl.NgxPushCreateURI;
import com.zalmevik.ngxpushstream.NgxMessageParser;
import com.zalmevik.ngxpushstream.NgxPushCallback;
import com.zalmevik.ngxpushstream.NgxPushStreamClient;
import com.zalmevik.ngxpushstream.PushMessageParams;
import com.zalmevik.ngxpushstream.exception.NgxPushConnectException;
import com.zalmevik.ngxpushstream.exception.NgxPushDisconnectedException;
import com.zalmevik.ngxpushstream.log.NgxPushStreamLog;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.util.concurrent.CountDownLatch;

/**
 * Subscribes over a WebSocket (ws://host:port/ws/channels?token=...); every text frame goes to the
 * message parser. subscribe blocks until the connection closes.
 */
public class WebsocketNgxPushStreamClient implements NgxPushStreamClient {
	private NgxPushCallback callback;
	private WebSocketClient socket;
	private volatile boolean destroyed;

	@Override
	public void registerCallBack(NgxPushCallback callback) {
		this.callback = callback;
	}

	/** Returns when destroy ends the connection; a failed connect or a drop by the server throws. */
	@Override
	public void subscribe(PushMessageParams params) throws Exception {
		final NgxMessageParser parser = new NgxMessageParserImpl(callback);
		final CountDownLatch closed = new CountDownLatch(1);
		// The listener is an anonymous class, which cannot assign to a local variable. This
		// one-element array carries the close code and reason back to subscribe.
		final String[] closeReason = {""};
		WebSocketClient ws = new WebSocketClient(new NgxPushCreateURI().createURI(params)) {
			@Override
			public void onOpen(ServerHandshake handshake) {
				NgxPushStreamLog.d("ngxpushclient", "websocket open");
			}

			@Override
			public void onMessage(String message) {
				parser.onTextMessage(message);
			}

			@Override
			public void onClose(int code, String reason, boolean remote) {
				closeReason[0] = code + " " + reason;
				closed.countDown();
			}

			@Override
			public void onError(Exception ex) {
				NgxPushStreamLog.e("ngxpushclient", "websocket error: " + ex);
			}
		};
		synchronized (this) {
			if (destroyed) {
				return;
			}
			socket = ws;
		}
		boolean open = ws.connectBlocking();
		// destroy may have run while connectBlocking was waiting. Closing here and returning keeps
		// the socket from staying open after the subscription was ended.
		if (destroyed) {
			ws.close(); // destroyed while connecting
			return;
		}
		if (!open) {
			throw new NgxPushConnectException("cannot connect to " + ws.getURI().getHost() + ":" + ws.getURI().getPort());
		}
		closed.await();
		if (!destroyed) {
			throw new NgxPushDisconnectedException("closed by the server: " + closeReason[0]);
		}
	}

	@Override
	public void destroy() {
		WebSocketClient ws;
		synchronized (this) {
			destroyed = true;
			ws = socket;
		}
		if (ws != null) {
			ws.close();
		}
	}
}
