package com.tencent.connect.webview.webviewplugin;

import android.content.Intent;

import com.tencent.connect.webview.parser.ParserResult;
import com.tencent.connect.webview.ui.CustomWebView;

import java.util.Map;

import org.json.JSONObject;

/**
 * A business that pages reach through the JavaScript bridge, under its business name. The engine
 * runs its lifecycle and hands it requests and events.
 */
public abstract class WebViewPlugin {

    public static final String TAG = "WebViewPlugin";

    /** Events that the web view sends besides 11 (set cookie), 14 (login) and 15 (logout). */
    public static final int EVENT_RESUME = 2;
    public static final int EVENT_PAUSE = 3;
    public static final int EVENT_GO_BACK = 8;

    protected void onCreate() {
    }

    protected void onWebViewCreated(CustomWebView webView) {
    }

    protected void onDestroy(CustomWebView webView) {
    }

    protected boolean handleJsRequest(CustomWebView webView, ParserResult result) {
        // By default the request is not handled.
        return false;
    }

    /** Returns true when the plugin consumed the event, so no later plugin sees it. */
    protected boolean handleEvent(CustomWebView webView, String url, int type, Map<String, Object> info) {
        return false;
    }

    protected void onActivityResult(CustomWebView webView, int requestCode, int resultCode, Intent data) {
    }

    protected void onPostPluginAsyncTask() {
    }

    /** Runs callback(data) in the page, with data as a quoted string. */
    public void callJs(CustomWebView webView, String callback, String data) {
        // data is quoted as a JSON string, so a"b reaches the page as the text a"b, and null
        // reaches it as "".
        webView.callJs(callback, JSONObject.quote(data));
    }

    /**
     * The key in the engine's plugin map, so it must not be null.
     */
    public abstract String getBusinessName();
}
