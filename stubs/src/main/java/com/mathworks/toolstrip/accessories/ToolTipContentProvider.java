// Stand-in for the platform's toolstrip (com.mathworks.toolstrip), written from its callers.
package com.mathworks.toolstrip.accessories;

/** Gives the content of a tool's rich tooltip. */
public interface ToolTipContentProvider {
    javax.swing.JComponent getToolTipContent();
}
