// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MJMenuItem extends javax.swing.JMenuItem {

    public MJMenuItem() {
    }

    /** An "&" before a letter or digit of the text marks that character as the item's mnemonic. */
    public MJMenuItem(String text) {
        super(text);
        int at = text == null ? -1 : text.indexOf('&');
        if (at >= 0 && at + 1 < text.length() && Character.isLetterOrDigit(text.charAt(at + 1))) {
            setText(text.substring(0, at) + text.substring(at + 1));
            setMnemonic(text.charAt(at + 1));
        }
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
