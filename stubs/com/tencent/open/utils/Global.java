// Stand-in for the sign-in platform's global state (outside code): the application context, which a
// game sets when it starts the platform.
package com.tencent.open.utils;

import android.content.Context;

public class Global {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }
}
