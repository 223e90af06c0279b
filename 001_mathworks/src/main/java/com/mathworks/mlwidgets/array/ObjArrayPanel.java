/*
 * Typed-editor panel that shows an ObjArrayTable and passes the Enter-key motion settings to that
 * table. When it is added to a container it makes sure the table has a selected cell.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.ISpreadsheetNavPrefControl;

/**
 * The typed editor for MATLAB object arrays
 */
public class ObjArrayPanel extends AbstractTypedEditor implements ISpreadsheetNavPrefControl
{
    private ObjArrayTable fObjArrayTable;
    /**
     * Constructor
     * 
     * @param view the table to display
     */
    public ObjArrayPanel(ObjArrayTable view)
    {
        super(view);
        fObjArrayTable = view;
    }

    public void setMotionOnEnter(boolean bool)
    {
        fObjArrayTable.setMotionOnEnter(bool);
    }

    public boolean isMotionOnEnter()
    {
        return fObjArrayTable.isMotionOnEnter();
    }

    public void setMotionOnEnterDirection(int direction)
    {
        fObjArrayTable.setMotionOnEnterDirection(direction);
    }

    public int getMotionOnEnterDirection()
    {
        return fObjArrayTable.getMotionOnEnterDirection();
    }

    @Override
    public void addNotify()
    {
        super.addNotify();
        // If either the column or the row selection is empty, that index is -1. In that case cell
        // (0,0) is selected in both, so the table opens with a current cell.
        if(fObjArrayTable.getColumnModel().getSelectionModel().getMinSelectionIndex() == -1 ||
           fObjArrayTable.getSelectionModel().getMinSelectionIndex() == -1)
        {
            // If either selection has not been set yet, select the first cell.
            fObjArrayTable.getColumnModel().getSelectionModel().setSelectionInterval(0,0);
            fObjArrayTable.getSelectionModel().setSelectionInterval(0,0);
        }
    }
}
