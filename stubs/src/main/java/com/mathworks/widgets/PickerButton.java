// Stand-in for the platform's widgets classes (com.mathworks.widgets), written from their callers.
package com.mathworks.widgets;

public class PickerButton extends javax.swing.JButton {
    public PickerButton() { }
    public PickerButton(javax.swing.Action action) { super(action); }
    public void setDropDownToolTipText(java.lang.String a0) {  }
    public void setPopupMenuCustomizer(java.lang.Object a0) {  }
    public void setToolTipProvider(com.mathworks.mwswing.ToolTipProvider a0) {  }
}
