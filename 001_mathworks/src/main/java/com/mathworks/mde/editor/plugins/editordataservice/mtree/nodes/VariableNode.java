/*
 * Wraps an MTree node as an identifier that also records five variable flags, read once from the
 * node and from VariableUtils when the object is built. Equality and hashing combine these flags
 * with the state the superclass compares.
 */
package com.mathworks.mde.editor.plugins.editordataservice.mtree.nodes;

import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.VariableUtils;

import java.util.Objects;

public class VariableNode extends IdentifierNode {

    public final boolean isUsedCrossFunctions;
    public final boolean isPersistent;
    public final boolean isGlobal;
    public final boolean isAssignment;
    public final boolean isNonlocal;

    /**
     * The flags are copied into final primitive fields, so the wrapper keeps the values the node
     * had at construction.
     */
    public VariableNode(final MTree.Node node) {
        super(node);
        this.isUsedCrossFunctions = node.isUsedCrossFunctions();
        this.isPersistent = node.isPersistent();
        this.isGlobal = node.isGlobal();
        this.isAssignment = VariableUtils.isAssignment(node);
        this.isNonlocal = VariableUtils.isNonlocal(node);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Exact class comparison means a plain IdentifierNode or any subclass instance never
        // equals a VariableNode through this method.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // Inherited state is compared by the superclass first, and the five flags below only
        // decide the result when that passes.
        if (!super.equals(o)) {
            return false;
        }

        VariableNode that = (VariableNode) o;
        return isUsedCrossFunctions == that.isUsedCrossFunctions &&
            isPersistent == that.isPersistent &&
            isGlobal == that.isGlobal &&
            isAssignment == that.isAssignment &&
            isNonlocal == that.isNonlocal;
    }

    @Override
    public int hashCode() {
        // Mixes the superclass hash with the same five flags that equals compares, so equal nodes
        // hash alike.
        return Objects.hash(super.hashCode(), isUsedCrossFunctions, isPersistent, isGlobal, isAssignment, isNonlocal);
    }
}
