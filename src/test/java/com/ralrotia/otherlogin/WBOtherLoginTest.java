package com.ralrotia.otherlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WBOtherLoginTest {

    private Activity activity;
    private Bundle signedIn;
    private String failure;

    @Before
    public void signIn() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        WBOtherLogin login = WBOtherLogin.getInstance();
        login.initWeiBo(activity, "APPKEY");
        login.weiBoLogin(new otherLoginCallback() {
            @Override
            public void onSuccess(Bundle bundle) {
                signedIn = bundle;
            }

            @Override
            public void onFailture(int code, String message) {
                failure = code + " " + message;
            }
        });
    }

    private void reply(int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("APPKEY", request.intent.getStringExtra("appKey"));
        assertEquals("https://api.weibo.com/oauth2/default.html", request.intent.getStringExtra("redirectUri"));
        WBOtherLogin.getInstance().onActivityResult(request.requestCode, resultCode, data);
    }

    @Test
    public void tokenFromTheSignInAppReachesTheGame() {
        reply(Activity.RESULT_OK, new Intent().putExtra("uid", "42").putExtra("access_token", "AT")
                .putExtra("refresh_token", "RT").putExtra("expires_in", "3600"));
        assertEquals("wb", signedIn.getString("type"));
        assertEquals("42", signedIn.getString("openid"));
        assertEquals("AT", signedIn.getString("access_token"));
        assertEquals("RT", signedIn.getString("refresh_token"));
        assertEquals("APPKEY", signedIn.getString("appid"));
        assertNull(failure);
    }

    @Test
    public void cancelErrorAndExpiredTokenAreReportedAsTheCodeSays() {
        reply(Activity.RESULT_CANCELED, null);
        assertEquals("203 取消登录", failure);

        WBOtherLogin.getInstance().weiBoLogin(WBOtherLogin.getInstance().listener);
        reply(Activity.RESULT_OK, new Intent().putExtra("error_code", "21330").putExtra("error_message", "denied"));
        assertEquals("203 登录失败 : 21330 denied", failure);

        failure = null;
        WBOtherLogin.getInstance().weiBoLogin(WBOtherLogin.getInstance().listener);
        reply(Activity.RESULT_OK, new Intent().putExtra("uid", "42").putExtra("access_token", "AT")
                .putExtra("expires_in", "0"));
        assertNull(signedIn);
        assertNull(failure);
    }
}
