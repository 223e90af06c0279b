package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.IRegionOpProvider;

public class CharArrayTable extends ArrayTable{
    public CharArrayTable(final MatlabArrayTableModel model) {
        super(model);
    }

    /**
     * Override to prevent inserting/deleting rows/columns in a char-array.
     */
    @Override
    protected void reexamineInsertDeleteEnablement(){
        //get rid of all additional items provided
        for (int k = 0; k < fNumInsertDeleteItemsAdded; k++){
            // Removes at the same start index each time, because every removal shifts the later
            // items down.
            fSelectionPopupMenu.remove(fInsertDeleteStartIndex);
        }
        fNumInsertDeleteItemsAdded = 0;
        fInsertDeleteSeparator.setVisible(false);

        //disable all the actions
        for (IRegionOpProvider.Scope scope : fInsertActions.keySet()) {
            // Menu items are removed and every insert and delete action is disabled, so no route
            // can change the array's shape.
            fInsertActions.get(scope).setEnabled(false);
        }
        for (IRegionOpProvider.Scope scope : fDeleteActions.keySet()) {
            fDeleteActions.get(scope).setEnabled(false);
        }
    }
}
