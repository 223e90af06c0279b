// Stand-in for the XML comparison host's DOM document (com.mathworks.toolbox.rptgenxmlcomp.dom.xercesimpl), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.dom.xercesimpl;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.Element;

/** A document whose elements are comparison nodes. */
public class ComparisonDocumentImpl extends DocumentImpl {
    @Override
    public Element createElement(String tagName) {
        return new ElementImpl(this, tagName);
    }
}
