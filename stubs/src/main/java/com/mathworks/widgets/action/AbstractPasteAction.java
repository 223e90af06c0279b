// Stand-in for the platform's standard actions (com.mathworks.widgets.action), written from their callers.
package com.mathworks.widgets.action;

import com.mathworks.mwswing.MJAbstractAction;

/** The standard "Paste" action: its label and shortcut; the subclass does the work. */
public abstract class AbstractPasteAction extends MJAbstractAction {

    protected AbstractPasteAction() {
        super("Paste");
        setComponentName("Paste");
        setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_V, com.mathworks.mwswing.MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
    }

    /** special: the "Paste Special" variant ("Paste Special...", no shortcut of its own). */
    protected AbstractPasteAction(boolean special) {
        this();
        if (special) {
            setName("Paste Special...");
            setComponentName("PasteSpecial");
        }
    }
}
