package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.ISpreadsheetNavPrefControl;

public class CommonVariablePanel extends AbstractTypedEditor implements ISpreadsheetNavPrefControl {
    /**
     * The table shown in this panel
     */
    private AbstractVariableObjectTable fTabularTable;

    /**
     * Construct a panel with the given table
     *
     * @param table the table to show
     */
    public CommonVariablePanel(final AbstractVariableObjectTable table) {
        super(table);
        fTabularTable = table;
    }

    public void setMotionOnEnter(final boolean b) {
        fTabularTable.setMotionOnEnter(b);
    }

    public boolean isMotionOnEnter() {
        return fTabularTable.isMotionOnEnter();
    }

    public void setMotionOnEnterDirection(final int dir) {
        fTabularTable.setMotionOnEnterDirection(dir);
    }

    public int getMotionOnEnterDirection() {
        return fTabularTable.getMotionOnEnterDirection();
    }

    /**
     * Override to select the first cell when nothing is selected.
     */
    @Override
    public void addNotify() {
        super.addNotify();

        // If either the row or the column selection is empty, both are reset to cell (0,0).
        if (fTabularTable.getColumnModel().getSelectionModel().getMinSelectionIndex() == -1 ||
                fTabularTable.getSelectionModel().getMinSelectionIndex() == -1) {
            fTabularTable.getColumnModel().getSelectionModel().setSelectionInterval(0,0);
            fTabularTable.getSelectionModel().setSelectionInterval(0,0);
        }
    }
}
