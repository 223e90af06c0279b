// Stand-in for the XML comparison host's DOM node (com.mathworks.toolbox.rptgenxmlcomp.dom), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.dom;

import org.w3c.dom.Element;

/** An element of a document read for comparison; customizers may change it before it is compared. */
public interface ComparisonNode extends Element {
}
