package com.tencent.connect.webview;

import com.tencent.connect.webview.build.WebViewPluginClient;

/**
 * Holds the process's WebViewPluginClient: a default one until the app sets its own.
 */
public class WebViewManager {

    private static final WebViewManager INSTANCE = new WebViewManager();

    /**
     * volatile, so a client set on one thread is seen by getClient on others.
     */
    private volatile WebViewPluginClient mClient = new WebViewPluginClient();

    public static WebViewManager getInstance() {
        return INSTANCE;
    }

    public WebViewPluginClient getClient() {
        return mClient;
    }

    public void setClient(WebViewPluginClient client) {
        mClient = client;
    }
}
