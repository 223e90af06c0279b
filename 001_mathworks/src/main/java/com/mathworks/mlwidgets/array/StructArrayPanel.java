/*
 * Puts a "fields" label in the upper-left corner of the inherited scroll pane. Pressing that label
 * selects every cell of the table, and setFont keeps the label's font matched to the panel's.
 */
package com.mathworks.mlwidgets.array;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public class StructArrayPanel extends TabularObjectPanel {

    private JLabel fLabel = null;
    
    public StructArrayPanel(TabularObjectTable table) {
        super(table);
        fLabel = new JLabel(ArrayUtils.getResource("structureArray.fieldsLabel"));
        // Light gray lines on the bottom and right edges, plus 5 pixels of horizontal padding.
        fLabel.setBorder(BorderFactory.createCompoundBorder(new MatteBorder(0,0,1,1,Color.LIGHT_GRAY),new EmptyBorder(0, 5, 0, 5)));
        fLabel.addMouseListener(new CornerMouseListener(table));
        fScrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, fLabel);       
    }

    private static class CornerMouseListener extends MouseAdapter {
        private JTable fTable = null;
        
        CornerMouseListener(JTable table) {
            fTable = table;            
        }
        
        public void mousePressed(MouseEvent e) {
            fTable.selectAll();            
        }
    }
    
    /**
     * Only forces the panel visible; no row header is rebuilt here.
     */
    public void refreshRowHeader() {
        // panel is visible even if the row header is not present        
        this.setVisible(true);        
    }

    public void setFont(Font font) {       
        super.setFont(font);
        // setFont can run while the superclass constructor is still executing, before fLabel is
        // assigned, so the null check is needed.
        if (fLabel != null) {
            fLabel.setFont(font);
        }
    }
}
