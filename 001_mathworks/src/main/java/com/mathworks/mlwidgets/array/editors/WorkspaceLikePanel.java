package com.mathworks.mlwidgets.array.editors;

import com.mathworks.mlwidgets.array.AbstractTypedViewer;

import javax.swing.JComponent;

/**
 * The viewer that holds a workspace-like table (the fields of a structure or the properties of an
 * object) in a scroll pane.
 */
public class WorkspaceLikePanel extends AbstractTypedViewer {

    /**
     * Adds nothing to AbstractTypedViewer; only hands it the table.
     */
    public WorkspaceLikePanel(final JComponent table) {
        super(table);
    }
}
