package com.zalmevik.ngxpushstream;

/**
 * A subscriber of the push server. subscribe blocks while the subscription lasts; destroy, called
 * from another thread, ends it.
 */
public interface NgxPushStreamClient {
	void registerCallBack(NgxPushCallback callback);

	void subscribe(PushMessageParams params) throws Exception;

	void destroy();
}
