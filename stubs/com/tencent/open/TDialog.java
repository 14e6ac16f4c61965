// Stand-in for the sign-in platform's web dialog (outside code): a plain dialog that shows the
// address it was given.
package com.tencent.open;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class TDialog extends Dialog {

    /**
     * The url is shown as text and never loaded, and the listener is never called, unlike the real
     * dialog, which loads the page and reports to it.
     */
    public TDialog(Activity activity, String action, String url, IUiListener listener, QQToken token) {
        super(activity);
        TextView text = new TextView(activity);
        text.setText(url);
        setContentView(text);
    }
}
