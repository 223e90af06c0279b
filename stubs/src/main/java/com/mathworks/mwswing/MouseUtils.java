// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

public final class MouseUtils {
    private MouseUtils() {
    }

    /** A click of the left button that is the second (or a later even) one of a multi-click. */
    public static boolean isDoubleClickEvent(MouseEvent e) {
        return e.getID() == MouseEvent.MOUSE_CLICKED && SwingUtilities.isLeftMouseButton(e) && e.getClickCount() >= 2
                && e.getClickCount() % 2 == 0;
    }
}
