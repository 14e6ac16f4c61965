// Stand-in for the sign-in platform's logger (outside code): a verbose, b debug, c info, d warn,
// e error, handed on to android.util.Log.
package com.tencent.open.a;

import android.util.Log;

public class f {

    public static void a(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void b(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
    }

    public static void c(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
