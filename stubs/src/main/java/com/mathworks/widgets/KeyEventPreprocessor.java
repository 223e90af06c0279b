// Stand-in for the platform's KeyEventPreprocessor (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

public interface KeyEventPreprocessor {

    /** Handles a key event of a text component before (or instead of) the component. */
    default void processComponentKeyEvent(java.awt.event.KeyEvent event, javax.swing.JComponent component) {
        if (component instanceof javax.swing.text.JTextComponent) processComponentKeyEvent(event, (javax.swing.text.JTextComponent) component);
    }

    /** The same for a text component; an implementation overrides one of the two. */
    default void processComponentKeyEvent(java.awt.event.KeyEvent event, javax.swing.text.JTextComponent component) {
        processComponentKeyEvent(event, (javax.swing.JComponent) component);
    }
}
