// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJMenuItem extends javax.swing.JMenuItem {

    public MJMenuItem() {
    }

    public MJMenuItem(String text) {
        super(text);
    }

    public MJMenuItem(javax.swing.Action action) {
        super(action);
    }

    public MJMenuItem(String text, javax.swing.Icon icon) {
        super(text, icon);
    }

    /** A menu item whose text is shown as given: with htmlEnabled false, "<html>" text is not read as HTML. */
    public MJMenuItem(String text, boolean htmlEnabled) {
        super(text);
        if (!htmlEnabled) {
            putClientProperty("html.disable", Boolean.TRUE);
        }
    }
}
