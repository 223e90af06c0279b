/*
 * Gives each item an appearance chosen by its state, falling back to one default appearance, and
 * refuses every deletion and label edit. Both constructors end in the two-argument one, which
 * copies the state map; getAppearance only reads that copy afterwards.
 */
package com.mathworks.mlwidgets.explorertree;

import java.util.HashMap;
import java.util.Map;

public class DefaultExplorerTreeItemManager implements ExplorerTreeItemManager {
    private final ExplorerTreeItemAppearance fDefaultAppearance;
    private final Map<ExplorerTreeItemState, ExplorerTreeItemAppearance> fStateAppearances;

    public DefaultExplorerTreeItemManager(final ExplorerTreeItemAppearance appearance) {
        this(appearance, new HashMap<ExplorerTreeItemState, ExplorerTreeItemAppearance>());
    }

    public DefaultExplorerTreeItemManager(final ExplorerTreeItemAppearance appearance,
            final Map<ExplorerTreeItemState, ExplorerTreeItemAppearance> appearanceMap) {
        fDefaultAppearance = appearance;
        // Copying means later changes to the caller's map don't alter lookups; a null map fails
        // here.
        fStateAppearances = new HashMap<ExplorerTreeItemState, ExplorerTreeItemAppearance>(appearanceMap);
    }

    public boolean canDelete(final ExplorerTreeItemContext context, final ExplorerTreeItem item) {
        return false;
    }

    public boolean delete(final ExplorerTreeItemContext context, final ExplorerTreeDeleteTransaction deleteTransaction) {
        // canDelete always returns false, so reaching this throws.
        throw new UnsupportedOperationException();
    }

    public boolean edit(final ExplorerTreeItemContext context, final ExplorerTreeItem item, final String newLabel) {
        throw new UnsupportedOperationException();
    }

    public ExplorerTreeItemAppearance getAppearance(final ExplorerTreeItemContext context, final ExplorerTreeItem item,
            final ExplorerTreeItemState state) {
        // A state with no entry falls through to the default; an empty map always yields the
        // constructor's appearance.
        final ExplorerTreeItemAppearance stateAppearance = fStateAppearances.get(state);
        if (stateAppearance != null) {
            return stateAppearance;
        }
        return fDefaultAppearance;
    }

    public boolean isEditable(final ExplorerTreeItemContext context, final ExplorerTreeItem item) {
        return false;
    }
    
}
