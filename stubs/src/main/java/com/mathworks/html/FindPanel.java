// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.awt.Component;
import java.awt.event.ActionListener;

/** A find bar. */
public interface FindPanel {
    Component getComponent();

    void requestFocusInTextField();

    void setCloseListener(ActionListener listener);
}
