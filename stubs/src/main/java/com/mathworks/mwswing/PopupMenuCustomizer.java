// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

import javax.swing.JPopupMenu;

/** Fills or adjusts a popup menu just before it shows. */
public interface PopupMenuCustomizer {
    void customize(JPopupMenu menu);
}
