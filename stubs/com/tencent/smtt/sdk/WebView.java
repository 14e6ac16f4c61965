// Stand-in for the browser engine's web view (outside code, not rebuilt): Android's own WebView.
package com.tencent.smtt.sdk;

import android.content.Context;

public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }
}
