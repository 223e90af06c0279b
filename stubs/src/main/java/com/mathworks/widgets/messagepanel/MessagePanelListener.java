// Stand-in for the platform's message bar (com.mathworks.widgets.messagepanel), written from its callers.
package com.mathworks.widgets.messagepanel;

/** Told when the user clicks a message mark or the summary square at the top. */
public interface MessagePanelListener<T> {
    void messageClicked(T message);

    void summarySquareClicked(boolean isOverSummary);
}
