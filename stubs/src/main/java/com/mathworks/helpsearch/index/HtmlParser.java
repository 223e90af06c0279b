// Stand-in for the platform's com.mathworks.helpsearch.index class HtmlParser, written from its callers.
package com.mathworks.helpsearch.index;

public class HtmlParser {
    public HtmlParser() {}
    public HtmlParser(org.w3c.dom.Document document, java.util.List<com.mathworks.helpsearch.index.XmlFragmentHandler> handlers) {}
}
