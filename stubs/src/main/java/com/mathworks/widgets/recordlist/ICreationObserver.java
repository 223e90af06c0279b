// Stand-in for the platform's record-list table widget (com.mathworks.widgets.recordlist), written from its callers.
package com.mathworks.widgets.recordlist;

/** Told when an asynchronous creation request starts and completes (message null on success). */
public interface ICreationObserver
{
    int creationStarted();

    void creationCompleted(int requestID, String errorMessage);
}
