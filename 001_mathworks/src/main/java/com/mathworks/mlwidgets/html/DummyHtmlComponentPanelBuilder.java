package com.mathworks.mlwidgets.html;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Builds the panel of the dummy HTML component: the text it is given, in a read-only text area.
 */
class DummyHtmlComponentPanelBuilder {
    private DummyHtmlComponentPanelBuilder() {
        // Static access only.
    }

    /**
     * Changes the given text area in place, making it read-only and wrapping, then returns it
     * inside a scroll pane.
     */
    static Component buildDummyPanel(JTextArea textArea) {
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        return new JScrollPane(textArea);
    }
}
