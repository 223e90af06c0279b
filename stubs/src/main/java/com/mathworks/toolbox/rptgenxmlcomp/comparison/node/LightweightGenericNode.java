// Stand-in for the XML comparison host's node with an id (com.mathworks.toolbox.rptgenxmlcomp.comparison.node), written from its callers.
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node;

/** A compared node known by an id. */
public class LightweightGenericNode<T> {
    private final T id;

    public LightweightGenericNode(T id) {
        this.id = id;
    }

    public T getId() { return id; }
}
