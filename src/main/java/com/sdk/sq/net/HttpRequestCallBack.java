package com.sdk.sq.net;

/**
 * Receives the result of HttpUtil.post on the main thread: the body of a 2xx reply, or an error
 * message.
 */
public interface HttpRequestCallBack {

	void onRequestSuccess(String result);

	/**
	 * result is the status, a space and the body, or the exception's message.
	 */
	void onRequestError(String result);
}
