// Stand-in for the platform's record-list table widget (com.mathworks.widgets.recordlist), written from its callers.
package com.mathworks.widgets.recordlist;

public interface IRecordCopier
{
    boolean areRecordsCopyable(int[] records);

    void copyRecords(int[] records, ICopyingObserver observer);
}
