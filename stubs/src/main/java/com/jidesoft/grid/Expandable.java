// Stand-in for the commercial grid component's row model (com.jidesoft.grid), written from its callers.
package com.jidesoft.grid;

/** A row that may have child rows, below its parent row. */
public interface Expandable {
    ExpandableRow getParent();

    boolean isExpanded();
}
