// Stand-in for the XML comparison host's DOM element (com.mathworks.toolbox.rptgenxmlcomp.dom.xercesimpl), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.dom.xercesimpl;

import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;

import org.apache.xerces.dom.CoreDocumentImpl;

/** An element of a document read for comparison. */
public class ElementImpl extends org.apache.xerces.dom.ElementImpl implements ComparisonNode {
    public ElementImpl(CoreDocumentImpl ownerDocument, String tagName) {
        super(ownerDocument, tagName);
    }
}
