// Stand-in for the platform's debug classes (com.mathworks.matlab.api.debug), written from their callers.
package com.mathworks.matlab.api.debug;

/** How the margin draws the breakpoints of one line (their style) and what their tooltip says. */
public interface BreakpointUiInfoProvider<T> {
    BreakpointStyle getBreakpointStyle(java.util.Collection<T> breakpoints, boolean synchronized_);
    String generateToolTipText(java.util.Collection<T> breakpoints, boolean saved, boolean resolvable);
}
