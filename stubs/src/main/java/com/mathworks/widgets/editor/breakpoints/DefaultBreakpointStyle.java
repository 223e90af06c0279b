// Stand-in for the platform's breakpoint widgets (com.mathworks.widgets.editor.breakpoints): the ways a breakpoint is drawn.
package com.mathworks.widgets.editor.breakpoints;

public class DefaultBreakpointStyle extends com.mathworks.matlab.api.debug.BreakpointStyle {
    public static final DefaultBreakpointStyle SINGLE = new DefaultBreakpointStyle();
    public static final DefaultBreakpointStyle OUT_OF_SYNC = new DefaultBreakpointStyle();
    public static final DefaultBreakpointStyle CONDITIONAL = new DefaultBreakpointStyle();
    public static final DefaultBreakpointStyle MULTIPLE = new DefaultBreakpointStyle();
}
