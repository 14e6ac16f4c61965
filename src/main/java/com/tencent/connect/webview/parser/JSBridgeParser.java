/*
 * Splits an openapibridge URL into a business name, a method name and decoded argument values,
 * then routes the call to the plugin registered under that business name. onParse fills a
 * JsBridgeParserResult; onResult looks the plugin up in the engine's map and asks the engine to
 * handle the request. If no plugin handles it and the first argument is JSON with a callback
 * field, the page is told there is no such method. initParser must supply the engine first, or
 * every call is dropped with an error log.
 */
package com.tencent.connect.webview.parser;

import android.text.TextUtils;

import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.interfaces.LogInterface;
import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.webviewplugin.WebViewPlugin;
import com.tencent.connect.webview.webviewplugin.WebViewPluginEngine;

import java.net.URLDecoder;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

class JSBridgeParser extends JsApiParser {

    private static final String TAG = "JSBridgeParser";
    private static final String SCHEME = "openapibridge";

    private WebViewPluginEngine pluginEngine;

    public JSBridgeParser() {
    }

    @Override
    public String getScheme() {
        return SCHEME;
    }

    @Override
    public void initParser(WebViewPluginEngine pluginEngine) {
        this.pluginEngine = pluginEngine;
    }

    @Override
    protected ParserResult onParse(CustomWebView webView, String url) {
        WebViewManager webViewManager = WebViewManager.getInstance();
        LogInterface mLog = webViewManager.getClient().mLog;

        JsBridgeParserResult result = new JsBridgeParserResult();
        result.url = url;
        url = url + "/#";
        String[] strs = url.split("/");

        if (strs.length < 5) {
            mLog.w(TAG, "illegal jsBridge");
            result.resultCode = -2;
        } else {
            // e.g. openapibridge://business/method?p1=...&p2=...
            result.businessName = strs[2];
            // Cutting at # and then at ? leaves the method name first and the query second; a
            // slash inside the query would already have pushed the rest into the next part.
            strs = strs[3].split("#");
            strs = strs[0].split("\\?");
            if (strs.length > 1) {
                result.args = strs[1].split("&");
                for (int i = 0, length = result.args.length; i < length; i++) {
                    // Only values are kept, in their order; names are dropped, so p1=%7B%7D
                    // becomes {} and a token without = becomes an empty string.
                    int p = result.args[i].indexOf('=');
                    if (p != -1) {
                        result.args[i] = URLDecoder.decode(result.args[i].substring(p + 1));
                    } else {
                        result.args[i] = "";
                    }
                }
            } else {
                result.args = new String[0];
            }
            result.methodName = strs[0];
        }
        return result;
    }

    @Override
    protected boolean onResult(CustomWebView webView, ParserResult result) {
        WebViewManager webViewManager = WebViewManager.getInstance();
        LogInterface mLog = webViewManager.getClient().mLog;

        // Any result of the right type counts as consumed and returns true, even when it is
        // dropped below; false only means a foreign result type.
        if (!(result instanceof JsBridgeParserResult)) {
            return false;
        }
        JsBridgeParserResult jsBridgeResult = (JsBridgeParserResult) result;
        String businessName = jsBridgeResult.businessName;
        String[] args = jsBridgeResult.args;
        mLog.d(TAG, "calling " + jsBridgeResult.businessName + "." + jsBridgeResult.methodName);

        if (pluginEngine == null) {
            mLog.e(TAG, "onResult error, pluginEngine is null");
            return true;
        }

        ConcurrentHashMap<String, WebViewPlugin> pluginHashMap = pluginEngine.getPluginMap();
        if (pluginHashMap == null) {
            mLog.e(TAG, "onResult error, pluginHashMap is null");
            return true;
        }

        WebViewPlugin webViewPlugin = null;
        if (pluginHashMap.containsKey(businessName)) {
            webViewPlugin = pluginHashMap.get(businessName);
        }

        if (webViewPlugin == null) {
            mLog.e(TAG, "error business name");
            return true;
        }

        boolean isHandled = pluginEngine.handleJsRequest(webView, webViewPlugin, jsBridgeResult);
        if (isHandled) {
            return true;
        }
        String callback = null;
        // Only a first argument starting with { is tried as JSON; a parse failure is logged and
        // leaves callback null, so nothing is reported.
        if (args.length > 0 && args[0].startsWith("{")) {
            JSONObject json = null;
            try {
                json = new JSONObject(args[0]);
                callback = json.optString("callback");
            } catch (JSONException e) {
                mLog.e(TAG, e.getMessage());
            }
        }
        // Unhandled method: report it back to the page's callback
        if (!TextUtils.isEmpty(callback)) {
            if (webView == null) {
                mLog.e(TAG, "onResult error, pluginHashMap is null");
                return true;
            }
            webView.callJs(callback, "'no such method'");
        }
        return true;
    }
}
