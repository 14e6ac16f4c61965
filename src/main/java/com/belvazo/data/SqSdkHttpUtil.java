/*
 * Sends a POST through the HttpUtil instance for the given context and passes its success or error
 * string straight to the caller's SqRequestCallBack.
 */
package com.belvazo.data;

import android.content.Context;

import com.sdk.sq.net.HttpRequestCallBack;
import com.sdk.sq.net.HttpUtil;

import java.util.HashMap;

public class SqSdkHttpUtil {
	
	public static void post(Context context,String url,
			HashMap<String, String> hashMap, final SqRequestCallBack callBack){
		// Nothing is parsed here, so callers get the raw result string.
		HttpUtil.getInstance(context).post(url, hashMap, new HttpRequestCallBack() {
			
			@Override
			public void onRequestSuccess(String result) {
				callBack.onRequestSuccess(result);
			}
			
			@Override
			public void onRequestError(String result) {
				callBack.onRequestError(result);
			}
		});
	}
}
