/*
 * The top-level component of the object-array editor, built around one ObjArrayTable. It passes
 * the enter-key motion settings straight through to the table. When it is added to a parent, it
 * selects cell 0,0 if the row or the column selection is empty.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.ISpreadsheetNavPrefControl;

/**
 * The top level component of the object array editor.
 */
public class ObjArrayPanel extends AbstractTypedEditor implements ISpreadsheetNavPrefControl {
    private ObjArrayTable fObjArrayTable;

    public ObjArrayPanel(ObjArrayTable table) {
        super(table);
        fObjArrayTable = table;
    }

    //Implement ISpreadsheetNavPrefControl methods:
    public void setMotionOnEnter(boolean pMotionOnEnter) {
        fObjArrayTable.setMotionOnEnter(pMotionOnEnter);
    }

    public boolean isMotionOnEnter() {
        return fObjArrayTable.isMotionOnEnter();
    }

    public void setMotionOnEnterDirection(int pDir) {
        fObjArrayTable.setMotionOnEnterDirection(pDir);
    }

    public int getMotionOnEnterDirection() {
        return fObjArrayTable.getMotionOnEnterDirection();
    }

    @Override
    public void addNotify() {
        // The superclass's addNotify runs first, and only then is the selection checked.
        super.addNotify();

        //If there is no selection, make sure to select cell 0,0.
        if (fObjArrayTable.getColumnModel().getSelectionModel().getMinSelectionIndex() == -1 ||
            fObjArrayTable.getSelectionModel().getMinSelectionIndex() == -1) {
            fObjArrayTable.getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
            fObjArrayTable.getSelectionModel().setSelectionInterval(0, 0);
        }
    }
}
