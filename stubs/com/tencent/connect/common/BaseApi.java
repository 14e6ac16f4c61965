// Stand-in for the sign-in platform's API base class (outside code): the token, intent and network
// checks, and the request listener that HttpUtils reports to.
package com.tencent.connect.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.utils.Global;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApi {

    public static final String DOWNLOAD_QQ_URL = "https://im.qq.com/mobileqq/";

    protected QQToken mToken;

    public BaseApi(QQToken token) {
        mToken = token;
    }

    protected boolean hasActivityForIntent(Intent intent) {
        return !Global.getContext().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    protected String getCommonDownloadQQUrl(String channel) {
        return TextUtils.isEmpty(channel) ? DOWNLOAD_QQ_URL : DOWNLOAD_QQ_URL + "?channel=" + channel;
    }

    protected boolean checkNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) Global.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    protected JSONObject unavailableNetworkJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("retCode", -1);
            json.put("retMsg", "network unavailable");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    /** The token's app id, openid and access token. */
    protected Bundle composeActivityParams() {
        Bundle params = new Bundle();
        params.putString("appid", mToken.getAppId());
        params.putString("openid", mToken.getOpenId());
        params.putString("access_token", mToken.getAccessToken());
        return params;
    }

    public abstract static class BaseRequestListener {

        public abstract void onComplete(JSONObject response);

        protected abstract void handleException(Exception e);

        public void onException(Exception e) {
            handleException(e);
        }
    }
}
