// Stand-in for the platform's com.mathworks.helpsearch.index class DefaultDomDocumentBuilder, written from its callers.
package com.mathworks.helpsearch.index;

public class DefaultDomDocumentBuilder extends com.mathworks.helpsearch.index.DomDocumentBuilder {
    public DefaultDomDocumentBuilder() {}
    public DefaultDomDocumentBuilder(java.lang.Object a0, com.mathworks.helpsearch.index.HtmlToDomAdapter domAdapter) {}
}
