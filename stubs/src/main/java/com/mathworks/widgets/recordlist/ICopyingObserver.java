// Stand-in for the platform's record-list table widget (com.mathworks.widgets.recordlist), written from its callers.
package com.mathworks.widgets.recordlist;

/** Told when an asynchronous copying request starts and completes (message null on success). */
public interface ICopyingObserver
{
    int copyingStarted(int[] records);

    void copyingCompleted(int requestID, String errorMessage);
}
