// Stand-in for the XML comparison host's type determinant check (com.mathworks.toolbox.rptgenxmlcomp.plugin), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.plugin;

/** Passes an XML root tag equal to the given one. */
public class CTDValueCheckerXMLTagName {
    private final String tagName;

    public CTDValueCheckerXMLTagName(String tagName) {
        this.tagName = tagName;
    }

    public boolean check(String value) {
        return tagName.equals(value);
    }
}
