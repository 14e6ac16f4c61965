package com.tencent.connect.webview.parser;

import java.util.ArrayList;

/**
 * Gives the parsers of a web view's plugin engine. By default that is the JSBridgeParser; a
 * subclass adds its own to the list that this returns.
 */
public class JsApiParserFactory {

    public ArrayList<JsApiParser> createParsers() {
        // A new list on each call, so a subclass may add to it.
        ArrayList<JsApiParser> parsers = new ArrayList<>();
        parsers.add(new JSBridgeParser());
        return parsers;
    }
}
