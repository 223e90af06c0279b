// Stand-in for the platform's standard actions (com.mathworks.widgets.action), written from their callers.
package com.mathworks.widgets.action;

import com.mathworks.mwswing.MJAbstractAction;

/** The standard "Print..." action: its label and shortcut; the subclass does the work. */
public abstract class AbstractPrintAction extends MJAbstractAction {

    protected AbstractPrintAction() {
        super("Print...");
        setComponentName("Print");
        setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_P, com.mathworks.mwswing.MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
    }
}
