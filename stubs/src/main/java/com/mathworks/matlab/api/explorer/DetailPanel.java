// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

import javax.swing.JComponent;

/** The panel that the detail view shows for a selected file. */
public interface DetailPanel<T extends ExtraInfo> {
    JComponent getComponent();

    Status getLoadStatus();

    boolean isScrollBarNeeded();
}
