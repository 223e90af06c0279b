// Stand-in for the platform's standard actions (com.mathworks.widgets.action), written from their callers.
package com.mathworks.widgets.action;

import com.mathworks.mwswing.MJAbstractAction;

/** The standard "Save" action: its label and shortcut; the subclass does the work. */
public abstract class AbstractSaveAction extends MJAbstractAction {

    protected AbstractSaveAction() {
        super("Save");
        setComponentName("Save");
        setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, com.mathworks.mwswing.MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
    }
}
