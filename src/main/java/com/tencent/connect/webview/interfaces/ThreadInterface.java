/*
 * Hands Runnables to the implementer to run; two of the three calls also pass an int flag.
 */
package com.tencent.connect.webview.interfaces;

/**
 * The host app's background threads.
 */
public interface ThreadInterface {

    void post(Runnable runnable, int flag);

    void postDownLoadTask(Runnable runnable, int flag);

    void postImmediately(Runnable runnable);
}
