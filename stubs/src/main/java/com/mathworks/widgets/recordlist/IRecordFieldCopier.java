// Stand-in for the platform's record-list table widget (com.mathworks.widgets.recordlist), written from its callers.
package com.mathworks.widgets.recordlist;

public interface IRecordFieldCopier extends IRecordCopier
{
    void copyRecords(int[] records, int field, ICopyingObserver observer);
}
