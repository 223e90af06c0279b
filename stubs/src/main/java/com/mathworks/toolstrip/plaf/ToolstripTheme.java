// Stand-in for the platform's plaf classes (com.mathworks.toolstrip.plaf), written from their callers.
package com.mathworks.toolstrip.plaf;

/**
 * A single shared theme whose fonts and colours are read from UIManager keys, with fixed fallback
 * values used whenever the look and feel leaves a key unset.
 */
public class ToolstripTheme {
    private static final ToolstripTheme INSTANCE = new ToolstripTheme();
    public static com.mathworks.toolstrip.plaf.ToolstripTheme getInstance() { return INSTANCE; }
    /** The popups' fonts: the look and feel's label font, bold for headers. */
    public java.awt.Font getPopupHeaderFont() { return getPopupDescriptionFont().deriveFont(java.awt.Font.BOLD); }
    /** The popups' colours: plain greys for headers, the look and feel's menu colours for items. */
    public java.awt.Color getPopupHeaderColor() { return new java.awt.Color(0xE8E8E8); }
    public java.awt.Color getPopupHeaderFromColor() { return new java.awt.Color(0xF4F4F4); }
    public java.awt.Color getPopupHeaderToColor() { return new java.awt.Color(0xDCDCDC); }
    public java.awt.Color getPopupHeaderBorderColor() { return java.awt.Color.GRAY; }
    public java.awt.Color getPopupNonSelectedBackgroundColor() { return uiColor("PopupMenu.background", java.awt.Color.WHITE); }
    public java.awt.Color getPopupItemHoverFocusColor() { return uiColor("MenuItem.selectionBackground", new java.awt.Color(0xB8CFE5)); }
    public java.awt.Font getPopupDescriptionFont() {
        java.awt.Font f = javax.swing.UIManager.getFont("Label.font");
        return f != null ? f : new java.awt.Font(java.awt.Font.DIALOG, java.awt.Font.PLAIN, 12);
    }
    public java.awt.Color getPopupDescriptionColor() { return java.awt.Color.DARK_GRAY; }

    private static java.awt.Color uiColor(String key, java.awt.Color fallback) {
        java.awt.Color c = javax.swing.UIManager.getColor(key);
        return c != null ? c : fallback;
    }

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
