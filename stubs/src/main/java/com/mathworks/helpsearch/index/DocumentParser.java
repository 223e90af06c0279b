// Stand-in for the platform's com.mathworks.helpsearch.index class DocumentParser, written from its callers.
package com.mathworks.helpsearch.index;

public class DocumentParser {
    public DocumentParser() {}
    public DocumentParser(java.lang.Object contentFormat, com.mathworks.helpsearch.index.HtmlParserFactory parserFactory) {}
}
