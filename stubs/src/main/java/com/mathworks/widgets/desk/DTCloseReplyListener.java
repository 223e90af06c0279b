// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

/** Hears the answer of a window that was asked, asynchronously, whether it may close. */
public interface DTCloseReplyListener {
    void closeReply(Object closer, Boolean mayClose);
}
