/*
 * Puts the logged-in user's web cookies into the shared CookieManager for a page, and clears or
 * overrides them on logout or when the launching Intent asks to. handleEvent sends the set-cookie
 * event to optimizedGetKey. That method runs getKey inline, or hands it to the client thread when
 * the URL carries async_cookie=1. The login-finished event replays the same path with the info map
 * saved from the last set-cookie event. While an async run is pending, mIsAsyncSetCookieDone is
 * false, and page script can read it through the "Cookie" JS bridge business, which answers
 * through callJs.
 */
package com.tencent.connect.webview.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.connect.webview.WebViewManager;
import com.tencent.connect.webview.cookie.ILogin;
import com.tencent.connect.webview.cookie.WebCookie;
import com.tencent.connect.webview.interfaces.AppSettingInterface;
import com.tencent.connect.webview.interfaces.AuthorInterface;
import com.tencent.connect.webview.interfaces.LogInterface;
import com.tencent.connect.webview.interfaces.ThreadInterface;
import com.tencent.connect.webview.parser.JsBridgeParserResult;
import com.tencent.connect.webview.parser.ParserResult;
import com.tencent.connect.webview.ui.CustomWebView;
import com.tencent.connect.webview.utils.Util;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetKeyPlugin allows Cookie including 'uin, skey' to be set
 * when loading web page. 
 */
public class GetKeyPlugin extends WebUiPlugin implements ILogin {

    private static final String TAG = "GetKeyPlugin";

    /**
     * Intent extras read in getKey: avoidLoginWeb blanks the superkey cookie instead of installing
     * the user's cookies, and ignoreLoginWeb skips all cookie work for the page.
     */
    public static final String EXTRA_AVOID_LOGIN_WEB = "avoidLoginWeb";
    public static final String EXTRA_IGNORE_LOGIN_WEB = "ignoreLoginWeb";

    private static final String BUSINESS_NAME = "Cookie";

    /**
     * Matched as a substring anywhere in the URL by optimizedGetKey to pick the asynchronous path.
     */
    public static final String ALLOW_ASYNC_SETCOOKIE = "async_cookie=1";

    /**
     * Base value of the status code logged in getKey; bits above it mark missing cookies, while -1
     * means the author returned no cookies at all.
     */
    protected final int REPORT_KEY_OK = 1;
    protected final int REPORT_KEY_NULL = -1;
    /**
     * Starts true, so a JS status query before any async run answers true; it is cleared only when
     * an async run starts and set again in onPostPluginAsyncTask.
     */
    private boolean mIsAsyncSetCookieDone = true;

    /**
     * Info map from the last set-cookie event; onLoginFinished reuses it, so a login before any
     * such event installs nothing.
     */
    private Map<String, Object> mCurInfo;

    /**
     * Wall-clock start of the latest run, used by the cost logs of both the sync and async paths.
     */
    private long mSetCookieStartTime = 0;

    private LogInterface mLog = null;

    private ThreadInterface mThread = null;

    private AuthorInterface mAuthor = null;

    private AppSettingInterface mAppSetting = null;
    
    public GetKeyPlugin() {
    }

    @Override
    public void onCreate() {
        // Collaborators are fetched once here, so the other methods need onCreate to have run
        // first or mLog and the rest are still null.
        mLog = WebViewManager.getInstance().getClient().mLog;
        mThread = WebViewManager.getInstance().getClient().mThread;
        mAuthor = WebViewManager.getInstance().getClient().mAuthor;
        mAppSetting = WebViewManager.getInstance().getClient().mAppSetting;
    }

    @Override
    protected void onWebViewCreated(CustomWebView webView) {
        super.onWebViewCreated(webView);
    }

    /**
     * Always returns false. finalUrl is searched for the async marker, so it must be non-null
     * whenever webView is. The async runnable captures the web view, URL and info map, and reports
     * completion through onPostPluginAsyncTask after getKey returns.
     */
    private boolean optimizedGetKey(final CustomWebView webView, final String finalUrl,
            final Map<String, Object> finalInfo) {
        if (webView == null) {
            mLog.e(TAG, "optimizedGetKey error , because of webView is Null");
        } else {
            mCurInfo = finalInfo;
            mSetCookieStartTime = System.currentTimeMillis();
            if (finalUrl.contains(ALLOW_ASYNC_SETCOOKIE)) {
                mIsAsyncSetCookieDone = false;
                mLog.d(TAG, "async set cookie start");
                mThread.postImmediately(new Runnable() {

                    @Override
                    public void run() {
                        getKey(webView, finalUrl, finalInfo);
                        onPostPluginAsyncTask();
                    }

                });
            } else {
                mLog.d(TAG, "sync set cookie start");
                getKey(webView, finalUrl, finalInfo);
                mLog.d(TAG, "sync set cookie done, cost="
                        + (System.currentTimeMillis() - mSetCookieStartTime));
            }
        }
        return false;
    }

