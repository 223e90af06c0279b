/*
 * A spreadsheet table over an object model where a plain double left click inside the data area
 * opens the anchored cell through the model's openCellAt, while every other press keeps the
 * standard table mouse handling. The constructor installs the custom table UI and a right-aligned
 * default renderer that re-aligns string cells by their first character.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.SpreadsheetCellRenderer;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.basic.BasicTableUI;

/** 
 * <p>A specialized SpreadsheetTable that takes an AbstractMatlabObjectTableModel as its model object, and knows how to open the form window,
 *    on demand, to view a MATLAB object in the array editor. </p>
 *    
 *  <p>Package private intentionally.</p>
 */
abstract class AbstractMatlabObjectTable extends AbstractMatlabTable {
    
    /**
     * Holds the same model as the inherited fAMTM, but typed so that openAnchorCell can call
     * openCellAt.
     */
    private AbstractMatlabObjectTableModel fAMOTM;
    
    protected AbstractMatlabObjectTable(AbstractMatlabObjectTableModel model) {
        super(model);
        fAMOTM = model;
        setUI(new CellTableUI());
        // Selected cells keep the normal text colour.
        setSelectionForeground(getForeground());
        ItTableCellRenderer rend = new ItTableCellRenderer();
        rend.setHorizontalAlignment(SwingConstants.RIGHT);
        setDefaultRenderer(Object.class, rend);
    }
    
    class ItTableCellRenderer extends SpreadsheetCellRenderer {
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            Component c =
                    super.getTableCellRendererComponent(table, value, isSelected,
                            hasFocus, row, column);

            // Empty strings and non-string values keep whatever the parent renderer set up.
            if (value instanceof String) {
                String svalue = (String)value;
                if (svalue.length() > 0) {
                    char firstChar = svalue.charAt(0);
                    switch (firstChar) {
                        // A value starting with a single quote is left-aligned, one starting with
                        // '<' is left-aligned and italic, and any other string is right-aligned.
                        case '\'':
                            ((JLabel)c).setHorizontalAlignment(SwingConstants.LEFT);
                            break;
                        case '<':
                            ((JLabel)c).setHorizontalAlignment(SwingConstants.LEFT);
                            c.setFont(c.getFont().deriveFont(Font.ITALIC));
                            break;

                        default:
                            ((JLabel)c).setHorizontalAlignment(SwingConstants.RIGHT);
                            break;
                    }
                }
            }

            return c;
        }
    }
    
    // this UI overrides the double-click mouse handling,
    // so that object cells will pop up the view window when double-clicked,
    // without having to resort to ctrl+shift
    class CellTableUI extends BasicTableUI {
        public MouseInputListener createMouseInputListener() {
            return new CellTableMIH();
        }
        
        class CellTableMIH extends MouseInputHandler {
            public void mousePressed(MouseEvent e) {
                boolean consumed = false;

                // The modifiers must equal BUTTON1_MASK exactly, so a double click with a modifier
                // key held falls through to the default handler.
                if (e.getClickCount() == 2 && e.getModifiers() == InputEvent.BUTTON1_MASK) {
                    // The anchor was set by the first click of the double click, which went
                    // through the default handler.
                    int anchorCol = getColumnModel().getSelectionModel().getAnchorSelectionIndex();
                    int anchorRow = getSelectionModel().getAnchorSelectionIndex();
                    if (anchorCol != -1 && anchorRow != -1) {
                        // chop titles
                        if (anchorRow >= fAMTM.getFirstDataRow() &&
                            anchorRow <= fAMTM.getLastDataRow() &&
                            anchorCol >= fAMTM.getFirstDataColumn() &&
                            anchorCol <= fAMTM.getLastDataColumn()) {
                            // Only cells inside the model's inclusive first-to-last data rows and
                            // columns open; a double click on a title row or column is handled
                            // normally.
                            openAnchorCell();
                            consumed = true;
                        }
                    }
                }
                
                if (!consumed) {
                    super.mousePressed(e);
                }
            }
        }
    }
    
    
    public void openAnchorCell() {
        // x holds the column and y the row; openCellAt adds one to each, so a zero-based cell (2,
        // 0) becomes MATLAB index (3, 1).
        Point p = new Point(getColumnModel().getSelectionModel().getAnchorSelectionIndex(),
                            this.getSelectionModel().getAnchorSelectionIndex());
        if (p.x != -1 && p.y != -1) {
            // openCellAt takes zero-based indices.
            fAMOTM.openCellAt(p.y, p.x);
        }
    }

}
