package com.tencent.connect.webview.webviewplugin;

import android.content.Intent;
import android.text.TextUtils;

import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.cookie.WebCookie;
import com.tencent.connect.webview.interfaces.AuthorInterface;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Work that can start before the web view exists.
 */
public class WebAccelerateHelper {

    /** Gives the plugins that an app adds to every web view's engine. */
    public interface CommonJsPluginFactory {
        List<WebViewPlugin> createPlugins();
    }

    private static final WebAccelerateHelper INSTANCE = new WebAccelerateHelper();

    public static WebAccelerateHelper getInstance() {
        return INSTANCE;
    }

    /** Writes the signed-in user's cookies for the intent's url; nothing when nobody is signed in. */
    public void preGetKey(Intent intent) {
        String url = intent.getStringExtra("url");
        AuthorInterface author = WebViewManager.getInstance().getClient().mAuthor;
        // Reads the manager's current client, so a sign-in made through WebLoginState applies
        // here.
        if (TextUtils.isEmpty(url) || author == null || !author.isLogin()) {
            return;
        }
        ArrayList<WebCookie> cookies = author.getWebCookie(url);
        if (cookies == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        // Turns on cookie acceptance first, since the writes below depend on it.
        cookieManager.setAcceptCookie(true);
        for (WebCookie cookie : cookies) {
            // A null cookie, or one whose text is empty, is skipped.
            if (cookie != null && !TextUtils.isEmpty(cookie.toString())) {
                cookieManager.setCookie(url, cookie.toString());
            }
        }
        // Flushes the written cookies to storage, so a web view created next can read them.
        CookieSyncManager.getInstance().sync();
    }
}
