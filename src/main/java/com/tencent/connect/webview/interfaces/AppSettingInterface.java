package com.tencent.connect.webview.interfaces;

/**
 * The host app's settings, as web view plugins read them.
 */
public interface AppSettingInterface {

    /**
     * True for a debug build of the host app.
     */
    boolean isDebugVersion();

    boolean isColorLevel();

    String getProcessName();

    String getSubVersion();

    String getVersionCode();

    String getAppName();

    String getExtraUA();

    String getChannelName();
}
