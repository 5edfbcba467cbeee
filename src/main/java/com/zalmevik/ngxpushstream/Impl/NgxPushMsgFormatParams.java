package com.zalmevik.ngxpushstream.Impl;

/** Id, channel, tag and time of the last message received; long polling resumes from them. */
public class NgxPushMsgFormatParams {
	private Long msgid;
	private String msgChannel;
	private String msgTag;
	private String msgTime;

	public void setMsgid(Long msgid) {
		this.msgid = msgid;
	}

	public void setMsgChannel(String msgChannel) {
		this.msgChannel = msgChannel;
	}

	public String getMsgTag() {
		return msgTag;
	}

	public void setMsgTag(String msgTag) {
		this.msgTag = msgTag;
	}

	public String getMsgTime() {
		return msgTime;
	}

	public void setMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}
}
