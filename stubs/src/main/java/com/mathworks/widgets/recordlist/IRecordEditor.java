// Stand-in for the platform's record-list table widget (com.mathworks.widgets.recordlist), written from its callers.
package com.mathworks.widgets.recordlist;

public interface IRecordEditor
{
    boolean areRecordsEditable(int[] records, int field);

    void setRecordValues(int[] records, int field, Object[] values, IEditingObserver observer);

    String[] getEditingDescriptions();

    int[] getEditableFields();
}
