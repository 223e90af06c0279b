/*
 * Gives codepad code access to a host's Swing component, syntax text pane, codepad, line
 * navigation and status text.
 */
package com.mathworks.mde.editor.codepad;

import com.mathworks.widgets.text.STPInterface;

import javax.swing.JComponent;

public interface CodepadContainer {
    public JComponent getComponent();
    public STPInterface getSyntaxTextPane();
    public Codepad getCodepad();
    public void goToLine(int lineNumber);
    public void setStatusText(String statusText);
}
