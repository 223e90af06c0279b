// Stand-in for the commercial grid component's row model (com.jidesoft.grid), written from its callers.
package com.jidesoft.grid;

/** A tree-table row that can be expanded. */
public interface ExpandableRow extends Row, Expandable {
    /** The child rows shown below this row while it is expanded. */
    @SuppressWarnings("rawtypes")
    java.util.List getChildren();
}
