package com.tencent.connect.webview.ui;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.connect.webview.tracer.WebViewTracer;
import com.tencent.connect.webview.webviewplugin.WebViewPlugin;
import com.tencent.connect.webview.webviewplugin.WebViewPluginEngine;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * The plugin web view: it carries its plugin engine, an id for events between pages, and runs
 * script in its page.
 */
public class CustomWebView extends WebView {

    /** Told when the plugins wrote or cleared the cookies of a url. */
    public interface OnCookieChangedListener {
        void onCookieChange(CustomWebView webView, String url);
    }

    private static final AtomicInteger sNextId = new AtomicInteger();

    /**
     * Ids start at webview_1 and never repeat within the process; the atomic counter keeps that
     * true across threads.
     */
    private final String mWebId = "webview_" + sNextId.incrementAndGet();
    private WebViewTracer mTracer;
    private WebViewPluginEngine mPluginEngine;
    private OnCookieChangedListener mCookieChangedListener;

    public CustomWebView(Context context) {
        super(context);
    }

    public void setTracer(WebViewTracer tracer) {
        mTracer = tracer;
    }

    public WebViewPluginEngine getPluginEngine() {
        return mPluginEngine;
    }

    public void setPluginEngine(WebViewPluginEngine pluginEngine) {
        mPluginEngine = pluginEngine;
    }

    public String getWebId() {
        return mWebId;
    }

    public OnCookieChangedListener getCookieChangedListener() {
        return mCookieChangedListener;
    }

    public void setCookieChangedListener(OnCookieChangedListener listener) {
        mCookieChangedListener = listener;
    }

    @Override
    public void loadUrl(String url) {
        // A web view with no tracer loads without tracing.
        if (mTracer != null) {
            mTracer.traceState("startLoadUrlTime");
            mTracer.trace("webStartLoadUrlTime", System.currentTimeMillis());
        }
        super.loadUrl(url);
    }

    /** The plugins see the back event first; then the page goes back in its history. */
    public boolean handleBackEvent(Map<String, Object> param) {
        // A plugin that consumes the back event keeps the page from going back; false means
        // nothing handled it.
        if (mPluginEngine != null && mPluginEngine.handleEvent(this, getUrl(), WebViewPlugin.EVENT_GO_BACK, param)) {
            return true;
        }
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    /** Runs function(args...) in the page; each arg is script, so a string arg comes quoted. */
    public void callJs(String function, String... args) {
        // Each arg must already be script: callJs("f", "1", "\"a\"") runs f(1,"a"), and no args
        // gives f(). The script's result is discarded.
        evaluateJavascript(function + "(" + TextUtils.join(",", args) + ")", null);
    }

    /** Fires a JavaScript event named key in the page, with detail.data and detail.context. */
    public void dispatchJsEvent(String key, JSONObject data, JSONObject context) {
        // key is quoted, but data and context go in as JSON text, and a null one becomes null. For
        // key "ready", data {"a":1} and a null context this runs document.dispatchEvent(new
        // CustomEvent("ready",{detail:{data:{"a":1},context:null}})).
        callJs("document.dispatchEvent", "new CustomEvent(" + JSONObject.quote(key) + ",{detail:{data:" + data
                + ",context:" + context + "}})");
    }
}
