package com.tencent.connect.webview.realize;

import com.tencent.connect.webview.WebViewManager;

/**
 * Tells the web views who is signed in: the process's client then gives pages that user's
 * cookies.
 */
public class WebLoginState {

    public static void onLogin(String acctype, String appid, String openid, String accessToken) {
        // Sets the author on the client the manager holds now; a later setClient drops it.
        WebViewManager.getInstance().getClient().mAuthor = new WebAuthor(acctype, appid, openid, accessToken);
    }

    public static void onLogout() {
        WebViewManager.getInstance().getClient().mAuthor = new WebAuthor();
    }
}
