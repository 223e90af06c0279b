// Stand-in for the platform's record-list table widget (com.mathworks.widgets.recordlist), written from its callers.
package com.mathworks.widgets.recordlist;

/** Told when an asynchronous deletion request starts and completes (message null on success). */
public interface IDeletionObserver
{
    int deletionStarted(int[] records);

    void deletionCompleted(int requestID, String errorMessage);
}
