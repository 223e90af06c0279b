// Stand-in for the platform's plaf classes (com.mathworks.toolstrip.plaf), written from their callers.
package com.mathworks.toolstrip.plaf;

public class ToolstripTheme {
    public static com.mathworks.toolstrip.plaf.ToolstripTheme getInstance() { return null; }
    public java.awt.Font getPopupHeaderFont() { return null; }
    public java.awt.Color getPopupHeaderColor() { return null; }
    public java.awt.Color getPopupHeaderFromColor() { return null; }
    public java.awt.Color getPopupHeaderToColor() { return null; }
    public java.awt.Color getPopupHeaderBorderColor() { return null; }
    public java.awt.Color getPopupNonSelectedBackgroundColor() { return null; }
    public java.awt.Color getPopupItemHoverFocusColor() { return null; }
    public java.awt.Font getPopupDescriptionFont() { return null; }
    public java.awt.Color getPopupDescriptionColor() { return null; }
}
