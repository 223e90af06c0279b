// Stand-in for the platform's standard actions (com.mathworks.widgets.action), written from their callers.
package com.mathworks.widgets.action;

import com.mathworks.mwswing.MJAbstractAction;

/** The standard "Open" action: its label and shortcut; the subclass does the work. */
public abstract class AbstractOpenAction extends MJAbstractAction {

    protected AbstractOpenAction() {
        super("Open");
        setComponentName("Open");
        setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O, com.mathworks.mwswing.MJAbstractAction.MENU_SHORTCUT_KEY_MASK));
    }
}
