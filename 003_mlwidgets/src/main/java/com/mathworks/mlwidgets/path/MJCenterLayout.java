/*
 * Lays out each child at its preferred size, clamped to the area left inside the container's
 * insets and the four margins, and centered in that area. All children get the same centered spot,
 * so several children overlap. Preferred and minimum sizes are the largest child width and height
 * plus margins and insets. Children are read from the container on every call, so the add and
 * remove callbacks keep nothing.
 */
package com.mathworks.mlwidgets.path;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/** Centers each child at its preferred size inside the container, within the given margins. */
class MJCenterLayout implements LayoutManager
{
    /**
     * Margins in pixels, applied inside the container's insets.
     */
    private final int fTop, fLeft, fBottom, fRight;

    public MJCenterLayout(int top, int left, int bottom, int right)
    {
        fTop = top;
        fLeft = left;
        fBottom = bottom;
        fRight = right;
    }

    public void addLayoutComponent(String name, Component comp) { }

    public void removeLayoutComponent(Component comp) { }

    public Dimension preferredLayoutSize(Container parent)
    {
        return size(parent, false);
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        return size(parent, true);
    }

    private Dimension size(Container parent, boolean minimum)
    {
        // Example: children of 40x10 and 20x30 give 40 by 30 before margins and insets; an empty
        // container gives just margins plus insets.
        int w = 0, h = 0;
        for (Component c : parent.getComponents()) {
            Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
            w = Math.max(w, d.width);
            h = Math.max(h, d.height);
        }
        Insets in = parent.getInsets();
        return new Dimension(w + fLeft + fRight + in.left + in.right, h + fTop + fBottom + in.top + in.bottom);
    }

    public void layoutContainer(Container parent)
    {
        Insets in = parent.getInsets();
        int x0 = in.left + fLeft, y0 = in.top + fTop;
        int aw = parent.getWidth() - x0 - in.right - fRight;
        int ah = parent.getHeight() - y0 - in.bottom - fBottom;
        for (Component c : parent.getComponents()) {
            Dimension d = c.getPreferredSize();
            // Example: in a 100-wide area a 40-wide child starts at x0 + 30, and a 150-wide child
            // is clamped to 100 and starts at x0.
            int w = Math.min(d.width, aw), h = Math.min(d.height, ah);
            c.setBounds(x0 + (aw - w) / 2, y0 + (ah - h) / 2, w, h);
        }
    }
}
