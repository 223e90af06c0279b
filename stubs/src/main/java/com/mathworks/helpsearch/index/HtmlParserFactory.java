// Stand-in for the platform's com.mathworks.helpsearch.index class HtmlParserFactory, written from its callers.
package com.mathworks.helpsearch.index;

public interface HtmlParserFactory {
    default com.mathworks.helpsearch.index.HtmlParser createParserForDocument(org.w3c.dom.Document document, java.lang.String docSetRoot) { return null; }
}
