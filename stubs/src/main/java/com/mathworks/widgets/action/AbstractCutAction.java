// Stand-in for the platform's standard actions (com.mathworks.widgets.action), written from their callers.
package com.mathworks.widgets.action;

import com.mathworks.mwswing.MJAbstractAction;

/** The standard "Cut" action: its label and shortcut; the subclass does the work. */
public abstract class AbstractCutAction extends MJAbstractAction {

    protected AbstractCutAction() {
        super("Cut");
        setComponentName("Cut");
        setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_X, com.mathworks.mwswing.MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
    }
}
