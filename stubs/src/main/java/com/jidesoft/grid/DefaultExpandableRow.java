// Stand-in for the commercial grid components (com.jidesoft.grid), a plain stand-in written from its callers.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

/** A row of a tree table that may have child rows. */
public abstract class DefaultExpandableRow implements ExpandableRow {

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

    /** The child rows (DefaultExpandableRow each). */
    public List<?> getChildren() {
        return fChildren;
    }

    List<DefaultExpandableRow> children() {
        return fChildren;
    }

    public int getChildrenCount() {
        return fChildren.size();
    }

    public void setParent(DefaultExpandableRow parent) {
        fParent = parent;
    }

    public void removeAllChildren() {
        for (DefaultExpandableRow c : fChildren) c.fParent = null;
        fChildren.clear();
    }

    public void removeChild(DefaultExpandableRow child) {
        if (fChildren.remove(child)) child.fParent = null;
    }

    /** The depth below the top rows (0 for a top row). */
    public int getLevel() {
        int level = 0;
        for (DefaultExpandableRow p = fParent; p != null; p = p.fParent) level++;
        return level;
    }

    private boolean fExpandable = true;

    /** A row that is not expandable keeps its children hidden. */
    public void setExpandable(boolean expandable) {
        fExpandable = expandable;
    }

    public boolean isExpandable() {
        return fExpandable;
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
