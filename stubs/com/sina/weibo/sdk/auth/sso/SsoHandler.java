// Stand-in for the sign-in service's single sign-on handler (outside code): it asks the sign-in app
// for a token through an activity result, as an app does, and reads that app's reply.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {

    public static final int REQUEST_CODE_SSO_AUTH = 0x5742;
    public static final String ACTION_AUTHORIZE = "com.sina.weibo.sdk.action.AUTHORIZE";
    public static final String SIGN_IN_PACKAGE = "com.sina.weibo";

    private final Activity mActivity;
    private WbAuthListener mListener;

    public SsoHandler(Activity activity) {
        mActivity = activity;
    }

    /** Starts the sign-in app with the installed app key, redirect url and scope. */
    public void authorize(WbAuthListener listener) {
        mListener = listener;
        AuthInfo authInfo = WbSdk.getAuthInfo();
        Intent intent = new Intent(ACTION_AUTHORIZE);
        intent.setPackage(SIGN_IN_PACKAGE);
        intent.putExtra("appKey", authInfo.getAppKey());
        intent.putExtra("redirectUri", authInfo.getRedirectUrl());
        intent.putExtra("scope", authInfo.getScope());
        // With no sign-in app installed, this throws ActivityNotFoundException; the real handler
        // falls back to signing in on the web instead.
        mActivity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
    }

    /**
     * Reads the sign-in app's reply to this handler's request: a token, or error_code and
     * error_message, with RESULT_OK; RESULT_CANCELED when the user cancelled.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SSO_AUTH || mListener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            Bundle extras = data == null || data.getExtras() == null ? new Bundle() : data.getExtras();
            if (extras.containsKey("error_code")) {
                mListener.onFailure(new WbConnectErrorMessage(extras.getString("error_code"),
                        extras.getString("error_message")));
            } else {
                mListener.onSuccess(Oauth2AccessToken.parseAccessToken(extras));
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            mListener.cancel();
        }
    }
}
