// Stand-in for the platform's standard actions (com.mathworks.widgets.action), written from their callers.
package com.mathworks.widgets.action;

import com.mathworks.mwswing.MJAbstractAction;

/** The standard "Print Selection..." action: its label; the subclass does the work. */
public abstract class AbstractPrintSelectionAction extends MJAbstractAction {

    protected AbstractPrintSelectionAction() {
        super("Print Selection...");
        setComponentName("PrintSelection");

    }
}
