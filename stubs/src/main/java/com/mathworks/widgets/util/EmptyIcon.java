// Stand-in for the platform's widget utilities (com.mathworks.widgets.util): an icon that paints nothing.
package com.mathworks.widgets.util;

public class EmptyIcon implements javax.swing.Icon {
    private final int fWidth, fHeight;
    public EmptyIcon() { this(16, 16); }
    public EmptyIcon(int width, int height) { fWidth = width; fHeight = height; }
    public void paintIcon(java.awt.Component c, java.awt.Graphics g, int x, int y) { }
    public int getIconWidth() { return fWidth; }
    public int getIconHeight() { return fHeight; }
}
