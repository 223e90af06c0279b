// Stand-in for the XML comparison host's node comparison kind (com.mathworks.toolbox.rptgenxmlcomp.comparison.node), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

import java.util.ArrayList;
import java.util.List;

/** A kind of node comparison, with the node tags it covers. */
public abstract class BaseNodeComparisonType {
    private final List<?> tags;

    protected BaseNodeComparisonType(List<?> tags) {
        this.tags = new ArrayList<Object>(tags);
    }

    public abstract String getDescription();
}
