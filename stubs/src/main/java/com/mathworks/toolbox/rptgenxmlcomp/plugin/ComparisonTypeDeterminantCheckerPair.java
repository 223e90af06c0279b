// Stand-in for the XML comparison host's type determinant check (com.mathworks.toolbox.rptgenxmlcomp.plugin), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.plugin;

/** A property of a file (the determinant) and the check its value must pass for a comparison type to apply. */
public class ComparisonTypeDeterminantCheckerPair<T> {
    private final CTypeDeterminantXMLRoot determinant;
    private final CTDValueCheckerXMLTagName checker;

    public ComparisonTypeDeterminantCheckerPair(CTypeDeterminantXMLRoot determinant, CTDValueCheckerXMLTagName checker) {
        this.determinant = determinant;
        this.checker = checker;
    }

    /** Whether the file passes the check. */
    public boolean applies(java.io.File file) {
        return checker.check(determinant.valueOf(file));
    }
}
