// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

/**
 * A grid layout whose flags let each column take the width of its widest cell (0x10000, the last
 * column takes what is left) and each row the height of its tallest cell (0x20000, the rows stacked
 * from the top); without them every cell is as large as the largest, as in a plain grid.
 */
public class MGridLayout extends java.awt.GridLayout {
    private static final int FIT_COLUMNS = 0x10000;
    private static final int FIT_ROWS = 0x20000;
    private final int fFlags;

    public MGridLayout(int rows, int cols, int hgap, int vgap, int flags) {
        super(rows, cols, hgap, vgap);
        fFlags = flags;
    }
    public MGridLayout(int rows, int cols, int hgap, int vgap) {
        this(rows, cols, hgap, vgap, 0);
    }

    /** The float and the last argument tune alignment in the platform's layout; the flags are applied. */
    public MGridLayout(int rows, int cols, int hgap, int vgap, int flags, Float weight, Object constraints) {
        this(rows, cols, hgap, vgap, flags);
    }

    public MGridLayout(int rows, int cols, int hgap, int vgap, int flags, Integer weight, Object constraints) {
        this(rows, cols, hgap, vgap, flags, weight == null ? null : Float.valueOf(weight.floatValue()), constraints);
    }

    /** The widths of the columns (then the heights of the rows) that the cells' sizes ask for. */
    private int[][] cellSizes(Container parent, boolean preferred) {
        int n = parent.getComponentCount();
        int rows = getRows();
        int cols = getColumns();
        if (rows > 0) {
            cols = Math.max(1, (n + rows - 1) / rows);
        } else {
            rows = Math.max(1, (n + cols - 1) / cols);
        }
        int[] widths = new int[cols];
        int[] heights = new int[rows];
        for (int i = 0; i < n; i++) {
            Component c = parent.getComponent(i);
            Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
            widths[i % cols] = Math.max(widths[i % cols], d.width);
            heights[i / cols] = Math.max(heights[i / cols], d.height);
        }
        if ((fFlags & FIT_COLUMNS) == 0) {
            java.util.Arrays.fill(widths, java.util.Arrays.stream(widths).max().orElse(0));
        }
        if ((fFlags & FIT_ROWS) == 0) {
            java.util.Arrays.fill(heights, java.util.Arrays.stream(heights).max().orElse(0));
        }
        return new int[][] {widths, heights};
    }

    private static int sum(int[] values, int gap) {
        int sum = (values.length - 1) * gap;
        for (int v : values) {
            sum += v;
        }
        return sum;
    }

    private Dimension size(Container parent, boolean preferred) {
        if ((fFlags & (FIT_COLUMNS | FIT_ROWS)) == 0) {
            return preferred ? super.preferredLayoutSize(parent) : super.minimumLayoutSize(parent);
        }
        synchronized (parent.getTreeLock()) {
            int[][] sizes = cellSizes(parent, preferred);
            Insets insets = parent.getInsets();
            return new Dimension(insets.left + insets.right + sum(sizes[0], getHgap()),
                                 insets.top + insets.bottom + sum(sizes[1], getVgap()));
        }
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, false);
    }

    @Override
    public void layoutContainer(Container parent) {
        if ((fFlags & (FIT_COLUMNS | FIT_ROWS)) == 0) {
            super.layoutContainer(parent);
            return;
        }
        synchronized (parent.getTreeLock()) {
            int[][] sizes = cellSizes(parent, true);
            int[] widths = sizes[0];
            int[] heights = sizes[1];
            Insets insets = parent.getInsets();
            int width = parent.getWidth() - insets.left - insets.right - (widths.length - 1) * getHgap();
            if ((fFlags & FIT_COLUMNS) == 0) {
                java.util.Arrays.fill(widths, width / widths.length);
            } else {
                widths[widths.length - 1] = Math.max(0, width - sum(widths, 0) + widths[widths.length - 1]);
            }
            if ((fFlags & FIT_ROWS) == 0) {
                int height = parent.getHeight() - insets.top - insets.bottom - (heights.length - 1) * getVgap();
                java.util.Arrays.fill(heights, height / heights.length);
            }
            int y = insets.top;
            for (int row = 0; row < heights.length; row++) {
                int x = insets.left;
                for (int col = 0; col < widths.length; col++) {
                    int i = row * widths.length + col;
                    if (i < parent.getComponentCount()) {
                        parent.getComponent(i).setBounds(x, y, widths[col], heights[row]);
                    }
                    x += widths[col] + getHgap();
                }
                y += heights[row] + getVgap();
            }
        }
    }
}
