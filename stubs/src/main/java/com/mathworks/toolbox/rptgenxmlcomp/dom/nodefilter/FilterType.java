// Stand-in for the XML comparison host's node filter kind (com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.dom.nodefilter;

/** The kind of node filter a comparison asks for. */
public enum FilterType {
    DEFAULT
}
