// Stand-in for the platform's message bar (com.mathworks.widgets.messagepanel), written from its callers.
package com.mathworks.widgets.messagepanel;

/** Messages that sit at lines of a document of getLineCount() lines. */
public interface MessageModel<T> {
    int getMessageCount();

    T getMessageAt(int index);

    int getLineNumberAt(int index);

    int getLineCount();

    void addChangeListener(javax.swing.event.ChangeListener listener);

    void removeChangeListener(javax.swing.event.ChangeListener listener);
}
