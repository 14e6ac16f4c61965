/*
 * Wraps an Activity and its Intent so a web view can be built in stages, then forwards the
 * activity's lifecycle, results and login changes to the base class and the web view's plugin
 * engine. build() and build(step) lazily create one WebViewDirector, which calls back into
 * preInitWebViewPlugin, buildLayout, initWebView, composeView, buildWebView and loadUrl in that
 * order and remembers how far it got. The Intent is shared state: setUrl writes its "url" extra
 * and loadUrl reads it, so the URL must be set before the load stage runs. Login and logout
 * notices become plugin engine events, delivered on the main thread.
 */
package com.tencent.connect.webview.build;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.connect.webview.cookie.ILogin;
import com.tencent.connect.webview.parser.JsApiParserFactory;
import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.webviewplugin.WebAccelerateHelper;
import com.tencent.connect.webview.webviewplugin.WebUiUtils;
import com.tencent.connect.webview.webviewplugin.WebViewPluginEngine;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class WebViewBaseBuilder extends AbsWebView implements IWebViewBuilder, ILogin, WebUiUtils.WebUiMethodInterface {

    public static final String TAG = "WebViewBaseBuilder";

    /**
     * Application context of the activity, not the activity itself.
     */
    protected Context mContext;

    /**
     * Cleared in onDestroy; initWebView and onReceivedTitle check it before use.
     */
    protected Activity mInActivity;

    /**
     * Created on the first build call and then reused, so its stage counter carries over between
     * calls.
     */
    private WebViewDirector mDirector;

    /**
     * Passed to the base class by preInitWebViewPlugin and buildWebView; the two-argument
     * constructor leaves this and the plugin factory null.
     */
    private JsApiParserFactory mParserFactory;

    private WebAccelerateHelper.CommonJsPluginFactory factory;

    /**
     * The activity's own Intent when made through createBuilder; it carries the "url" extra and
     * the flags the director reads in its pre-init stage.
     */
    private Intent mIntent;

    protected WebViewBaseBuilder(Activity activity, Intent intent, JsApiParserFactory jsApiParserFactory,
            WebAccelerateHelper.CommonJsPluginFactory commonJsPluginFactory) {
        super(activity);
        mContext = activity.getApplicationContext();
        mInActivity = activity;
        mIntent = intent;
        mParserFactory = jsApiParserFactory;
        factory = commonJsPluginFactory;
        mTracer.traceState("createBuilderTime");
        mTracer.trace("webCreateBuilderTime", System.currentTimeMillis());
    }

    /**
     * Fails fast with an explicit NullPointerException message instead of failing later inside the
     * constructor.
     */
    public static WebViewBaseBuilder createBuilder(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("create WebViewBaseBuilder Error, activity Context is null");
        }
        return new WebViewBaseBuilder(activity, activity.getIntent());
    }

    public static WebViewBaseBuilder createBuilder(Activity activity,
            final JsApiParserFactory jsApiParserFactory,
            final WebAccelerateHelper.CommonJsPluginFactory commonJsPluginFactory) {
        if (activity == null) {
            throw new NullPointerException("create WebViewBaseBuilder Error, activity Context is null");
        }
        return new WebViewBaseBuilder(activity, activity.getIntent(), jsApiParserFactory, commonJsPluginFactory);
    }

    /**
     * Ignored when there is no Intent or the url is null or empty. The Intent is the activity's
     * own, so the extra also appears on activity.getIntent().
     */
    public WebViewBaseBuilder setUrl(String url) {
        if (this.mIntent != null && !TextUtils.isEmpty(url)) {
            this.mIntent.putExtra("url", url);
        }
        return this;
    }


    /**
     * Runs each pending stage whose index is at most step, where stages are numbered 0 to 5. For
     * example, build(2) on a new builder runs pre-init, layout and web view creation; a later
     * build() resumes at compose view.
     */
    public WebViewBaseBuilder build(int step) {
        if (mDirector == null) {
            mDirector = new WebViewDirector(this);
        }
        mDirector.construct(mIntent, step);
        return this;
    }

    @Override
    public WebViewBaseBuilder trace(String key, long value) {
        mTracer.trace(key, value);
        return this;
    }


    public WebViewBaseBuilder build() {
        if (mDirector == null) {
            mDirector = new WebViewDirector(this);
        }
        // run every step up to and including loading the url
        mDirector.construct(mIntent, 5);
        return this;
    }

    /**
     * Leaves both factories null, so the pre-init and build stages hand null factories to the base
     * class.
     */
    public WebViewBaseBuilder(Activity activity, Intent intent) {
        super(activity);
        mContext = activity.getApplicationContext();
        mInActivity = activity;
        mIntent = intent;
        mTracer.traceState("createBuilderTime");
        mTracer.trace("webCreateBuilderTime", System.currentTimeMillis());
    }

    @Override
    public final void preInitWebViewPlugin() {
        super.preInitPluginEngine(mParserFactory, factory);
    }

    //For sub to impl
    public boolean handleMessageImp(Message msg) {
        return false;
    }

    @Override
    public void initWebView() {
        if (mInActivity != null) {
            client.mLog.d(TAG, "initWebView");
            webView = new CustomWebView(mInActivity);
            webView.setTracer(mTracer);
        }
    }

    @Override
    public void buildLayout() {
        client.mLog.d(TAG, "initLayout");
    }

    @Override
    public void composeView() {
        client.mLog.d(TAG, "composeView");
    }

    @Override
    public void buildWebView() {
        super.buildBaseWebView(mParserFactory, factory);
    }

    @Override
    public void loadUrl() {
        client.mLog.d(TAG, "onWebViewReady");
        String url = mIntent.getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            setWebUrl(url);
            webView.loadUrl(url);
        }
    }


    public void onCreate() {
        client.mLog.d(TAG, "onCreate");
        super.doOnCreate(mIntent);
    }

    @TargetApi(14)
    public void onResume() {
        client.mLog.d(TAG, "onResume");
        super.doOnResume();
    }

    public void onPause() {
        super.doOnPause();
    }

    public void onDestroy() {
        // Base teardown runs first; dropping the activity afterwards makes later title callbacks
        // do nothing.
        super.doOnDestroy();
        mInActivity = null;
    }


    public void onNewIntent(Intent intent) {

    }

    public void onBackPressed() {
        super.doOnBackPressed();
    }

    /**
     * Sends a one-entry map with "target" set to 3 to the web view's back handler and returns
     * whatever that handler reports.
     */
    public boolean onBackKey() {
        Map<String, Object> param = new HashMap<>(1);
        param.put("target", 3);
        return webView.handleBackEvent(param);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (webView != null && webView.getPluginEngine() != null) {
            webView.getPluginEngine().onActivityResult(webView, requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void onStop() {
    }

    public void finish() {
    }


    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

	@Override
	public void setBottomBarVisible(boolean visible) {

	}

	@Override
    public void onReceivedTitle(final WebView webview, final String s_Title) {
        if (mInActivity instanceof WebUiUtils.WebTitleBarInterface) {
            ((WebUiUtils.WebTitleBarInterface) mInActivity).setWebTitle(s_Title);
        }
    }

    @Override
    public void onLoginFinished(CustomWebView customWebView, final int result) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            if (customWebView != null) {
                final WeakReference<CustomWebView> webViewPtr = new WeakReference<>(customWebView);
                customWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webViewPtr.get() != null) {
                            CustomWebView webView = webViewPtr.get();
                            final WebViewPluginEngine engine = webView.getPluginEngine();
                            if (engine != null) {
                                Map<String, Object> argMap = new HashMap<>();
                                argMap.put("result", result);
                                engine.handleEvent(webView, webView.getUrl(), 14, argMap);
                            }
                        }
                    }
                });
            }

        } else {
            if (customWebView != null) {
                final WebViewPluginEngine engine = customWebView.getPluginEngine();
                if (engine != null) {
                    Map<String, Object> argMap = new HashMap<>();
                    argMap.put("result", result);
                    engine.handleEvent(customWebView, customWebView.getUrl(), 14, argMap);
                }
            }
        }
    }

    @Override
    public void onLogout(CustomWebView customWebView) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            if (customWebView != null) {
                final WeakReference<CustomWebView> webViewPtr = new WeakReference<>(customWebView);
                customWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (webViewPtr.get() != null) {
                            CustomWebView webView = webViewPtr.get();
                            final WebViewPluginEngine engine = webView.getPluginEngine();
                            if (engine != null) {
                                engine.handleEvent(webView, webView.getUrl(), 15, null);
                            }
                        }
                    }
                });
            }

        } else {
            if (customWebView != null) {
                final WebViewPluginEngine engine = customWebView.getPluginEngine();
                if (engine != null) {
                    engine.handleEvent(customWebView, customWebView.getUrl(), 15, null);
                }
            }
        }
    }
}
