package com.mathworks.mlwidgets.inspector;

import javax.swing.JComponent;

/**
 * A row of the property tree table: the root (the inspected objects), a property, or a group of
 * properties. Children are loaded on the engine thread when the row is first expanded.
 */
public interface IPropertyTreeTableNode {

    String getName();

    boolean isLeaf();

    IPropertyTreeTableNode[] getChildren();

    /**
     * Tells whether the children have been loaded yet.
     */
    boolean hasQueriedChildren();

    /**
     * Must run on the engine thread, whereas the renderer and editor getters serve the table.
     */
    void loadChildrenMatlabThread();

    void refreshChildren_MatlabThread();

    PropertyTarget getTarget();

    PropertyCell getPropertyCell();

    JComponent getRendererComponent();

    JComponent getEditorComponent();
}
