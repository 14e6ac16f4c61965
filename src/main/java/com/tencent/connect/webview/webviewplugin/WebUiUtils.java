package com.tencent.connect.webview.webviewplugin;

import com.tencent.smtt.sdk.WebView;

/**
 * What a web view's page asks of the screen around it.
 */
public class WebUiUtils {

    public interface WebUiMethodInterface {
        boolean isFullScreen();

        void setBottomBarVisible(boolean visible);

        /**
         * AbsWebView forwards the page's title here from its chrome client.
         */
        void onReceivedTitle(WebView webView, String title);
    }

    /** An activity that shows the page's title. */
    public interface WebTitleBarInterface {
        void setWebTitle(String title);
    }
}
