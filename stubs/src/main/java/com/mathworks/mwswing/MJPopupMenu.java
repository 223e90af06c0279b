// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJPopupMenu extends javax.swing.JPopupMenu {

    public MJPopupMenu() {
    }

    public MJPopupMenu(String label) {
        super(label);
    }

    private boolean fCleanupUponClose;

    /** When true, the menu's items are removed once it closes (a menu built afresh for each showing). */
    public void setCleanupUponClose(boolean cleanup) {
        if (cleanup && !fCleanupUponClose) {
            addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
                public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent e) {
                }

                public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent e) {
                    if (fCleanupUponClose) {
                        javax.swing.SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                removeAll();
                            }
                        });
                    }
                }

                public void popupMenuCanceled(javax.swing.event.PopupMenuEvent e) {
                }
            });
        }
        fCleanupUponClose = cleanup;
    }


    /** Removes the menu's items and their listeners, before it is filled again or dropped. */
    public void dispose() {
        removeAll();
    }
}
