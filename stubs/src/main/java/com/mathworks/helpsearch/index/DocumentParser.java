// Stand-in for the platform's com.mathworks.helpsearch.index class DocumentParser, written from its callers.
package com.mathworks.helpsearch.index;

public class DocumentParser {
    public DocumentParser() {}
    public DocumentParser(java.lang.Object a0, com.mathworks.helpsearch.index.HtmlParserFactory a1) {}
}
