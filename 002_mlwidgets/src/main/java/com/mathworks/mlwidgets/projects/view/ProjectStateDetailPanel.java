package com.mathworks.mlwidgets.projects.view;

import javax.swing.JComponent;

/**
 * Panels that show details of the current project.
 */
public interface ProjectStateDetailPanel {
    // Return the self panel 
    public JComponent getComponent(); 

    // Notifications sent to the actual panel
    public boolean applyChanges();
    public void reset();
}
