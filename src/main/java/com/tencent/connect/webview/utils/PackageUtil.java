/*
 * Looks up installed packages through the PackageManager and launches them by package name.
 * getPackageInfo is the one lookup that the single-name and batch queries share. It turns an empty
 * name, or a NameNotFoundException, into null, which each caller maps to false or "0". batch
 * splits the comma list, applies one per-name answer, and rejoins the answers with commas.
 */
package com.tencent.connect.webview.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.function.Function;

/**
 * Answers a page's questions about installed apps. Batch calls take package names separated by
 * commas and answer in the same order, joined by commas.
 */
public class PackageUtil {

    public static boolean isAppInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /** The installed version name, or "0". */
    public static String checkAppInstalled(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? "0" : info.versionName;
    }

    public static String isAppInstalledBatch(Context context, String packageNames) {
        // Each answer is "true" or "false". For "a,b" with only a installed, the result is
        // "true,false".
        return batch(packageNames, name -> String.valueOf(isAppInstalled(context, name)));
    }

    public static String checkAppInstalledBatch(Context context, String packageNames) {
        return batch(packageNames, name -> checkAppInstalled(context, name));
    }

    /** The installed version codes, "0" for an app that is not installed. */
    public static String getAppsVerionCodeBatch(Context context, String packageNames) {
        return batch(packageNames, name -> {
            PackageInfo info = getPackageInfo(context, name);
            // getLongVersionCode gives the version code as a long, including its upper part.
            return info == null ? "0" : String.valueOf(info.getLongVersionCode());
        });
    }

    /** Launches the app, with extra as its "extra" string; true when it started. */
    public static boolean startAppWithPkgName(Context context, String packageName, String extra) {
        // An empty name skips the lookup. getLaunchIntentForPackage also gives null for a package
        // that has no launcher activity, and that case returns false too.
        Intent intent = TextUtils.isEmpty(packageName) ? null
                : context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        if (extra != null) {
            intent.putExtra("extra", extra);
        }
        // The context may not be an activity, and starting an activity from a non-activity context
        // needs NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            // Names are trimmed here, so the list "a, b" looks up "b" and not " b".
            return context.getPackageManager().getPackageInfo(packageName.trim(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String batch(String packageNames, Function<String, String> answer) {
        ArrayList<String> answers = new ArrayList<>();
        // A null or empty list gives an empty string. "a,,b" keeps the empty middle entry, which
        // answers false or "0". split drops trailing empty entries, so "a," gives one answer.
        for (String name : TextUtils.isEmpty(packageNames) ? new String[0] : packageNames.split(",")) {
            answers.add(answer.apply(name));
        }
        return TextUtils.join(",", answers);
    }
}
