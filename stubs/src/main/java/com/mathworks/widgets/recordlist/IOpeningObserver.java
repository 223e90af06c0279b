// Stand-in for the platform's record-list table widget (com.mathworks.widgets.recordlist), written from its callers.
package com.mathworks.widgets.recordlist;

/** Told when an asynchronous opening request starts and completes (message null on success). */
public interface IOpeningObserver
{
    int openingStarted(int[] records);

    void openingCompleted(int requestID, String errorMessage);
}
