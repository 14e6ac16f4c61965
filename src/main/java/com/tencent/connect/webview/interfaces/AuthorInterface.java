package com.tencent.connect.webview.interfaces;

import com.tencent.connect.webview.cookie.WebCookie;

import java.util.ArrayList;

/**
 * The signed-in user, and the cookies that carry that sign-in to a page.
 */
public interface AuthorInterface {

    /**
     * The cookies for url; WebAccelerateHelper treats null as none.
     */
    ArrayList<WebCookie> getWebCookie(String url);

    boolean isLogin();

    int getIsPreGetKey();

    int getIsCheckCookie();
}
