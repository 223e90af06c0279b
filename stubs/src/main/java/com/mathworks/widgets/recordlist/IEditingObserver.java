// Stand-in for the platform's record-list table widget (com.mathworks.widgets.recordlist), written from its callers.
package com.mathworks.widgets.recordlist;

/** Told when an asynchronous editing request starts and completes (message null on success). */
public interface IEditingObserver
{
    int editingStarted(int[] records);

    void editingCompleted(int requestID, String errorMessage);
}
