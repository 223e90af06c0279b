// Stand-in for the comparison framework's part grouping with children (com.mathworks.comparisons.opc), written from its callers.
package com.mathworks.comparisons.opc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/** A part grouping made of child groupings: a part is a handled child when a child grouping handles it. */
public abstract class ParentPartDiffSet implements PartDiffSet {
    private final Collection<PartDiffSet> children;

    protected ParentPartDiffSet(Collection<? extends PartDiffSet> children) {
        this.children = Collections.unmodifiableCollection(new ArrayList<PartDiffSet>(children));
    }

    public Collection<PartDiffSet> getChildren() {
        return children;
    }

    @Override
    public boolean isHandledChild(PartComparisonSource source) {
        for (PartDiffSet child : children) {
            if (child.isHandledChild(source)) {
                return true;
            }
        }
        return false;
    }
}
