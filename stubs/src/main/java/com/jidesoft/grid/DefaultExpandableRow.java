// Stand-in for the commercial grid components (com.jidesoft.grid), a plain stand-in written from its callers.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

/** A row of a tree table that may have child rows. */
public abstract class DefaultExpandableRow {

    private final List<DefaultExpandableRow> fChildren = new ArrayList<DefaultExpandableRow>();
    private DefaultExpandableRow fParent;
    private boolean fExpanded;

    public abstract Object getValueAt(int column);

    public Class<?> getCellClassAt(int column) {
        return Object.class;
    }

    public boolean isCellEditable(int column) {
        return false;
    }

    public void setValueAt(Object value, int column) {
    }

    public DefaultExpandableRow addChild(DefaultExpandableRow child) {
        child.fParent = this;
        fChildren.add(child);
        return child;
    }

    public List<DefaultExpandableRow> getChildren() {
        return fChildren;
    }

    public boolean hasChildren() {
        return !fChildren.isEmpty();
    }

    public DefaultExpandableRow getParent() {
        return fParent;
    }

    public boolean isExpanded() {
        return fExpanded;
    }

    public void setExpanded(boolean expanded) {
        fExpanded = expanded;
    }
}
