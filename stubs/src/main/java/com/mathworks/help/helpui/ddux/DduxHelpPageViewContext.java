// Stand-in for the platform's com.mathworks.help.helpui.ddux class DduxHelpPageViewContext, written from its callers.
package com.mathworks.help.helpui.ddux;

public class DduxHelpPageViewContext {
    public static final com.mathworks.help.helpui.ddux.DduxHelpPageViewContext JS_HELP_BROWSER = null;
    public static final com.mathworks.help.helpui.ddux.DduxHelpPageViewContext OTHER_HELP_VIEWER = null;
    public java.lang.String getContext() { return null; }
    public static final com.mathworks.help.helpui.ddux.DduxHelpPageViewContext F1_HELP_POPUP = null;

    /** Help pages opened from the Function Browser. */
    public static final DduxHelpPageViewContext FUNCTION_BROWSER = new DduxHelpPageViewContext();

    /** Help pages opened from the plot gallery and plot picker. */
    public static final DduxHelpPageViewContext PLOT_PICKER = new DduxHelpPageViewContext();
}
