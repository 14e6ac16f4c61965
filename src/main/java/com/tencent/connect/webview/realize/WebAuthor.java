/*
 * Reports a fixed login state and builds the cookies a web view should carry from stored
 * credentials. The no-argument constructor gives a logged-out author with empty strings, and the
 * four-argument one gives a logged-in author. getWebCookie turns the stored fields into cookies,
 * and both flag getters report 0.
 */
package com.tencent.connect.webview.realize;

import com.tencent.connect.webview.cookie.WebCookie;
import com.tencent.connect.webview.interfaces.AuthorInterface;

import java.util.ArrayList;

public class WebAuthor implements AuthorInterface {

	private boolean mIsLogin;
	private String mAcctype;
	private String mAppid;
	private String mOpenId;
	private String mAccessToken;
	
	/**
	 * Logged-out state, yet getWebCookie still returns four cookies, each with an empty value.
	 */
	WebAuthor() {
		mIsLogin = false;
		mAcctype = "";
		mAppid = "";
		mOpenId = "";
		mAccessToken = "";
	}
	
	/**
	 * Marks the author as logged in whatever the arguments hold, including empty or null strings.
	 */
	WebAuthor(String acctype, String appid, String openid, String accessToken) {
		mIsLogin = true;
		mAcctype = acctype;
		mAppid = appid;
		mOpenId = openid;
		mAccessToken = accessToken;
	}
	
	@Override
	public boolean isLogin() {
		return mIsLogin;
	}

	@Override
	public int getIsPreGetKey() {
		return 0;
	}

	@Override
	public int getIsCheckCookie() {
		return 0;
	}

	@Override
	public ArrayList<WebCookie> getWebCookie(String url) {
		ArrayList<WebCookie> withURLCookies = new ArrayList<WebCookie>();
		withURLCookies.add(new WebCookie("access_token", mAccessToken, getPath(), getDomain()));
		withURLCookies.add(new WebCookie("openid", mOpenId, getPath(), getDomain()));
		withURLCookies.add(new WebCookie("acctype", mAcctype, getPath(), getDomain()));
		withURLCookies.add(new WebCookie("appid", mAppid, getPath(), getDomain()));
		return withURLCookies;
	}
	
	private static String getDomain() {
		return ".qq.com";
	}

	private static String getPath() {
		return "";
	}
}
