package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.ISpreadsheetNavPrefControl;

/**
 * CategoricalVariablePanel is the panel showing the table for categorical arrays
 * in the Variable Editor.
 */
public class CategoricalVariablePanel extends AbstractTypedEditor implements ISpreadsheetNavPrefControl {

    /**
     * The table is also passed to the superclass; this typed field keeps the navigation methods
     * from needing a cast.
     */
    private CategoricalVariableTable fTabularTable;

    /**
     *
     * @param tCategoricalArrayViewTable to show on panel
     */
    public CategoricalVariablePanel(CategoricalVariableTable tCategoricalArrayViewTable) {
        super(tCategoricalArrayViewTable);
        fTabularTable = tCategoricalArrayViewTable;
    }

    /**
     * Set if motion-on-enter should be used.
     *
     * @param state the on/off state of the motion on enter setting
     */
    @Override
    public void setMotionOnEnter(boolean state) {
        fTabularTable.setMotionOnEnter(state);
    }

    /**
     * Test if motion-on-enter should be used.
     *
     * @return true if 'Enter' key will be used for table navigation
     */
    public boolean isMotionOnEnter() {
        return fTabularTable.isMotionOnEnter();
    }

    /**
     * Set the direction of motion-on-enter.
     *
     */
    @Override
    public void setMotionOnEnterDirection(int direction) {
        fTabularTable.setMotionOnEnterDirection(direction);
    }

    /**
     * @see ISpreadsheetNavPrefControl
     */
    public int getMotionOnEnterDirection() {
        return fTabularTable.getMotionOnEnterDirection();
    }
    
    /** ensure a valid selection once the tabular array table is visible
     */
    @Override
    public void addNotify() {
        // Must run first so the table is attached to the hierarchy before its selection is
        // changed.
        super.addNotify();
        // An empty row or column selection counts as no selection, so both models are reset even
        // if one of them already has a selection.
        if ((fTabularTable.getColumnModel().getSelectionModel().getMinSelectionIndex() == -1) ||
                (fTabularTable.getSelectionModel().getMinSelectionIndex() == -1)) {
            // Selects the first cell; with zero rows or columns this index may not exist in the
            // table.
            fTabularTable.getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
            fTabularTable.getSelectionModel().setSelectionInterval(0, 0);
        }
    }

}
