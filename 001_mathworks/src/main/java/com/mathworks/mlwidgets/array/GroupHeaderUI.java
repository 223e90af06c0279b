/*
 * Paints a table header in which a group of adjacent columns shares a single header cell. When the
 * column model is a TabularObjectColumnModel, paint asks it for each column's group interval and
 * draws each group once through paintGroup. Any other model falls back to the standard header
 * painting. paintGroup renders the header's default renderer into the shared renderer pane and
 * adds a hover state for a fully selected group.
 */
package com.mathworks.mlwidgets.array;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTableHeaderUI;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * UI responsible for painting headers of tables that have column grouping, it paints one
 * header cell spanning each group of columns.
 */
class GroupHeaderUI extends BasicTableHeaderUI{

  @Override
  public void paint(Graphics g, JComponent c){
    if (header.getColumnModel() != null && header.getColumnModel() instanceof TabularObjectColumnModel){
      TabularObjectColumnModel tmodel = (TabularObjectColumnModel)header.getColumnModel(); 
      for (int i = 0; i < header.getColumnModel().getColumnCount(); i++){
        boolean isSelected = tmodel.getSelectionModel().isSelectedIndex(i);
        int[] colInterval = tmodel.getGroupColumnInterval(i);
        // The interval is half-open: [2,5) covers columns 2 to 4, so the count is 3. That group is
        // drawn at column 2, across the union of the rectangles of columns 2 and 4.
        int desiredColCount = colInterval[1] - colInterval[0];
        TableColumn column = header.getColumnModel().getColumn(i);
        if (colInterval[1] - colInterval[0] == 1){
          paintGroup(g, header.getHeaderRect(i), column.getHeaderValue(), i, isSelected, desiredColCount);
        } else if (i == colInterval[0]){
          // Later columns of the same group are skipped, so the group cell is painted only once.
          paintGroup(g, (header.getHeaderRect(colInterval[0])).union(header.getHeaderRect(colInterval[1]-1)), column.getHeaderValue(), colInterval[0], isSelected, desiredColCount);
        }
      }
    } else {
      super.paint(g, c);
    }
  }

  private void paintGroup(Graphics g, Rectangle headerRect, Object value, int column, boolean isSelected, int desiredColCount) {
    // A copy of the graphics is used and then disposed, so the renderer cannot change the state of
    // g.
    Graphics currentGraphics = g.create();
    TableCellRenderer tableCellRenderer = header.getDefaultRenderer();
    // Row -1 asks the renderer for a header cell rather than a body cell.
    Component c = tableCellRenderer.getTableCellRendererComponent(header.getTable(),
                                                                      value,
                                                                      isSelected,
                                                                      false,
                                                                      -1,
                                                                      column);
    // Hover appears only when this column is selected and the table's selected column count equals
    // the group's size.
    if (isSelected && header.getTable().getSelectedColumnCount() == desiredColCount && c instanceof TabularObjectHeaderRenderer.DropDownPanel) {
      TabularObjectHeaderRenderer renderer = (TabularObjectHeaderRenderer) tableCellRenderer;
      ((TabularObjectHeaderRenderer.DropDownPanel) c).showHover(renderer.getHoverColumn() == column); // show hover when the mouse is over the group
    }
    ((JComponent) c).setBorder(BorderFactory.createMatteBorder(0, 0, 1, 1, new Color(220,220,220)));
    rendererPane.add(c);
    rendererPane.paintComponent(currentGraphics, c, header, headerRect.x, headerRect.y,
                                headerRect.width, headerRect.height, true);
    currentGraphics.dispose();
  }

}
