// Stand-in for the platform's debug classes (com.mathworks.matlab.api.debug), written from their callers.
package com.mathworks.matlab.api.debug;

public class ContextMenuListener {
    /** A click on the breakpoint margin at zero-based line lineNumber (the margin's owner says what it does). */
    public void respondToClick(int lineNumber) { }
}
