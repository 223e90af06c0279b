// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

import java.awt.Point;

import javax.swing.table.TableCellRenderer;

/** A cell renderer whose content covers only part of the cell (the icon and text, not the space after). */
public interface NonRectangularCellRenderer extends TableCellRenderer {
    /** Whether the point, in table coordinates within the cell's row, lies on the painted content. */
    boolean allowRightClickSelection(Point point);
}
