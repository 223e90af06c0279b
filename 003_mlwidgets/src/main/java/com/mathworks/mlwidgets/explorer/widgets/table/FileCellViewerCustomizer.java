/*
 * Decides whether a pop-up cell viewer is shown for a file-table cell, where it is placed and what
 * it paints. A row can have vertical attributes: extra text lines under its first line. When the
 * mouse is over one of them, the viewer shows that attribute instead of the cell value. Cell
 * geometry comes from the table's indent, row level, icon column width and line height. The mouse
 * is read live from the screen, so the results depend on where the pointer is at the moment of the
 * call.
 */
package com.mathworks.mlwidgets.explorer.widgets.table;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mwswing.CellViewer;
import com.mathworks.mwswing.DefaultTableCellViewerCustomizer;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.TableCell;
import com.mathworks.widgets.grouptable.GroupingTable;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableRow;
import com.mathworks.widgets.grouptable.IconAndText;
import com.mathworks.widgets.grouptable.VerticalAttribute;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

public final class FileCellViewerCustomizer extends DefaultTableCellViewerCustomizer {
    private final GroupingTable<FileSystemEntry> fTable;
    private final GroupingTableColumn<FileSystemEntry> fIconColumn;

    public FileCellViewerCustomizer(GroupingTable<FileSystemEntry> table) {
        super(table);
        this.fTable = table;
        // The icon column's configured width is used to shift past the icon when measuring where
        // the name text begins.
        this.fIconColumn = this.fTable.getConfiguration().getColumnByKey("icon");
    }

    /**
     * Pixels from the cell's left edge to the name text, for example indent 10, level 2 and an
     * icon width of 16 give 10*2+16 = 36.
     */
    private int getNameOffset(int row) {
        return this.fTable.getIndent()*this.fTable.getRowAt(row).getLevel() +
                this.fTable.getConfiguration().getColumnSize(this.fIconColumn).getSize();
    }

    @Override
    public boolean shouldShowCellViewer(TableCell cell) {
        Rectangle visibleRect = this.fTable.getVisibleRect();
        Rectangle cellRect = this.fTable.getCellRect(cell.getRow(), cell.getColumn(), false);
        Component painter = this.getCellPainter(cell);
        Dimension paintSize = painter.getPreferredSize();
        // An attribute painter exists only when the mouse is over an attribute line, which can
        // span the whole table width, so the test uses the full row from x = 0.
        boolean attribute = painter instanceof Painter && ((Painter)painter).isAttribute();
        if(attribute) {
            cellRect.width = this.fTable.getWidth();
            cellRect.x = 0;
        }

        // The name column and attribute lines both start after the indentation and icon, so that
        // part is removed before testing whether the text fits.
        if(cell.getColumn() == 0 || attribute) {
            int offset = this.getNameOffset(cell.getRow());
            cellRect.x += offset;
            cellRect.width -= offset;
        }

        return CellViewer.shouldShow(visibleRect, cellRect, paintSize, 2);
    }

    /**
     * Returning false lets a viewer for a multi-line row grow taller than a single cell.
     */
    public boolean constrainViewerToCellHeight() {
        return false;
    }

    @Override
    public Dimension getCellViewerOffset(TableCell cell) {
        // The default offset puts the viewer 2 pixels down and does not shift it sideways.
        Dimension result = new Dimension(0, 2);
        if(cell.getColumn() == 0) {
            // In the name column the viewer starts one pixel before the name text, for example at
            // 35 for a name offset of 36.
            result.setSize(this.getNameOffset(cell.getRow()) - 1, result.getHeight());
        }

        if(this.fTable.getConfiguration().getVisibleVerticalAttributeCount() > 0) {
            int attributeIndex = this.getAttributeIndexForCurrentMouseLocation(cell);
            if(attributeIndex > -1) {
                Rectangle rect = this.fTable.getCellRect(cell.getRow(), cell.getColumn(), true);
                int iconSize = this.fTable.getConfiguration().getColumnSize(this.fIconColumn).getSize();
                int indentation = this.fTable.getIndent()*this.fTable.getRowAt(cell.getRow()).getLevel();
                // The horizontal offset cancels the cell's x and lines up with the name text. The
                // vertical offset skips the first line plus earlier attributes at lineHeight+1
                // each, for example index 1 with lineHeight 16 gives 2*17 = 34.
                result.setSize(-rect.getX() + indentation + iconSize - 1.0D, (attributeIndex + 1)*(this.fTable.getLineHeight() + 1));
            }
        }

        return result;
    }

