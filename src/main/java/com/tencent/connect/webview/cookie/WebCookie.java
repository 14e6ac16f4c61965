/*
 * Holds one cookie's key, value, path and domain, and formats them as a single cookie string.
 */
package com.tencent.connect.webview.cookie;

import android.text.TextUtils;

public class WebCookie {
    public String key = "";
    public String value = "";
    public String path = "";
    public String domain = "";

    public WebCookie(String key, String value, String path, String domain) {
        this.key = key;
        this.value = value;
        this.path = path;
        this.domain = domain;
    }

    @Override
    public String toString() {
        String result = "";
        // A null or empty key yields an empty string; otherwise each empty or null part becomes
        // "/", so key a with value null, empty path and domain x gives a=/;PATH=/;DOMAIN=x;.
        if (!TextUtils.isEmpty(key)) {
            result += key + "=";
            result += TextUtils.isEmpty(value) ? "/" : value;
            result += ";PATH=";
            result += TextUtils.isEmpty(path) ? "/" : path;
            result += ";DOMAIN=";
            result += TextUtils.isEmpty(domain) ? "/" : domain;
            result += ";";
        }
        return result;
    }
}
