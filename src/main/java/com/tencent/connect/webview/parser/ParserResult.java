package com.tencent.connect.webview.parser;

/**
 * What a parser made of a url; a resultCode other than 0 means it could not be parsed.
 */
public class ParserResult {
    /**
     * Starts at 0, so a result counts as parsed unless the parser changes it.
     */
    public int resultCode = 0;
}
