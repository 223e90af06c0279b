// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

/** A window closer that answers the close question later, through a listener. */
public interface DTAsyncWindowCloser extends DTWindowCloser {
    /** Asks; returns a code (0: the answer comes through the listener). */
    int canClose(DTCloseReplyListener listener);
}
