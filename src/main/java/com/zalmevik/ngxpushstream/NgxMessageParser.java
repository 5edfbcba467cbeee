package com.zalmevik.ngxpushstream;

/** Takes what the push server sent: one or more CRLF-separated JSON messages. */
public interface NgxMessageParser {
	void onTextMessage(String payload);
}
