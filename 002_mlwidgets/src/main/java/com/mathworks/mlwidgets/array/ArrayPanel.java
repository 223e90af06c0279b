/*
 * Wraps an ArrayTable in a typed editor and forwards the enter-key motion settings to the table.
 * When the panel is added to a container, it makes sure some cell is selected.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.ISpreadsheetNavPrefControl;

public class ArrayPanel extends AbstractTypedEditor implements ISpreadsheetNavPrefControl
{
    public ArrayPanel(ArrayTable anArrayTable)
    {
        super(anArrayTable);
        fArrayTable = anArrayTable;
    }

    public void setMotionOnEnter(boolean motionOnEnter)
    {
        fArrayTable.setMotionOnEnter(motionOnEnter);
    }

    public boolean isMotionOnEnter()
    {
        return fArrayTable.isMotionOnEnter();
    }

    public void setMotionOnEnterDirection(int direction)
    {
        fArrayTable.setMotionOnEnterDirection(direction);
    }

    public int getMotionOnEnterDirection()
    {
        return fArrayTable.getMotionOnEnterDirection();
    }

    @Override
    public void addNotify()
    {
        // Runs the superclass step first, then checks the table selection.
        super.addNotify();

        // Select the first cell if there is no row or column selection
        if (fArrayTable.getColumnModel().getSelectionModel().getMinSelectionIndex() == -1 ||
            fArrayTable.getSelectionModel().getMinSelectionIndex() == -1)
        {
            fArrayTable.getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
            fArrayTable.getSelectionModel().setSelectionInterval(0, 0);
        }
    }

    private ArrayTable fArrayTable;
}
