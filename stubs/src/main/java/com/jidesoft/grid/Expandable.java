// Stand-in for the commercial grid components (com.jidesoft.grid), a plain stand-in written from its callers.
package com.jidesoft.grid;

/** A row that may have child rows, below its parent row. */
public interface Expandable {
    ExpandableRow getParent();

    boolean isExpanded();

    void setExpanded(boolean expanded);

    boolean hasChildren();

    int getChildrenCount();

    java.util.List<?> getChildren();
}
