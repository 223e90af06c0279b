// Stand-in for the platform's mwswing classes (com.mathworks.mwswing), written from their callers.
package com.mathworks.mwswing;

public class ToolTipProvider {
    public java.lang.String getToolTipText() { return null; }
    public java.lang.String getToolTipText(java.awt.event.MouseEvent event) { return null; }
}