    @Override
    public Component getCellPainter(TableCell cell) {
        // Column 0 is painted from view column 1 of the same row instead.
        if(cell.getColumn() == 0) {
            cell = new TableCell(cell.getRow(), 1);
        }

        // The renderer and model value are looked up by model index, because the user may have
        // reordered the view columns.
        int modelColumn = this.fTable.getColumnModel().getColumn(cell.getColumn()).getModelIndex();
        GroupingTableColumn<FileSystemEntry> column = this.fTable.getConfiguration().getVisibleColumn(modelColumn);
        TableCellRenderer renderer = column.getCellRenderer(false, false);
        boolean selected = this.fTable.isCellSelected(cell.getRow(), cell.getColumn());
        Component rendererComponent = renderer.getTableCellRendererComponent(this.fTable, this.fTable.getModel().getValueAt(cell.getRow(), modelColumn), selected, false, cell.getRow(), cell.getColumn());
        if(this.fTable.getConfiguration().getVisibleVerticalAttributeCount() > 0) {
            int attributeIndex = this.getAttributeIndexForCurrentMouseLocation(cell);
            if(attributeIndex > -1) {
                GroupingTableRow<FileSystemEntry> row = this.fTable.getRowAt(cell.getRow());
                // The keys and values of the loaded-attribute map are copied into two lists and
                // read at the same attributeIndex, pairing each attribute with its text.
                List<VerticalAttribute<FileSystemEntry>> attributes = new ArrayList<VerticalAttribute<FileSystemEntry>>(row.getLoadedVerticalAttributes().keySet());
                List<String> values = new ArrayList<String>(row.getLoadedVerticalAttributes().values());
                return new Painter(values.get(attributeIndex), selected, rendererComponent, attributes.get(attributeIndex));
            }
        }

        // The value for the non-attribute painter is read through the table by view column, unlike
        // the renderer value above, which is read from the model.
        Object value = this.fTable.getValueAt(cell.getRow(), cell.getColumn());
        return getPainter(selected, rendererComponent, value);
    }

    /**
     * Returns a label copying the renderer's colours. For an IconAndText value it shows both icon
     * and text with horizontal alignment 10, which is SwingConstants.LEADING. Any other value is
     * shown as its toString text, and a null value gives an empty label.
     */
    public static Component getPainter(boolean selected, Component rendererComponent, Object value) {
        if(value instanceof IconAndText && IconAndText.class.isAssignableFrom(value.getClass())) {
            IconAndText iconAndText = (IconAndText)value;
            MJLabel label = new MJLabel(iconAndText.getText(), iconAndText.getIcon(), 10);
            label.setBackground(rendererComponent.getBackground());
            label.setForeground(rendererComponent.getForeground());
            return label;
        } else {
            return new Painter(value == null?"":value.toString(), selected, rendererComponent);
        }
    }

    // Vertical attributes occupy the lines below the first line of a row; returns -1 when the mouse is not over one.
    private int getAttributeIndexForCurrentMouseLocation(TableCell cell) {
        Point p = new Point(MouseInfo.getPointerInfo().getLocation());
        SwingUtilities.convertPointFromScreen(p, this.fTable);
        Rectangle cellRect = this.fTable.getCellRect(cell.getRow(), cell.getColumn(), true);
        // Points on the row's first line belong to the cell value itself, not to any attribute.
        if(p.getY() < cellRect.getY() + this.fTable.getLineHeight()) {
            return -1;
        } else {
            // For example, with a cell top of 32, a line height of 16 and the mouse at y 70,
            // (70-32-16)/16 = 1 gives the second attribute.
            int result = (int)(p.getY() - cellRect.getY() - this.fTable.getLineHeight()) / this.fTable.getLineHeight();
            // Points below the last loaded attribute line, but still inside the cell rectangle,
            // count as no attribute.
            return result >= this.fTable.getRowAt(cell.getRow()).getLoadedVerticalAttributeCount()?-1:result;
        }
    }

    /**
     * The label used as the viewer's content. A non-null attribute marks it as an attribute line,
     * which shouldShowCellViewer checks.
     */
    private static class Painter extends MJLabel {
        private final VerticalAttribute<FileSystemEntry> iAttribute;

        Painter(String text, boolean selected, Component renderer) {
            this(text, selected, renderer, null);
        }

        Painter(String text, boolean selected, Component renderer, VerticalAttribute<FileSystemEntry> attribute) {
            super(text);
            this.iAttribute = attribute;
            this.setBackground(renderer.getBackground());
            this.setForeground(renderer.getForeground());
            // An attribute's own colour replaces the renderer foreground only on unselected rows,
            // so selected rows keep the selection colours.
            if(!selected && this.iAttribute != null && this.iAttribute.getForegroundColor() != null) {
                this.setForeground(this.iAttribute.getForegroundColor());
            }

        }

        public boolean isAttribute() {
            return this.iAttribute != null;
        }
    }
}
