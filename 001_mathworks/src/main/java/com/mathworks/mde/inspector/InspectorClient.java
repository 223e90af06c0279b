package com.mathworks.mde.inspector;

import com.mathworks.widgets.desk.DTClientBase;

import java.awt.BorderLayout;

import javax.swing.JMenuBar;

/**
 * <b>InspectorClient</b> is the desktop client that hosts the inspector.
 */

final class InspectorClient extends DTClientBase {

    public InspectorClient()
    {
        super();

        // The client gets an empty menu bar of its own, which is merged into the desktop menus
        // because setDontMergeMenu is false.
        setMenuBar(new JMenuBar());
        setDontMergeMenu(false);
        // Only one inspector client is allowed, which matches the single sInspectorClient kept in
        // Inspector.
        setMultipleInstances(false);
        setLayout(new BorderLayout());
        setDockable( true );

        setOnTopWhenUndocked(true);
    }


    /**
     * Sets the frames window title.
     **/
    public void setWindowTitle(String aTitle) {
        super.setTitle(aTitle);
    }
}
