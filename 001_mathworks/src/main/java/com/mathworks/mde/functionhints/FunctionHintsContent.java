/*
 * Contract between the popup controller and its view: build the popup window for a host, then
 * expose it.
 */
package com.mathworks.mde.functionhints;

import java.awt.Window;

import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

public interface FunctionHintsContent {
    JScrollPane getScrollPane();

    Window getPopupWindow();

    String getContent();

    void createPopup(JTextComponent textAreaHost);
}
