// Stand-in for the platform's record-list table widget (com.mathworks.widgets.recordlist), written from its callers.
package com.mathworks.widgets.recordlist;

/** Told when an asynchronous duplication request starts and completes (message null on success). */
public interface IDuplicationObserver
{
    int duplicationStarted(int[] records);

    void duplicationCompleted(int requestID, String errorMessage);
}
