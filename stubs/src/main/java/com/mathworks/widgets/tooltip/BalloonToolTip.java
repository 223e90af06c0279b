// Stand-in for the platform's tooltip classes (com.mathworks.widgets.tooltip), written from its callers.
package com.mathworks.widgets.tooltip;

public class BalloonToolTip {
    public static com.mathworks.widgets.tooltip.BalloonToolTip EAST_WEST;
    public java.lang.Object getDialog() { return null; }
    public boolean isShowing() { return false; }
    public java.awt.Component getContent() { return null; }
    public BalloonToolTip() { }
    public BalloonToolTip(com.mathworks.mwswing.MJFrame a0, java.lang.Object a1, com.mathworks.widgets.tooltip.BalloonToolTip a2, java.awt.Dimension a3, java.awt.Rectangle a4, java.lang.Object a5, boolean a6) { }
}
