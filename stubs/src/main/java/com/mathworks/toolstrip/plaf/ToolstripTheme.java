// Stand-in for the platform's plaf classes (com.mathworks.toolstrip.plaf), written from their callers.
package com.mathworks.toolstrip.plaf;

public class ToolstripTheme {
    private static final ToolstripTheme INSTANCE = new ToolstripTheme();
    public static com.mathworks.toolstrip.plaf.ToolstripTheme getInstance() { return INSTANCE; }
    /** The popups' fonts: the look and feel's label font, bold for headers. */
    public java.awt.Font getPopupHeaderFont() { return getPopupDescriptionFont().deriveFont(java.awt.Font.BOLD); }
    public java.awt.Color getPopupHeaderColor() { return null; }
    public java.awt.Color getPopupHeaderFromColor() { return null; }
    public java.awt.Color getPopupHeaderToColor() { return null; }
    public java.awt.Color getPopupHeaderBorderColor() { return null; }
    public java.awt.Color getPopupNonSelectedBackgroundColor() { return null; }
    public java.awt.Color getPopupItemHoverFocusColor() { return null; }
    public java.awt.Font getPopupDescriptionFont() {
        java.awt.Font f = javax.swing.UIManager.getFont("Label.font");
        return f != null ? f : new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 12);
    }
    public java.awt.Color getPopupDescriptionColor() { return null; }

    public java.awt.Font getTSTextFieldFont() {
        java.awt.Font f = javax.swing.UIManager.getFont("TextField.font");
        return f != null ? f : new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 12);
    }

    public java.awt.Color getButtonTextColor() {
        java.awt.Color c = javax.swing.UIManager.getColor("Button.foreground");
        return c != null ? c : java.awt.Color.BLACK;
    }

    public java.awt.Color getButtonDisabledTextColor() {
        java.awt.Color c = javax.swing.UIManager.getColor("Button.disabledText");
        return c != null ? c : java.awt.Color.GRAY;
    }
}
