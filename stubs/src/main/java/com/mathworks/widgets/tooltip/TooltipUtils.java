// Stand-in for the platform's tooltip classes (com.mathworks.widgets.tooltip), written from its callers.
package com.mathworks.widgets.tooltip;

public class TooltipUtils {
    public static java.awt.Color getTooltipBackground() { return null; }
    public static java.awt.Color getTooltipFontColor() { return null; }

    public static java.awt.Font getTooltipHtmlFont() {
        java.awt.Font f = javax.swing.UIManager.getFont("ToolTip.font");
        return f != null ? f : new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 12);
    }
}
