// Stand-in for the platform's standard actions (com.mathworks.widgets.action), written from their callers.
package com.mathworks.widgets.action;

import com.mathworks.mwswing.MJAbstractAction;

/** The standard "Page Setup..." action: its label; the subclass does the work. */
public abstract class AbstractPageSetupAction extends MJAbstractAction {

    protected AbstractPageSetupAction() {
        super("Page Setup...");
        setComponentName("PageSetup");

    }
}
