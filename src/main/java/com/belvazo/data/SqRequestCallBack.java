package com.belvazo.data;

/**
 * Receives the result of SqSdkHttpUtil.post on the main thread.
 */
public interface SqRequestCallBack {

	void onRequestSuccess(String result);

	/**
	 * For an error status, result holds the status, a space, then the reply body.
	 */
	void onRequestError(String result);
}
