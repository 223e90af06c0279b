// Stand-in for the platform's com.mathworks.helpsearch.index class XmlFragmentHandler, written from its callers.
package com.mathworks.helpsearch.index;

public interface XmlFragmentHandler {
    default java.lang.String[] getEnclosingTagNames() { return null; }
    default boolean useHandler(com.mathworks.helpsearch.index.XmlTagInfo a0) { return false; }
    default boolean continueHandling() { return false; }
    default com.mathworks.helpsearch.index.XmlFragmentReader startFragment(com.mathworks.helpsearch.index.XmlTagInfo a0) { return null; }
    default void startElement(com.mathworks.helpsearch.index.XmlTagInfo a0) {}
    default void characters(com.mathworks.helpsearch.index.XmlTagInfo a0, java.lang.String a1) {}
    default void endElement(com.mathworks.helpsearch.index.XmlTagInfo a0) {}
    default void endFragment(com.mathworks.helpsearch.index.XmlTagInfo a0) {}
    default void populateDocument(com.mathworks.helpsearch.index.DocumentationDocument a0) {}
}
