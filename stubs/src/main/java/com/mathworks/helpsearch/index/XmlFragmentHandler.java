// Stand-in for the platform's com.mathworks.helpsearch.index class XmlFragmentHandler, written from its callers.
package com.mathworks.helpsearch.index;

public interface XmlFragmentHandler {
    default java.lang.String[] getEnclosingTagNames() { return null; }
    default boolean useHandler(com.mathworks.helpsearch.index.XmlTagInfo tag) { return false; }
    default boolean continueHandling() { return false; }
    default com.mathworks.helpsearch.index.XmlFragmentReader startFragment(com.mathworks.helpsearch.index.XmlTagInfo tag) { return null; }
    default void startElement(com.mathworks.helpsearch.index.XmlTagInfo tag) {}
    default void characters(com.mathworks.helpsearch.index.XmlTagInfo tag, java.lang.String text) {}
    default void endElement(com.mathworks.helpsearch.index.XmlTagInfo tag) {}
    default void endFragment(com.mathworks.helpsearch.index.XmlTagInfo tag) {}
    default void populateDocument(com.mathworks.helpsearch.index.DocumentationDocument doc) {}
}
