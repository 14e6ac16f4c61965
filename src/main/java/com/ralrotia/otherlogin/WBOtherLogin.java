/*
 * Runs Weibo single sign-on through one shared instance and hands the result to an
 * otherLoginCallback. initWeiBo must be called with an Activity before weiBoLogin, because it
 * registers the SDK and creates the SsoHandler that login uses. The host Activity must pass its
 * onActivityResult through so the SDK can finish authorization. On success the token fields are
 * packed into a Bundle and delivered on the UI thread.
 */
package com.ralrotia.otherlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class WBOtherLogin {
	private static WBOtherLogin instance;
	private static byte[] lock = new byte[0]; // 静态对象锁

	private Context context;
	/** 微博授权令牌 */
	Oauth2AccessToken mAccessToken;
	private SsoHandler mSsoHandler;

	otherLoginCallback listener;
	String SCOPE = "email,direct_messages_read,direct_messages_write," + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
					+ "follow_app_official_microblog," + "invitation_write";
	String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

	private boolean isWeiboLogin = false;
	String wbAppkey;

	/**
	 * The second null check inside the lock keeps two threads that both saw null from each
	 * creating an instance.
	 */
	public static WBOtherLogin getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new WBOtherLogin();
				}
			}
		}
		return instance;
	}

	/**
	 * 初始化微博
	 */
	public void initWeiBo(Context context, String wb_appkey) {
		this.context = context;
		this.wbAppkey = wb_appkey;
		WbSdk.install(context, new AuthInfo(context, wb_appkey, REDIRECT_URL, SCOPE));
		// A context that is not an Activity throws ClassCastException here.
		mSsoHandler = new SsoHandler((Activity) context);
	}
	
	
	/**
	 * 微博登录
	 */
	public void weiBoLogin(otherLoginCallback listener) {
		this.listener = listener;
		mSsoHandler.authorize(new SelfWbAuthListener());
		// Marks a login as pending so that onActivityResult forwards only results that follow a
		// login.
		isWeiboLogin = true;
	}

	/**
	 * 微博监听登录回调
	 */
	class SelfWbAuthListener implements WbAuthListener {
		@Override
		public void onSuccess(final Oauth2AccessToken token) {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mAccessToken = token;
					// If the session is not valid, no listener method is called.
					if (mAccessToken.isSessionValid()) {
						Bundle bundle = new Bundle();
						bundle.putString("type", "wb");
						// String concatenation turns a null field into the text "null" rather than
						// a null value.
						bundle.putString("openid", "" + token.getUid());
						bundle.putString("access_token", "" + token.getToken());
						bundle.putString("refresh_token", "" + token.getRefreshToken());
						bundle.putString("appid", wbAppkey);
						WBOtherLogin.this.listener.onSuccess(bundle);
					}
				}
			});
		}

		@Override
		public void cancel() {
			// Cancel and failure both report code 203 and differ only in the message.
			WBOtherLogin.this.listener.onFailture(203, "取消登录");
		}

		@Override
		public void onFailure(WbConnectErrorMessage e) {
			WBOtherLogin.this.listener.onFailture(203, "登录失败 : " + e);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// SSO 授权回调
		if (mSsoHandler != null && isWeiboLogin) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			// Cleared so that later activity results are not passed to the SSO handler again.
			isWeiboLogin = false;
		}

	}

}
