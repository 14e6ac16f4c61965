/*
 * Holds the pieces of one parsed link; the inherited resultCode still tells whether parsing
 * succeeded.
 */
package com.tencent.connect.webview.parser;

/**
 * A parsed scheme://business/method?p=... link.
 */
public class JsBridgeParserResult extends ParserResult {
    public String url;
    public String businessName;
    public String methodName;
    public String[] args;
}
