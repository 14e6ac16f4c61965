// Stand-in for the browser engine's cookie flusher (outside code, not rebuilt): it flushes
// Android's android.webkit.CookieManager.
package com.tencent.smtt.sdk;

public class CookieSyncManager {

    private static final CookieSyncManager INSTANCE = new CookieSyncManager();

    public static CookieSyncManager getInstance() {
        return INSTANCE;
    }

    public void sync() {
        android.webkit.CookieManager.getInstance().flush();
    }
}
