/*
 * Declares what a MatlabBreakpoint margin offers beyond the base margin: toggling enablement and
 * editing conditions by line or by breakpoint, editing every breakpoint on one line, and enabling,
 * disabling or clearing breakpoints across a file or everywhere.
 */
package com.mathworks.mde.editor.breakpoints;

import com.mathworks.matlab.api.debug.BreakpointMargin;

public interface MatlabBreakpointMargin extends BreakpointMargin<MatlabBreakpoint> {
    public void toggleEnablement(int lineNumber);

    public void toggleEnablement(MatlabBreakpoint bp);

    public void setConditionalBreakpoint(int lineNumber);

    public void modifyBreakpointsExpression(MatlabBreakpoint bp);

    public void modifyCondition(int lineNumber);

    public void editAllBreakpointsOnLine(int lineNumber);

    public void enableAllInFile();

    public void disableAllInFile();

    public void clearAllInFile();

    public void clearAllBreakpoints();
}
