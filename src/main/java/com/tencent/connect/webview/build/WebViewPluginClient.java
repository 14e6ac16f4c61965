/*
 * Holds the four host services that the web view code reads through public fields: app settings,
 * author/login data, logging and background threads. The constructors fill any missing service
 * with a built-in default, so every field is non-null after construction. The defaults report a
 * release build with empty strings, no login, android.util.Log output and a new thread per task.
 * onDestroy nulls all four fields.
 */
package com.tencent.connect.webview.build;

import android.util.Log;

import com.tencent.connect.webview.cookie.WebCookie;
import com.tencent.connect.webview.interfaces.AppSettingInterface;
import com.tencent.connect.webview.interfaces.AuthorInterface;
import com.tencent.connect.webview.interfaces.LogInterface;
import com.tencent.connect.webview.interfaces.ThreadInterface;

import java.util.ArrayList;

public class WebViewPluginClient {

    public AppSettingInterface mAppSetting;

    public AuthorInterface mAuthor;

    public LogInterface mLog;

    public ThreadInterface mThread;

    /**
     * Each null argument is replaced by its own default on its own, so a caller can override only
     * some of the services.
     */
    public WebViewPluginClient(AppSettingInterface appSetting, AuthorInterface author, LogInterface log, ThreadInterface threadInterface) {

        if (log != null) {
            mLog = log;
        } else {
            initDefaultLog();
        }

        if (appSetting != null) {
            mAppSetting = appSetting;
        } else {
            initDefaultAppSetting();
        }

        if (author != null) {
            mAuthor = author;
        } else {
            initDefaultAuthor();
        }

        if (threadInterface != null) {
            mThread = threadInterface;
        } else {
            initDefaultThread();
        }
    }

    /**
     * Shares the other client's service instances rather than copying them; any field already
     * nulled by that client's onDestroy gets a fresh default instead.
     */
    public WebViewPluginClient(WebViewPluginClient client) {
        this(client.mAppSetting, client.mAuthor, client.mLog, client.mThread);
    }

    public WebViewPluginClient() {
        initDefaultLog();
        initDefaultAppSetting();
        initDefaultAuthor();
        initDefaultThread();
    }

    private void initDefaultAppSetting() {
        // isDebugVersion returns false and isColorLevel returns true; every string getter returns
        // an empty string.
        mAppSetting = new AppSettingInterface() {
            @Override
            public boolean isDebugVersion() {
                return false;
            }

            @Override
            public boolean isColorLevel() {
                return true;
            }

            @Override
            public String getProcessName() {
                return "";
            }

            @Override
            public String getSubVersion() {
                return "";
            }

            @Override
            public String getVersionCode() {
                return "";
            }

            @Override
            public String getAppName() {
                return "";
            }

            @Override
            public String getExtraUA() {
                return "";
            }

            @Override
            public String getChannelName() {
                return "";
            }
        };
    }

    private void initDefaultAuthor() {
        // Acts as a logged-out user: no cookie list (null), isLogin false, and 0 for both flags.
        mAuthor = new AuthorInterface() {

            @Override
            public ArrayList<WebCookie> getWebCookie(String url) {
                return null;
            }

            @Override
            public boolean isLogin() {
                return false;
            }

            @Override
            public int getIsPreGetKey() {
                return 0;
            }

            @Override
            public int getIsCheckCookie() {
                return 0;
            }
        };
    }

    private void initDefaultLog() {
        // Passes the tag and message unchanged to android.util.Log at the matching level.
        mLog = new LogInterface() {

            @Override
            public void d(String tag, String msg) {
                Log.d(tag, msg);
            }

            @Override
            public void e(String tag, String msg) {
                Log.e(tag, msg);
            }

            @Override
            public void i(String tag, String msg) {
                Log.i(tag, msg);
            }

            @Override
            public void w(String tag, String msg) {
                Log.w(tag, msg);
            }
        };
    }

    private void initDefaultThread() {
        // Each post method starts a new, unpooled thread per runnable and ignores the flag
        // argument; a null runnable is dropped.
        mThread = new ThreadInterface() {

            @Override
            public void post(Runnable runnable, int flag) {
                if (runnable != null) {
                    Thread thread = new Thread(runnable);
                    thread.start();
                }
            }

            @Override
            public void postDownLoadTask(Runnable runnable, int flag) {
                if (runnable != null) {
                    Thread thread = new Thread(runnable);
                    thread.start();
                }
            }

            @Override
            public void postImmediately(Runnable runnable) {
                if (runnable != null) {
                    Thread thread = new Thread(runnable);
                    thread.start();
                }
            }
        };
    }

    /**
     * After this, any call through a field, such as mLog.d, throws NullPointerException until the
     * fields are assigned again.
     */
    public void onDestroy() {
        mAppSetting = null;
        mAuthor = null;
        mLog = null;
        mThread = null;
    }
}
