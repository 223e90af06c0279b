// Stand-in for the platform's message bar (com.mathworks.widgets.messagepanel), written from its callers.
package com.mathworks.widgets.messagepanel;

/** A model that holds its messages in a list; update replaces them and tells the listeners. */
public abstract class AbstractMessageModel<T> implements MessageModel<T> {
    private java.util.List<T> fMessages = new java.util.ArrayList<T>();
    private int fLineCount;
    private final java.util.List<javax.swing.event.ChangeListener> fListeners = new java.util.concurrent.CopyOnWriteArrayList<javax.swing.event.ChangeListener>();

    protected AbstractMessageModel(java.util.List<T> messages, int lineCount) {
        fMessages = new java.util.ArrayList<T>(messages);
        fLineCount = lineCount;
    }

    /** The line of a message. */
    protected abstract int getLineNumber(T message);

    public void update(java.util.List<T> messages, int lineCount) {
        fMessages = new java.util.ArrayList<T>(messages);
        fLineCount = lineCount;
        javax.swing.event.ChangeEvent e = new javax.swing.event.ChangeEvent(this);
        for (javax.swing.event.ChangeListener l : fListeners) l.stateChanged(e);
    }

    public int getMessageCount() {
        return fMessages.size();
    }

    public T getMessageAt(int index) {
        return fMessages.get(index);
    }

    public int getLineNumberAt(int index) {
        return getLineNumber(fMessages.get(index));
    }

    public int getLineCount() {
        return fLineCount;
    }

    public void addChangeListener(javax.swing.event.ChangeListener listener) {
        fListeners.add(listener);
    }

    public void removeChangeListener(javax.swing.event.ChangeListener listener) {
        fListeners.remove(listener);
    }
}
