// Stand-in for the sign-in service's access token (outside code), read from the sign-in app's reply.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

    private final String mUid;
    private final String mToken;
    private final String mRefreshToken;
    private final long mExpiresTime;

    public Oauth2AccessToken(String uid, String token, String refreshToken, long expiresTime) {
        mUid = uid;
        mToken = token;
        mRefreshToken = refreshToken;
        mExpiresTime = expiresTime;
    }

    /** Reads uid, access_token, refresh_token and expires_in (seconds from now, as text). */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        long expiresIn = 0;
        try {
            expiresIn = Long.parseLong(bundle.getString("expires_in", "0"));
        } catch (NumberFormatException e) {
            // an unreadable lifetime leaves the token expired
        }
        return new Oauth2AccessToken(bundle.getString("uid"), bundle.getString("access_token"),
                bundle.getString("refresh_token"), System.currentTimeMillis() + expiresIn * 1000);
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken) && mExpiresTime > System.currentTimeMillis();
    }

    public String getUid() {
        return mUid;
    }

    public String getToken() {
        return mToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }
}
