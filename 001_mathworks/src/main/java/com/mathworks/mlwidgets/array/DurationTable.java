/*
 * Datetime table for durations: its cells can never be edited, and its extract action uses
 * duration labels and names.
 */
package com.mathworks.mlwidgets.array;

public class DurationTable extends DatetimeTable
{
    public DurationTable(TabularObjectTableModel pModel)
    {
        super(pModel);
    }
    
    public boolean isCellEditable(int row, int column)
    {
        return false;
    }

    protected ExtractVariableAction getExtractVariableAction()
    {
        return createExtractionItemSpecificToTable("duration.newDuration", "DurationTable:newDurationArray");
    }
}
