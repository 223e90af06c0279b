/*
 * Immutable set of three flags, expanded, selected and being edited, used to pick an item's
 * appearance. getInstance makes a new object on each call, so states must be compared with equals,
 * not ==.
 */
package com.mathworks.mlwidgets.explorertree;

public class ExplorerTreeItemState {
    private final boolean fIsExpanded;
    private final boolean fIsSelected;
    private final boolean fIsBeingEdited;

    /**
     * All flags false; getDefaultLabel asks for the appearance in this state.
     */
    public static final ExplorerTreeItemState DEFAULT = getInstance(false, false, false);
    
    private ExplorerTreeItemState(final boolean isExpanded, final boolean isSelected, final boolean isBeingEdited) {
        fIsExpanded = isExpanded;
        fIsSelected = isSelected;
        fIsBeingEdited = isBeingEdited;
    }

    public static ExplorerTreeItemState getInstance(final boolean isExpanded,
                                                    final boolean isSelected,
                                                    final boolean isBeingEdited) {
        return new ExplorerTreeItemState(isExpanded, isSelected, isBeingEdited);
    }

    public boolean isExpanded() {
        return fIsExpanded;
    }

    public boolean isSelected() {
        return fIsSelected;
    }

    public boolean isBeingEdited() {
        return fIsBeingEdited;
    }

    @Override
    public boolean equals(final Object object) {
        final ExplorerTreeItemState that = (ExplorerTreeItemState) object;
        return this.isExpanded() == that.isExpanded() &&
            this.isBeingEdited() == that.isBeingEdited() &&
            this.isSelected() == that.isSelected();
    }

    @Override
    public int hashCode() {
        // Packs the flags into three bits, expanded highest: expanded and selected but not being
        // edited gives 4 | 2 | 0 = 6, so the eight states hash to 0 through 7 without collisions.
        int hashCode = (isExpanded() ? 1 : 0) << 2 |
            (isSelected() ? 1 : 0) << 1 |
            (isBeingEdited() ? 1 : 0);
        return hashCode;
    }
}
