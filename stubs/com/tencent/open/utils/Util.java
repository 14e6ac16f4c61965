// Stand-in for the sign-in platform's helpers (outside code) that MGameAppOperation calls.
package com.tencent.open.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.nio.charset.StandardCharsets;

public class Util {

    public static String getApplicationLable(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static byte[] getBytesUTF8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Compares the version of the app that handles mqqapi links with the given dotted version;
     * no such app counts as below.
     */
    public static boolean isQQVersionBelow(Context context, String version) {
        PackageManager pm = context.getPackageManager();
        ResolveInfo handler = pm.resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqapi://")), 0);
        if (handler == null || handler.activityInfo == null) {
            return true;
        }
        String installed;
        try {
            installed = pm.getPackageInfo(handler.activityInfo.packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
        if (installed == null) {
            return true;
        }
        String[] have = installed.split("\\.");
        String[] want = version.split("\\.");
        for (int i = 0; i < Math.max(have.length, want.length); i++) {
            int diff = part(have, i) - part(want, i);
            if (diff != 0) {
                return diff < 0;
            }
        }
        return false;
    }

    private static int part(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String encrypt(String text) {
        return HttpUtils.encrypt(text);
    }
}
