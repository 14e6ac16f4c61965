package com.tencent.connect.webview.build;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;

import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.parser.JsApiParserFactory;
import com.tencent.connect.webview.plugin.AppApiPlugin;
import com.tencent.connect.webview.plugin.GetKeyPlugin;
import com.tencent.connect.webview.tracer.WebViewTracer;
import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.utils.Util;
import com.tencent.connect.webview.webviewplugin.WebAccelerateHelper;
import com.tencent.connect.webview.webviewplugin.WebUiUtils;
import com.tencent.connect.webview.webviewplugin.WebViewPlugin;
import com.tencent.connect.webview.webviewplugin.WebViewPluginEngine;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The web view, its plugin engine and its clients, and what the activity's lifecycle does to them.
 */
public abstract class AbsWebView implements WebUiUtils.WebUiMethodInterface {

    private static final String TAG = "AbsWebView";

    /** This web view's own copy of the process's client, so that onDestroy clears only the copy. */
    public WebViewPluginClient client;

    public CustomWebView webView;

    public WebViewTracer mTracer;

    private final Activity mActivity;

    private WebViewPluginEngine mPluginEngine;

    public AbsWebView(Activity activity) {
        mActivity = activity;
        // Built from the manager's client as it is now; a later setClient does not change it.
        client = new WebViewPluginClient(WebViewManager.getInstance().getClient());
        mTracer = new WebViewTracer();
    }

    /**
     * Starts the engine with the module's plugins (GetKeyPlugin, AppApiPlugin) and the factory's,
     * and the parser factory's parsers (the JSBridgeParser when it is null).
     */
    protected void preInitPluginEngine(JsApiParserFactory parserFactory,
            WebAccelerateHelper.CommonJsPluginFactory pluginFactory) {
        // uptimeMillis does not jump with the wall clock, so the traced value is a true duration.
        long start = SystemClock.uptimeMillis();
        ArrayList<WebViewPlugin> plugins = new ArrayList<>();
        // The module's plugins come first, so they see each event before the factory's; a factory
        // plugin with the same business name replaces them in the plugin map.
        plugins.add(new GetKeyPlugin());
        plugins.add(new AppApiPlugin());
        if (pluginFactory != null) {
            plugins.addAll(pluginFactory.createPlugins());
        }
        JsApiParserFactory parsers = parserFactory != null ? parserFactory : new JsApiParserFactory();
        mPluginEngine = new WebViewPluginEngine(plugins, parsers.createParsers());
        mTracer.trace("initPluginEngineTime", SystemClock.uptimeMillis() - start);
    }

    /** Joins the web view to the engine, started early or now, and binds its two clients. */
    protected void buildBaseWebView(JsApiParserFactory parserFactory,
            WebAccelerateHelper.CommonJsPluginFactory pluginFactory) {
        // Only when preInitPluginEngine has not run; otherwise these factories are ignored.
        if (mPluginEngine == null) {
            preInitPluginEngine(parserFactory, pluginFactory);
        }
        // webView must already be set, or this throws.
        webView.setPluginEngine(mPluginEngine);
        mPluginEngine.onWebViewCreated(webView);
        webView.getSettings().setJavaScriptEnabled(true);

        long start = SystemClock.uptimeMillis();
        webView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                // A url that a parser takes is not loaded; any other url loads as usual.
                return mPluginEngine.handleUrl((CustomWebView) view, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                mTracer.traceState("pageStartTime");
                // Unlike the durations, this records the wall-clock moment.
                mTracer.trace("webPageStartTime", System.currentTimeMillis());
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                mTracer.traceState("pageEndTime");
            }
        });
        mTracer.trace("bindWebViewClientTime", SystemClock.uptimeMillis() - start);

        start = SystemClock.uptimeMillis();
        webView.setWebChromeClient(new android.webkit.WebChromeClient() {
            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                AbsWebView.this.onReceivedTitle((WebView) view, title);
            }
        });
        mTracer.trace("bindWebChromeClientTime", SystemClock.uptimeMillis() - start);
    }

    /** Sends the set-cookie event (11) for the url to the plugins, before the url loads. */
    protected void setWebUrl(String url) {
        long start = SystemClock.uptimeMillis();
        // The engine must exist first. The first plugin that consumes the event stops the rest
        // from seeing it.
        mPluginEngine.handleEvent(webView, url, 11, new HashMap<String, Object>());
        mTracer.trace("webViewGetKeyTime", SystemClock.uptimeMillis() - start);
    }

    protected void doOnCreate(Intent intent) {
        // Key, token and id values in the url are masked; a null intent logs the url as null.
        client.mLog.d(TAG, "doOnCreate, url=" + Util.filterKeyForLog(intent == null ? null : intent.getStringExtra("url")));
    }

    protected void doOnResume() {
        if (webView != null) {
            // The web view resumes before the plugins hear EVENT_RESUME.
            webView.onResume();
            mPluginEngine.handleEvent(webView, webView.getUrl(), WebViewPlugin.EVENT_RESUME, null);
        }
    }

    protected void doOnPause() {
        if (webView != null) {
            webView.onPause();
            mPluginEngine.handleEvent(webView, webView.getUrl(), WebViewPlugin.EVENT_PAUSE, null);
        }
    }

    protected void doOnDestroy() {
        if (webView != null) {
            // Plugins are told before the web view is destroyed, so it still exists while they
            // clean up.
            mPluginEngine.onDestroy(webView);
            webView.destroy();
        }
        // Runs even when no web view was built.
        client.onDestroy();
    }

    /** Goes back in the page, or finishes the activity when the page has no history. */
    protected void doOnBackPressed() {
        // With no web view, back finishes the activity.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            mActivity.finish();
        }
    }

    /** The plugins have seen the result already. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
