package com.tencent.connect.webview.build;

/**
 * The steps that WebViewDirector runs, in this order, and the tracer that times them.
 */
interface IWebViewBuilder {

    void preInitWebViewPlugin();

    void buildLayout();

    void initWebView();

    void composeView();

    void buildWebView();

    void loadUrl();

    /**
     * Returns a builder so several traces can be chained.
     */
    IWebViewBuilder trace(String key, long value);
}
