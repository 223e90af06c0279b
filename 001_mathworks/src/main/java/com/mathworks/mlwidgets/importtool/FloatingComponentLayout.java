package com.mathworks.mlwidgets.importtool;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.awt.Point;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Lays out a panel's main component (the worksheet's scroll pane) over the whole panel, and the
 * components added with the FLOATING constraint (the variable name tabs) over it, each at the
 * point set for it at its preferred size, kept within the insets (row header, scroll bar).
 */
class FloatingComponentLayout implements LayoutManager2 {

    /**
     * The constraint that makes an added component floating. Any other constraint lays the
     * component over the whole panel.
     */
    static final String FLOATING = "Floating";

    private final Map<Component, Point> fFloatingLocations = new HashMap<Component, Point>();
    private Insets fInsets = new Insets(0, 0, 0, 0);

    void setInsets(Insets insets) {
        fInsets = insets;
    }

    /**
     * Places the floating component with its top left corner at the point (panel coordinates).
     */
    void setFloatingComponentAt(Component component, Point location) {
        // Copies the point, so later changes to the caller's Point do not move the component
        // outside a layout.
        fFloatingLocations.put(component, new Point(location));
        // Lays out at once only if the component is already added. Otherwise the point waits for
        // the next layout.
        if (component.getParent() != null) {
            layoutContainer(component.getParent());
        }
    }

    /**
     * Makes the panel's children transparent so that the floating tabs show the table under them.
     */
    void clearChildrenOpacity(Container panel) {
        for (Component child : panel.getComponents()) {
            if (fFloatingLocations.containsKey(child) && child instanceof JComponent) {
                ((JComponent) child).setOpaque(false);
            }
        }
    }

    public void addLayoutComponent(Component comp, Object constraints) {
        if (FLOATING.equals(constraints)) {
            fFloatingLocations.put(comp, new Point(0, 0));
        }
    }

    public void addLayoutComponent(String name, Component comp) {
        // The name counts as the constraint, so adding a component under the name FLOATING also
        // makes it floating.
        addLayoutComponent(comp, name);
    }

    public void removeLayoutComponent(Component comp) {
        fFloatingLocations.remove(comp);
    }

    public void layoutContainer(Container parent) {
        Insets border = parent.getInsets();
        int width = parent.getWidth() - border.left - border.right;
        int height = parent.getHeight() - border.top - border.bottom;
        for (Component child : parent.getComponents()) {
            Point location = fFloatingLocations.get(child);
            if (location == null) {
                child.setBounds(border.left, border.top, width, height);
            } else {
                Dimension size = child.getPreferredSize();
                Dimension max = child.getMaximumSize();
                // Never wider than the component's maximum size.
                int w = Math.min(size.width, max.width);
                int minX = border.left + fInsets.left;
                int maxX = border.left + width - fInsets.right - w;
                // Clamps x into [minX, maxX]. For example, with a 300 wide panel and no border,
                // insets left 40 and right 15, and a tab 100 wide, x ends up in [40, 185]. If the
                // tab is wider than the room, maxX < minX and minX wins, so the tab's left edge
                // stays in view.
                int x = Math.max(minX, Math.min(location.x, maxX));
                // Only x is clamped. The y of the point is used as given.
                child.setBounds(x, location.y, w, size.height);
            }
        }
        // floating components paint over the main component
        for (Component child : parent.getComponents()) {
            if (fFloatingLocations.containsKey(child)) {
                parent.setComponentZOrder(child, 0);
            }
        }
    }

    /**
     * The size comes from the main components only, since floating ones lie over them: the largest
     * width and height among them, plus the panel's border insets.
     */
    private Dimension mainSize(Container parent, boolean preferred) {
        Dimension size = new Dimension(0, 0);
        for (Component child : parent.getComponents()) {
            if (!fFloatingLocations.containsKey(child)) {
                Dimension d = preferred ? child.getPreferredSize() : child.getMinimumSize();
                size.width = Math.max(size.width, d.width);
                size.height = Math.max(size.height, d.height);
            }
        }
        Insets border = parent.getInsets();
        size.width += border.left + border.right;
        size.height += border.top + border.bottom;
        return size;
    }

    public Dimension preferredLayoutSize(Container parent) {
        return mainSize(parent, true);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return mainSize(parent, false);
    }

    public Dimension maximumLayoutSize(Container target) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    /**
     * Nothing is cached, so there is nothing to invalidate.
     */
    public void invalidateLayout(Container target) {
    }
}
