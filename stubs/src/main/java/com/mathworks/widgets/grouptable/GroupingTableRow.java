// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

import java.util.LinkedHashMap;
import java.util.Map;

/** One row of a grouping table: a group heading or an item, at a nesting level. */
public class GroupingTableRow<T> implements com.jidesoft.grid.ExpandableRow {
    private final T fItem;
    private final Group<T> fGroup;
    private final int fLevel;
    private final GroupingTableRow<T> fParent;
    private boolean fExpanded;
    private final java.util.List<GroupingTableRow<?>> fChildren = new java.util.ArrayList<GroupingTableRow<?>>();
    private final Map<VerticalAttribute<T>, String> fLoadedAttributes = new LinkedHashMap<VerticalAttribute<T>, String>();

    private final GroupingTableConfiguration<T> fConfiguration;

    GroupingTableRow(GroupingTableConfiguration<T> configuration, T item, Group<T> group, int level,
                     GroupingTableRow<T> parent, boolean expanded) {
        fConfiguration = configuration;
        fItem = item;
        fGroup = group;
        fLevel = level;
        fParent = parent;
        fExpanded = expanded;
        if (parent != null) {
            parent.fChildren.add(this);
        }
    }

    public boolean hasChildren() {
        return !fChildren.isEmpty();
    }

    public int getChildrenCount() {
        return fChildren.size();
    }

    /** The rows shown below this one while it is expanded. */
    public java.util.List<GroupingTableRow<?>> getChildren() {
        return new java.util.ArrayList<GroupingTableRow<?>>(fChildren);
    }

    /** The value the row shows in the visible column (the group's name in a heading's first column). */
    public Object getValueAt(int column) {
        if (isGroupRow()) {
            return column == 0 ? fGroup.getName() : null;
        }
        return fConfiguration.getVisibleColumn(column).getValue(fItem);
    }

    public T getItem() {
        return fItem;
    }

    public Group<T> getGroup() {
        return fGroup;
    }

    public boolean isGroupRow() {
        return fItem == null;
    }

    public int getLevel() {
        return fLevel;
    }

    public GroupingTableRow<T> getParent() {
        return fParent;
    }

    public boolean isExpanded() {
        return fExpanded;
    }

    public void setExpanded(boolean expanded) {
        fExpanded = expanded;
    }

    /** The vertical attributes whose text has been read for this row, with their text. */
    public Map<VerticalAttribute<T>, String> getLoadedVerticalAttributes() {
        return fLoadedAttributes;
    }

    public int getLoadedVerticalAttributeCount() {
        return fLoadedAttributes.size();
    }

    /** Forgets the loaded attribute texts so they are read again. */
    public void reset() {
        fLoadedAttributes.clear();
    }

    @Override
    public String toString() {
        return isGroupRow() ? "[" + fGroup + "]" : String.valueOf(fItem);
    }
}
