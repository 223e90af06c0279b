// Stand-in for the platform's KeyEventPreprocessor (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

public interface KeyEventPreprocessor {

    /** Handles a key event of a text component before (or instead of) the component. */
    void processComponentKeyEvent(java.awt.event.KeyEvent event, javax.swing.JComponent component);
}
