/*
 * Wraps a CellTable in the typed editor and forwards the Enter-key navigation settings to it. When
 * the panel joins a component hierarchy, it makes sure a selection exists.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.ISpreadsheetNavPrefControl;

public class CellPanel extends AbstractTypedEditor implements ISpreadsheetNavPrefControl {
    private CellTable fCellTable;
    
    public CellPanel(final CellTable table) {
        super(table);
        fCellTable = table;
    }
    
    public void setMotionOnEnter(boolean valueIn) {
        fCellTable.setMotionOnEnter(valueIn);
    }

    public boolean isMotionOnEnter() {
        return fCellTable.isMotionOnEnter();
    }

    public void setMotionOnEnterDirection(int directionIn) {
        fCellTable.setMotionOnEnterDirection(directionIn);
    }

    public int getMotionOnEnterDirection() {
        return fCellTable.getMotionOnEnterDirection();
    }
    
    

    public void addNotify() {
        super.addNotify();
        // If either the row or the column selection is empty, both are reset to the top-left cell,
        // so the selection-driven actions have a cell to work on.
        if ((fCellTable.getColumnModel().getSelectionModel().getMinSelectionIndex() == -1)
            || (fCellTable.getSelectionModel().getMinSelectionIndex() == -1)) {
            fCellTable.getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
            fCellTable.getSelectionModel().setSelectionInterval(0, 0);
        }

    }

}
