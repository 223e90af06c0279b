/*
 * Gives a component to act as parent for help popups.
 */
package com.mathworks.mlwidgets.actionbrowser;

import javax.swing.JComponent;

public interface HelpPopupLauncher {
    JComponent getParentComponent();
}
