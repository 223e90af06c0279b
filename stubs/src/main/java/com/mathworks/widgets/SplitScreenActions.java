// Stand-in for the platform's widgets classes (com.mathworks.widgets), written from their callers.
package com.mathworks.widgets;

public class SplitScreenActions {
    public java.util.Collection getAllActions() { return null; }
    public java.lang.Object createMenu() { return null; }
    public javax.swing.Action getSplitLeftRightAction() { return null; }
    public javax.swing.Action getSplitTopBottomAction() { return null; }
    public javax.swing.Action getSplitNoneAction() { return null; }
}
