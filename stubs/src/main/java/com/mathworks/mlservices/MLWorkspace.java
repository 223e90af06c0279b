// Stand-in for the desktop services layer (com.mathworks.mlservices), written from its callers.
package com.mathworks.mlservices;

import javax.swing.event.ChangeListener;

/** The Workspace browser as the services layer sees it. */
public interface MLWorkspace {

    void invoke();

    String[] getSelectedNames();

    String[] getSelectedClasses();

    String[] getSelectedSizes();

    void setSelectedNames(String[] names);

    void addChronSelectionChangeListener(ChangeListener listener);

    void removeChronSelectionChangeListener(ChangeListener listener);
}
