package com.mathworks.mlwidgets.prefs.binding;

import java.awt.event.KeyEvent;

/**
 * Provides common handling for tab presses in the key bindings pane.
 */
public interface TabActionHandler
{
    /**
     * Handles a tab key press.
     */
    void handleKeyEvent(KeyEvent e);
}
