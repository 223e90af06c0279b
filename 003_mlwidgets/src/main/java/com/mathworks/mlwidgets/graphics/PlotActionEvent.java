package com.mathworks.mlwidgets.graphics;

import java.awt.AWTEvent;

/**
 * This class encapsulates the various events for a plot action.
 * <p>
 * NOTE: this class is not intended for public use and may change in a future release.
 *
 */
class PlotActionEvent
    extends AWTEvent {

    /**
     * These codes are mutable static fields, not constants, and are passed as the AWTEvent id.
     */
    public static int SELECTION_FAILED = 1;
    public static int SELECTION_SUCEEDED = 2;
    public static int PLOTACTION_INVOKED = 3;
    public static int NOSELECTION = 4;

    private String[] fSelectedVars = null;

    PlotActionEvent(Object source, int id, String[] vars) {
        super(source, id);
        fSelectedVars = vars;
    }

    String[] getSelectedVars() {
        return fSelectedVars;
    }
}
