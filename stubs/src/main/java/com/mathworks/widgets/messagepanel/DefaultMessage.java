// Stand-in for the platform's message bar (com.mathworks.widgets.messagepanel), written from its callers.
package com.mathworks.widgets.messagepanel;

/** A message: its text and the line it belongs to. */
public class DefaultMessage {
    private final String fText;
    private final int fLineNumber;

    public DefaultMessage(String text, int lineNumber) {
        fText = text;
        fLineNumber = lineNumber;
    }

    public String getText() {
        return fText;
    }

    public int getLineNumber() {
        return fLineNumber;
    }

    public String toString() {
        return fText;
    }
}
