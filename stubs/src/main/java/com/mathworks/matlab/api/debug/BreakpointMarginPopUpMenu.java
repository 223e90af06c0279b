// Stand-in for the platform's debug classes (com.mathworks.matlab.api.debug), written from their callers.
package com.mathworks.matlab.api.debug;

public interface BreakpointMarginPopUpMenu<T> {
    /** The margin's right-click menu for a line, its breakpoints and how many may stand on it (null: none). */
    javax.swing.JPopupMenu buildPopupMenu(int lineNumber, java.util.Collection<T> breakpointsOnLine, int maxNumBreakpointsOnLine);
}
