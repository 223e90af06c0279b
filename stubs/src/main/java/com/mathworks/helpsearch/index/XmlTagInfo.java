// Stand-in for the platform's com.mathworks.helpsearch.index class XmlTagInfo, written from its callers.
package com.mathworks.helpsearch.index;

public class XmlTagInfo {
    public java.lang.String getTagName() { return null; }
    public boolean isWithinTag(java.lang.String tagName) { return false; }
}
