package com.tencent.connect.webview.cookie;

import com.tencent.connect.webview.ui.CustomWebView;

/**
 * Sign-in changes that a web view's cookies follow.
 */
public interface ILogin {

    /**
     * result is the sign-in's outcome; webView is the view whose cookies follow it.
     */
    void onLoginFinished(CustomWebView webView, int result);

    void onLogout(CustomWebView webView);
}
