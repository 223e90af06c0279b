/*
 * Renders and edits the header cells of a struct array table. The constructor sets up the display
 * panel and, for column alignment, places an icon label beside a stretching name field and builds
 * a separate editor panel around the edit field. The renderer fills in the name and picks a class
 * icon for each column. The editor method loads the name and stores the row ID as the editor
 * label's component name, which getCellEditorValue later parses back into a column number.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlwidgets.workspace.util.WorkspaceIcon;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTable;

/**
 * This class renders the header of a structure array table
 */
public class StructArrayHeaderRenderer extends TabularObjectHeaderRenderer {
    private static final int BORDER_OFFSET = 5;
    private static final int WORKSPACE_ICON_WIDTH = WorkspaceIcon.getNumericIcon().getIconWidth();
    /**
     * Static and assigned only in the column-aligned constructor branch, so every such
     * construction reloads it; it stays null until the first column-aligned renderer is built.
     */
    private static ImageIcon sMixedDataIcon; 

    public StructArrayHeaderRenderer(TabularObjectTable table, Alignment alignment) {
        super(table, alignment, false, false);

        fNameTextField.setBorder(BorderFactory.createEmptyBorder(BORDER_OFFSET, 0, BORDER_OFFSET, 0));
        // Replaces the inherited panel with a fresh one after the superclass constructor; in the
        // ROWS branch nothing is added to it here.
        fPanel = new MJPanel();                

        if (alignment == Alignment.ROWS) {            
            // Row alignment only pads the label, 10 pixels left and 30 right.
            fLabel.setBorder(BorderFactory.createEmptyBorder(0,10,0,30));
        } else {            
            fPanel.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.gridy = 0;
            c.gridx = 0;
            c.anchor = GridBagConstraints.WEST;
            // The icon label sits in cell (0,0) with a 4-pixel left inset, and the name field goes
            // into cell (1,0).
            c.insets = new Insets(0, 4, 0, 0);

            fPanel.add(fLabel, c);
            c.gridx=1;
            addNameFieldToPanel(c, fPanel, fNameTextField);

            fEditorPanel.setLayout(new GridBagLayout());
            c = new GridBagConstraints();
            c.gridy = 0;
            c.gridx = 0;
            addNameFieldToPanel(c, fEditorPanel, fNameEditField);
            sMixedDataIcon = new ImageIcon(this.getClass().getResource("/com/mathworks/mlwidgets/array/resources/variable_mixed.png"));
        }
    }

    /**
     * Mutates the caller's constraints in place, keeping gridx/gridy and overwriting anchor, fill,
     * weights and insets; weightx=1 gives the field all spare width.
     */
    private static void addNameFieldToPanel(GridBagConstraints c, MJPanel panel, MJTextField field) {
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weighty=1;
        c.weightx=1;
        c.insets = new Insets(0, 2, 0, 4);
        panel.add(field, c);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {        
        showArrow(fDropArrowColumn == column);
        setLabelState(fTable.isColumnSelected(column));
        if (value instanceof NamedHeaderContent) {
            NamedHeaderContent content = (NamedHeaderContent)value;
            fNameTextField.setText(content.getName());
            // Assumes the table is a StructArrayTable; only the class name "mixed" gets the mixed
            // icon, and any other value, null included, goes to WorkspaceIcon.getIcon.
            String className = ((StructArrayTable)fTable).getVariableMatlabClass(column);
            if (className != null && className.equals("mixed")) {
                fLabel.setIcon(sMixedDataIcon);
            } else {
                fLabel.setIcon(WorkspaceIcon.getIcon(className));
            }            
        } else {
            // Clears name and icon so the shared panel does not keep the previous column's
            // content.
            fNameTextField.setText("");
            fLabel.setIcon(null);
        }
        fPanel.revalidate();
        return fPanel;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if(value instanceof NamedHeaderContent) {
            fNameEditField.setText(((NamedHeaderContent)value).getName());
            // Names the field after the column, e.g. column 3 gives "NameEditField3".
            fNameEditField.setName("NameEditField" + Integer.toString(column));
            fNameEditField.setFont(fTable.getFont());

            // The row ID stored here is what getCellEditorValue parses when editing ends.
            fEditorLabel.setName(((NamedHeaderContent)value).getRowID());
            fEditorLabel.setFont(fTable.getFont());

            fEditorPanel.revalidate();
            fEditorPanel.repaint();
            // Selecting all text makes typing replace the whole name.
            fNameEditField.selectAll();    

            return fEditorPanel;         
        } else {
            return null;
        }        
    }

    public Object getCellEditorValue() {
        // Stays -1 when no label name was set; a name of "2" yields column 2, and a non-integer
        // name makes parseInt throw NumberFormatException.
        int column = -1;
        String s = fEditorLabel.getName();
        if (s != null) {
            column = Integer.parseInt(s);
        }
        return new NamedHeaderContent(column, fNameEditField.getText()); 
    }

    /**
     * Fixed at class load to the numeric workspace icon's width.
     */
    public int getGripIconWidth() {
        return WORKSPACE_ICON_WIDTH;
    }
}
