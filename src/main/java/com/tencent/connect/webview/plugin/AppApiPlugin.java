/*
 * Answers bridge calls whose business name is app by querying or launching installed packages
 * through PackageUtil and returning the result to the page. doHandleJsRequest forwards
 * JsBridgeParserResult instances to handleJsBridgeResult. That method reads a JSON object from the
 * first argument, takes its identifier and callback fields, dispatches on the method name, and
 * passes the result's string form to callJs. The logger is fetched in onCreate, and every request
 * path logs through it.
 */
package com.tencent.connect.webview.plugin;

import android.app.Activity;

import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.interfaces.LogInterface;
import com.tencent.connect.webview.parser.JsBridgeParserResult;
import com.tencent.connect.webview.parser.ParserResult;
import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.utils.PackageUtil;

import org.json.JSONObject;

public class AppApiPlugin extends WebUiPlugin {

    public static final String TAG = "AppApiPlugin";
    private static final String BUSINESS_NAME = "app";
    /**
     * Stays null until onCreate runs, so requests rely on onCreate having been called first.
     */
    private LogInterface mLog = null;

    @Override
    public String getBusinessName() {
        return BUSINESS_NAME;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        mLog = WebViewManager.getInstance().getClient().mLog;
    }

    @Override
    protected void onWebViewCreated(CustomWebView webView) {
        super.onWebViewCreated(webView);
    }

    @Override
    protected void onDestroy(CustomWebView webView) {
        super.onDestroy(webView);
    }

    @Override
    protected void doHandleJsRequest(CustomWebView webView, ParserResult result) {
        if (null == webView) {
            mLog.w(TAG, "handleJsRequest error, webView is null");
            return;
        }

        if (result instanceof JsBridgeParserResult) {
            handleJsBridgeResult(webView, (JsBridgeParserResult) result);
        }
    }

    /**
     * Returns false for another business, null args or any exception, and true once dispatched or
     * when the activity is gone; doHandleJsRequest ignores the value.
     */
    private boolean handleJsBridgeResult(CustomWebView webView, JsBridgeParserResult result) {
        if (null == webView) {
            mLog.w(TAG, "handleJsBridgeResult error, webView is null");
            return false;
        }

        String businessName = result.businessName;
        String methodName = result.methodName;
        String url = result.url;
        String[] args = result.args;

        if (!BUSINESS_NAME.equals(businessName) || null == args) {
            return false;
        }

        int argsLen = args.length;
        String callback = null;
        Object data = null;
        // The web view's context must be an Activity; otherwise this cast throws
        // ClassCastException, which is outside the try block.
        Activity activity = (Activity) webView.getContext();
        if (activity == null || activity.isFinishing()) {
            mLog.w(TAG, "handleJsBridgeResult error, activity is illegal");
            return true;
        }

        mLog.d(TAG, businessName + "." + methodName + ", url=" + url);
        JSONObject json = null;
        try {
            // From here on, empty args throw ArrayIndexOutOfBoundsException and a non-JSON first
            // argument throws JSONException; both are caught below, so the page gets no callback.
            json = new JSONObject(args[0]);
            mLog.d(TAG, BUSINESS_NAME + "." + methodName + ", json=" + json);
            callback = json.optString("callback");
            // Each method needs exactly one argument; a known name with more arguments falls
            // through to the Wrong MethodName reply, as does an unknown name.
            if ("isAppInstalled".equals(methodName) && argsLen == 1) {
                data = PackageUtil.isAppInstalled(activity, json.optString("identifier"));
            } else if ("checkAppInstalled".equals(methodName) && argsLen == 1) {
                data = PackageUtil.checkAppInstalled(activity, json.optString("identifier"));
            } else if ("checkAppInstalledBatch".equals(methodName) && argsLen == 1) {
                data = PackageUtil.checkAppInstalledBatch(activity, json.optString("identifier"));
            } else if ("isAppInstalledBatch".equals(methodName) && argsLen == 1) {
                data = PackageUtil.isAppInstalledBatch(activity, json.optString("identifier"));
            } else if ("launchApp".equals(methodName) && argsLen == 1) {
                data = PackageUtil.startAppWithPkgName(activity, json.optString("identifier"), null);
            } else if ("getAppsVerionCodeBatch".equals(methodName) && argsLen == 1) {
                data = PackageUtil.getAppsVerionCodeBatch(activity, json.optString("identifier"));
            } else {
                data = "Wrong MethodName";
            }
            // A null result from PackageUtil sends nothing back to the page.
            if (data != null) {
                callJs(webView, callback, data.toString());
            }
            return true;
        } catch (Exception e) {
            mLog.d(TAG, "error in QQApi." + methodName + ": " + e.getMessage());
        }
        return false;
    }
}
