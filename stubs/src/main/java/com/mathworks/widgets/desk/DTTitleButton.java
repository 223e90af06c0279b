// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

public class DTTitleButton extends javax.swing.JButton {

    public static final int MINIMIZE = 2;
    public static final int MAXIMIZE = 3;
    public static final int RESTORE = 4;
    public static final int CLOSE = 7;

    private final int fType;
    private boolean fActive = true;

    /** A title bar button of the type (MAXIMIZE, RESTORE, CLOSE...), drawn flat. */
    public DTTitleButton(int type) {
        fType = type;
        setText(type == CLOSE ? "x" : type == MAXIMIZE ? "\u25a1" : type == RESTORE ? "\u25a3" : "_");
        setMargin(new java.awt.Insets(0, 2, 0, 2));
        setFocusable(false);
        setBorderPainted(false);
        setContentAreaFilled(false);
    }

    public int getType() {
        return fType;
    }

    /** An active button (of the active window) is drawn in the strong colour. */
    public void setActive(boolean active) {
        fActive = active;
        setForeground(active ? java.awt.Color.darkGray : java.awt.Color.gray);
    }

    public boolean isActive() {
        return fActive;
    }
}
