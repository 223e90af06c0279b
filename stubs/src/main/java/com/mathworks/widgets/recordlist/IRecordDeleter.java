// Stand-in for the platform's record-list table widget (com.mathworks.widgets.recordlist), written from its callers.
package com.mathworks.widgets.recordlist;

public interface IRecordDeleter
{
    boolean areRecordsDeletable(int[] records);

    void deleteRecords(int[] records, IDeletionObserver observer);
}
