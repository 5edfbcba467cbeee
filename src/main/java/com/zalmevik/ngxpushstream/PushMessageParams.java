/*
 * Holds where and how a client subscribes. Each field is set once in the constructor and is
 * afterwards only read through its getter.
 */
package com.zalmevik.ngxpushstream;

import java.util.List;

/** Where to subscribe: server, transport, channels and the token sent along. */
public class PushMessageParams {
	public enum PushMethod {
		WEBSOCKET, LONGPOLLING
	}

	private final String host;
	private final int port;
	private final PushMethod pushMethod;
	private final List<String> channels;
	private final String token;

	/**
	 * No argument is checked: a null host, method, channel list or token is stored as is and
	 * returned by its getter.
	 */
	public PushMessageParams(String host, int port, PushMethod pushMethod, List<String> channels, String token) {
		this.host = host;
		this.port = port;
		this.pushMethod = pushMethod;
		this.channels = channels;
		this.token = token;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public PushMethod getPushMethod() {
		return pushMethod;
	}

	public List<String> getChannels() {
		return channels;
	}

	public String getToken() {
		return token;
	}
}
