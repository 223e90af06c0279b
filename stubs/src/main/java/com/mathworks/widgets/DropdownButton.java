// Stand-in for the platform's DropdownButton (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

public class DropdownButton extends com.mathworks.mwswing.MJButton {
    private final javax.swing.JPopupMenu fPopupMenu = new javax.swing.JPopupMenu();
    public javax.swing.JPopupMenu getPopupMenu() { return fPopupMenu; }
    public void setPopupMenuCustomizer(com.mathworks.widgets.PopupMenuCustomizer a0) {  }
    public DropdownButton() { }
    public DropdownButton(java.lang.Object a0) { }
}
