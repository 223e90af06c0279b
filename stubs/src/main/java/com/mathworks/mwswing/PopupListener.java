// Stand-in for the platform's PopupListener (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** A mouse listener that shows a popup menu on the platform's popup trigger (press or release). */
public abstract class PopupListener extends MouseAdapter {
    public abstract void showPopup(MouseEvent e);

    @Override
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }
}
