package com.tencent.connect.webview.utils;

import java.util.regex.Pattern;

/**
 * Masks secrets before urls and cookies reach the log.
 */
public class Util {

    /** A parameter whose name holds key, token or id, and its value. */
    private static final Pattern SECRET = Pattern.compile("(?i)([\\w-]*(?:key|token|id)\\w*=)[^&;#\\s]*");

    public static String filterKeyForLog(String url) {
        return mask(url);
    }

    public static String filterKeyForCookie(String cookie) {
        return mask(cookie);
    }

    private static String mask(String text) {
        // Keeps the name and '=' and masks the value: "a=1&token=xyz" becomes "a=1&token=***". Any
        // name containing id, such as "width=", is masked too.
        return text == null ? null : SECRET.matcher(text).replaceAll("$1***");
    }
}
