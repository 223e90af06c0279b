package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.ISpreadsheetNavPrefControl;

/**
 * DatetimeDurationPanel is the panel
 * for Datetime and Duration arrays.
 */
public class DatetimeDurationPanel extends AbstractTypedEditor implements ISpreadsheetNavPrefControl {

    /**
     * Typed reference so the enter-key settings can be forwarded without casting the superclass's
     * table.
     */
    private DatetimeTable fTabularTable;

    /**
     * DatetimeDurationPanel constructor
     * @param tTabularTable the tabular table to show
     */
    public DatetimeDurationPanel(DatetimeTable tTabularTable) {
        super(tTabularTable);
        fTabularTable = tTabularTable;
    }

    /**
     * Forwards the enter-key preference to the table, which owns the setting.
     */
    @Override
    public void setMotionOnEnter(boolean state) {
        fTabularTable.setMotionOnEnter(state);
    }

    public boolean isMotionOnEnter() {
        return fTabularTable.isMotionOnEnter();
    }

    @Override
    public void setMotionOnEnterDirection(int direction) {
        fTabularTable.setMotionOnEnterDirection(direction);
    }

    public int getMotionOnEnterDirection() {
        return fTabularTable.getMotionOnEnterDirection();
    }
    
    /** ensure a valid selection once the tabular array table is visible
     */
    @Override
    public void addNotify() {
        super.addNotify();
        // Either model lacking a selection triggers the reset, so row and column selection always
        // start out together.
        if ((fTabularTable.getColumnModel().getSelectionModel().getMinSelectionIndex() == -1) ||
                (fTabularTable.getSelectionModel().getMinSelectionIndex() == -1)) {
            // Column selection is set before row selection, the same order as the categorical
            // panel.
            fTabularTable.getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
            fTabularTable.getSelectionModel().setSelectionInterval(0, 0);
        }
    }
}
