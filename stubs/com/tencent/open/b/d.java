// Stand-in for the sign-in platform's usage reporter (outside code): it writes each report's fields
// to the log instead of sending them.
package com.tencent.open.b;

import android.text.TextUtils;
import android.util.Log;

public class d {

    private static final d INSTANCE = new d();

    public static d a() {
        return INSTANCE;
    }

    public void a(String... fields) {
        Log.i("openSDK_REPORT", TextUtils.join("|", fields));
    }
}
