// Stand-in for the platform's Current Folder extension API (com.mathworks.matlab.api.explorer), written from its callers.
package com.mathworks.matlab.api.explorer;

import javax.swing.JComponent;

/** Makes the menu component (e.g. a submenu) that stands for an action on the context menu. */
public interface ActionComponentProvider {
    JComponent getComponent(ActionInput input);
}
