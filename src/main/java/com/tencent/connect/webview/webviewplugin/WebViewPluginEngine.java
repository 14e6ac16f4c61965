package com.tencent.connect.webview.webviewplugin;

import android.content.Intent;

import com.tencent.connect.webview.parser.JsApiParser;
import com.tencent.connect.webview.parser.JsBridgeParserResult;
import com.tencent.connect.webview.ui.CustomWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds a web view's plugins, by business name, and the parsers that turn its page's links into
 * plugin requests.
 */
public class WebViewPluginEngine {

    private final ArrayList<WebViewPlugin> mPlugins = new ArrayList<>();
    /**
     * ConcurrentHashMap rejects null keys, so a plugin whose business name is null throws here.
     */
    private final ConcurrentHashMap<String, WebViewPlugin> mPluginMap = new ConcurrentHashMap<>();
    private final ArrayList<JsApiParser> mParsers;

    /** Runs each plugin's onCreate and starts each parser on this engine. */
    public WebViewPluginEngine(List<WebViewPlugin> plugins, List<JsApiParser> parsers) {
        for (WebViewPlugin plugin : plugins) {
            // onCreate runs before the plugin is registered, in list order.
            plugin.onCreate();
            mPlugins.add(plugin);
            // A later plugin with the same business name replaces the earlier one here, but both
            // stay in mPlugins and both still get events.
            mPluginMap.put(plugin.getBusinessName(), plugin);
        }
        // Copied, so later changes to the caller's list do not reach the engine.
        mParsers = new ArrayList<>(parsers);
        for (JsApiParser parser : mParsers) {
            // Parsers start only after every plugin is registered, so they can look plugins up.
            parser.initParser(this);
        }
    }

    public ConcurrentHashMap<String, WebViewPlugin> getPluginMap() {
        return mPluginMap;
    }

    /** Returns true when one of the parsers took the url. */
    public boolean handleUrl(CustomWebView webView, String url) {
        // The first parser that takes the url wins, in the factory's list order.
        for (JsApiParser parser : mParsers) {
            if (parser.handleUrl(webView, url)) {
                return true;
            }
        }
        return false;
    }

    public boolean handleJsRequest(CustomWebView webView, WebViewPlugin plugin, JsBridgeParserResult result) {
        return plugin.handleJsRequest(webView, result);
    }

    /** Hands the event to the plugins in turn until one consumes it. */
    public boolean handleEvent(CustomWebView webView, String url, int type, Map<String, Object> info) {
        // In registration order: if the first plugin returns true for EVENT_GO_BACK, the others
        // never see it.
        for (WebViewPlugin plugin : mPlugins) {
            if (plugin.handleEvent(webView, url, type, info)) {
                return true;
            }
        }
        return false;
    }

    public void onWebViewCreated(CustomWebView webView) {
        for (WebViewPlugin plugin : mPlugins) {
            plugin.onWebViewCreated(webView);
        }
    }

    /**
     * Every plugin gets the result; none of them can consume it.
     */
    public void onActivityResult(CustomWebView webView, int requestCode, int resultCode, Intent data) {
        for (WebViewPlugin plugin : mPlugins) {
            plugin.onActivityResult(webView, requestCode, resultCode, data);
        }
    }

    public void onDestroy(CustomWebView webView) {
        for (WebViewPlugin plugin : mPlugins) {
            plugin.onDestroy(webView);
        }
    }
}
