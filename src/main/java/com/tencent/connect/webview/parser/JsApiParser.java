package com.tencent.connect.webview.parser;

import android.net.Uri;

import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.webviewplugin.WebViewPluginEngine;

/**
 * Turns the links of one scheme that a page navigates to into calls on the plugin engine.
 */
public abstract class JsApiParser {

    public abstract String getScheme();

    public abstract void initParser(WebViewPluginEngine pluginEngine);

    protected abstract ParserResult onParse(CustomWebView webView, String url);

    protected abstract boolean onResult(CustomWebView webView, ParserResult result);

    /**
     * Returns false for a url outside this parser's scheme. A url in it is parsed and, when it
     * parses, handled; either way it is consumed.
     */
    public boolean handleUrl(CustomWebView webView, String url) {
        // The scheme match ignores case, and a url with no scheme never matches. getScheme must
        // not return null.
        if (url == null || !getScheme().equalsIgnoreCase(Uri.parse(url).getScheme())) {
            return false;
        }
        ParserResult result = onParse(webView, url);
        // A url that fails to parse is still consumed, so the web view does not load it.
        if (result != null && result.resultCode == 0) {
            onResult(webView, result);
        }
        return true;
    }
}
