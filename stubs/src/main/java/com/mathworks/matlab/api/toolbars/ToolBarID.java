// Stand-in for the platform's toolbars classes (com.mathworks.matlab.api.toolbars), written from their callers.
package com.mathworks.matlab.api.toolbars;

public class ToolBarID {
    public boolean appendToPreviousRow() { return false; }
    public java.lang.String getDisplayName() { return null; }
    public java.lang.String getInternalName() { return null; }
}
