// Stand-in for the platform's record-list table widget (com.mathworks.widgets.recordlist), written from its callers.
package com.mathworks.widgets.recordlist;

public class RecordlistModelEvent extends java.util.EventObject
{
    private final int[] fRecords;
    private final int fField;

    /** Everything may have changed. */
    public RecordlistModelEvent()
    {
        this(null, -1);
    }

    /** The given records changed in the given field (-1: all fields). */
    public RecordlistModelEvent(int[] records, int field)
    {
        super(Boolean.TRUE);
        fRecords = records;
        fField = field;
    }

    public int[] getRecords()
    {
        return fRecords;
    }

    public int getField()
    {
        return fField;
    }
}
