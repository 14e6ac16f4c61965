/*
 * Declares four logging calls, each taking a tag and a message, for the implementer to carry out.
 */
package com.tencent.connect.webview.interfaces;

/**
 * The host app's log.
 */
public interface LogInterface {

    void d(String tag, String msg);

    void e(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);
}
