// Stand-in for the platform's message bar (com.mathworks.widgets.messagepanel), written from its callers.
package com.mathworks.widgets.messagepanel;

/** Gives the paint of each message mark and of the summary square. */
public interface MessagePanelPainter<T> {
    java.awt.Paint getPaintForMessage(T message);

    java.awt.Paint getPaintForSummary(MessageModel<T> model);
}