    /**
     * Returns false on every path and callers ignore it. The web view's context must be an
     * Activity, or the cast throws ClassCastException. If the ignore extra is set, it aborts. A
     * logged-in author gets its cookies installed, or only superkey blanked when the avoid extra
     * is set. Any other case sets a short-lived logout marker cookie.
     */
    private boolean getKey(CustomWebView webView, String currentUrl, Map<String, Object> info) {
        boolean ret = false;
        if (webView == null) {
            mLog.w(TAG, "getKey error , webView is null");
        } else {
            Activity activity = (Activity) webView.getContext();
            if (activity != null && !activity.isFinishing()) {
                Intent intent = activity.getIntent();
                boolean ignoreLoginWeb = intent.getBooleanExtra(EXTRA_IGNORE_LOGIN_WEB, false);
                if (ignoreLoginWeb) {
                    mLog.d(TAG, Util.filterKeyForLog(currentUrl) + " ignore login state, set key cookie abort");
                } else {
                    CookieManager cookieManager = CookieManager.getInstance();
                    // 允许接受cookie
                    cookieManager.setAcceptCookie(true);
                    // 请求地址已有cookie时清空全部cookie
                    mAuthor = WebViewManager.getInstance().getClient().mAuthor;
                    // An existing cookie for this URL wipes the whole store, not just this URL's
                    // cookies, so the fresh set is written into an empty manager.
                    if (cookieManager.getCookie(currentUrl) != null) {
                        cookieManager.removeAllCookie();
                    }
                    // mAuthor was re-read from the client just above, so a login or logout since
                    // onCreate is seen here.
                    if (mAuthor != null && mAuthor.isLogin()) {
                        boolean avoidLoginWeb = intent.getBooleanExtra(EXTRA_AVOID_LOGIN_WEB,
                                false);
                        if (avoidLoginWeb) {
                            // An empty superkey value on the ptlogin2 domain overwrites that
                            // cookie; no other user cookies are installed on this path and the
                            // info map is left untouched.
                            String strCookie = "superkey=; PATH=/; DOMAIN=.ptlogin2.qq.com; HttpOnly;";
                            cookieManager.setCookie("http://ptlogin2.qq.com/",
                                    strCookie);
                            mLog.d(TAG, Util.filterKeyForLog(currentUrl)
                                    + " forbidden login state, remove all login key");
                        } else {
                            ArrayList<WebCookie> cookies = mAuthor.getWebCookie(currentUrl);
                            long uptime = SystemClock.uptimeMillis();
                            int reportStatus;
                            // A null or empty list gives status -1 and nothing is written for the
                            // URL.
                            if (cookies == null || cookies.size() == 0) {
                                reportStatus = REPORT_KEY_NULL;
                            } else {
                                reportStatus = REPORT_KEY_OK;
                                // Each null cookie, or one whose string form is empty, sets bit
                                // i+1 of the status; for example, missing entries at indexes 0 and
                                // 2 give 1 | 2 | 8 = 11.
                                for (int i = 0; i < cookies.size(); i++) {
                                    WebCookie webCookie = cookies.get(i);
                                    String strCookie;
                                    if (webCookie != null && !TextUtils.isEmpty(strCookie = webCookie.toString())) {
                                        cookieManager.setCookie(currentUrl, strCookie);
                                    } else {
                                        // 标记缺失cookie的序号
                                        reportStatus |= 2 << i;
                                    }
                                }
                            }
                            // Timing is logged only in debug builds; uptime is reset so the second
                            // log measures just the sync.
                            if (mAppSetting.isDebugVersion()) {
                                long now = SystemClock.uptimeMillis();
                                mLog.d(TAG,
                                        "Get key cost=" + (now - uptime)
                                                + " code: " + reportStatus);
                                uptime = now;
                            }
                            // Flushes the pending cookie writes to storage before the URL is
                            // recorded and the listener is told.
                            CookieSyncManager.getInstance().sync();
                            // Records in the caller's info map the URL the cookies were set for;
                            // only this logged-in, non-avoid path writes it.
                            info.put("url", currentUrl);
                            if (mAppSetting.isDebugVersion()) {
                                mLog.d(TAG, "Set key cookies cost="
                                        + (SystemClock.uptimeMillis() - uptime));
                            }
                        }
                    } else {
                        String strTime;
                        SimpleDateFormat dateFormat = new SimpleDateFormat(
                                "EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
                        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // The expiry is 10000 ms after now, written as a cookie date in UTC with a
                        // US locale so that day and month names stay English whatever the device
                        // locale is.
                        long expires = System.currentTimeMillis() + 10000;
                        Date date = new Date(expires);
                        strTime = dateFormat.format(date);
                        cookieManager.setCookie(currentUrl, "login_key_set_failed=AlreadyLogout; EXPIRES=" + strTime + ";");
                        CookieSyncManager.getInstance().sync();
                        mLog.e(TAG, "Error: User already logout");
                    }
                    // Reads back the merged cookie string only for logging, with keys filtered by
                    // Util before printing.
                    String strCookie = cookieManager.getCookie(currentUrl);
                    mLog.d(TAG, "Get final cookie: " + Util.filterKeyForCookie(strCookie)
                            + " From " + Util.filterKeyForLog(currentUrl));
                    // Reached on the install, avoid and logout-marker paths, but not when the
                    // ignore extra aborts or the activity is missing or finishing.
                    if (webView.getCookieChangedListener() != null) {
                        webView.getCookieChangedListener().onCookieChange(webView, currentUrl);
                    }
                }
            } else {
                mLog.w(TAG, "Warn: GetKeyPlugin can't get activity instance!");
            }
        }
        return ret;
    }

    /**
     * Types other than 11, 14 and 15 return false. The set-cookie case passes on optimizedGetKey's
     * constant false, while login and logout return true. Type 14 needs a non-null Integer under
     * "result" in info.
     */
    @Override
    protected boolean handleEvent(CustomWebView webView, String url, int type,
            Map<String, Object> info) {
        boolean ret = false;
        switch (type) {
            // 设置cookie
            case 11:
                ret = optimizedGetKey(webView, url, info);
                break;
            // 登录完成
            case 14:
                onLoginFinished(webView, (Integer) info.get("result"));
                ret = true;
                break;
            // 登出
            case 15:
                onLogout(webView);
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * When called from the async runnable, this runs on that worker thread right after getKey and
     * marks the run finished for later JS queries.
     */
    @Override
    protected void onPostPluginAsyncTask() {
        mLog.d(TAG,
                "async set cookie done, cost=" + (System.currentTimeMillis() - mSetCookieStartTime));
        mIsAsyncSetCookieDone = true;
    }

    /**
     * Reached through WebUiPlugin once the business name matched, on the main thread; parser
     * results that are not bridge results are ignored.
     */
    @Override
    protected void doHandleJsRequest(final CustomWebView webView,
            ParserResult parserResult) {
        if (webView == null) {
            mLog.w(TAG, "handleJsRequest error, webView is null");
        } else if (parserResult instanceof JsBridgeParserResult) {
            handleJsBridgeResult(webView, (JsBridgeParserResult)parserResult);
        }

    }

    /**
     * Answers a status query from page script. args[0] must be a JSON object whose optional
     * callback field names the JS callback; without that field the id stays empty. Malformed JSON
     * or a missing first argument is logged and returns false with no callback. Any method name is
     * accepted, and the current async-done flag is sent as the string true or false.
     */
    private boolean handleJsBridgeResult(CustomWebView webView, JsBridgeParserResult result) {
        String businessName = result.businessName;
        String methodName = result.methodName;
        String[] args = result.args;
        String url = result.url;
        mLog.d(TAG, "handleJsRequest, url=" + Util.filterKeyForLog(url));
        boolean ret = false;
        if (BUSINESS_NAME.equals(businessName)) {
            if (url != null && methodName != null) {
                ret = true;
                String callbackId = "";
                try {
                    JSONObject abilityJson = new JSONObject(args[0]);
                    if (abilityJson.has("callback")) {
                        callbackId = abilityJson.getString("callback");
                    }
                } catch (JSONException e) {
                    mLog.e(TAG, "on JS query async cookie setting status exception:" + e.getMessage());
                    return false;
                } catch (Exception e) {
                    mLog.e(TAG, "on JS query async cookie setting status exception:" + e.getMessage());
                    return false;
                }
                callJs(webView, callbackId, mIsAsyncSetCookieDone ? "true" : "false");
                mLog.d(TAG, "on JS query async cookie setting status:" + mIsAsyncSetCookieDone);

            }
        }
        return ret;
    }

    @Override
    public String getBusinessName() {
        return BUSINESS_NAME;
    }

    /**
     * Only a zero result, a non-empty page URL and a saved info map replay the cookie setup for
     * the current page.
     */
    @Override
    public void onLoginFinished(CustomWebView webView, int result) {
        String currentUrl = webView.getUrl();
        if (result == 0 && !TextUtils.isEmpty(currentUrl)
                && mCurInfo != null) {
            optimizedGetKey(webView, currentUrl, mCurInfo);
        }
    }

    /**
     * Clears every cookie in the shared store, not only this page's, then notifies the listener
     * with the current URL; a null web view still has its cookies cleared.
     */
    @Override
    public void onLogout(CustomWebView webView) {
        CookieManager cookieManager = CookieManager.getInstance();
        // 允许接受cookie
        cookieManager.setAcceptCookie(true);
        // 删除所有cookie
        cookieManager.removeAllCookie();
        if (webView != null) {
            if (webView.getCookieChangedListener() != null) {
                webView.getCookieChangedListener().onCookieChange(webView, webView.getUrl());
            }
        }
    }
}
