// Stand-in for the platform's record-list table widget (com.mathworks.widgets.recordlist), written from its callers.
package com.mathworks.widgets.recordlist;

public interface IRecordCreator
{
    boolean areRecordsCreatable();

    void createRecord(ICreationObserver observer);
}
