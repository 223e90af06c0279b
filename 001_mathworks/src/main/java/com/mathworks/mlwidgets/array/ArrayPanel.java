/*
 * Wraps an ArrayTable in the typed-editor panel and forwards the Enter-key navigation preferences
 * to it. When the panel joins a displayable component tree, it makes sure that a cell is selected.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.ISpreadsheetNavPrefControl;

public class ArrayPanel extends AbstractTypedEditor implements ISpreadsheetNavPrefControl {
    private ArrayTable fArrayTable;

    public ArrayPanel(ArrayTable table) {
        super(table);
        fArrayTable = table;
    }

    /**
     * {@inheritDoc}
     */
    public void setMotionOnEnter(boolean motionOnEnter) {
        fArrayTable.setMotionOnEnter(motionOnEnter);
    }

    public boolean isMotionOnEnter() {
        return fArrayTable.isMotionOnEnter();
    }

    /**
     * {@inheritDoc}
     */
    public void setMotionOnEnterDirection(int direction) {
        fArrayTable.setMotionOnEnterDirection(direction);
    }

    public int getMotionOnEnterDirection() {
        return fArrayTable.getMotionOnEnterDirection();
    }

    @Override
    public void addNotify() {
        super.addNotify();

        /*
         * If no selection exists, default to selecting cell 0,0.
         */
        if (fArrayTable.getColumnModel().getSelectionModel().getMinSelectionIndex() == -1
                || fArrayTable.getSelectionModel().getMinSelectionIndex() == -1) {
            fArrayTable.getColumnModel().getSelectionModel().setSelectionInterval(0 ,0);
            fArrayTable.getSelectionModel().setSelectionInterval(0 ,0);
        }
    }
}
