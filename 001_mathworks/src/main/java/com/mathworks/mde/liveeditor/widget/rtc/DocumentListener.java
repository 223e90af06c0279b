/*
 * Callback invoked for each DocumentEvent that DocumentEventSupport fires.
 */
package com.mathworks.mde.liveeditor.widget.rtc;

public interface DocumentListener {
    void eventFired(final DocumentEvent event);
}
