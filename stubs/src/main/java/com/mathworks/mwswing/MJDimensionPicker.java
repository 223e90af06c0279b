// Stand-in for the platform's mwswing classes (com.mathworks.mwswing), written from their callers.
package com.mathworks.mwswing;

public class MJDimensionPicker {
    public java.lang.Object addActionListener(java.awt.event.ActionListener a0) { return null; }
    public java.lang.Object addCancelationListener(java.awt.event.ActionListener a0) { return null; }
    public MJDimensionPicker() { }
    public MJDimensionPicker(java.awt.Dimension a0) { }
    public void setAutoGrowEnabled(boolean a0) {  }
    public java.awt.Dimension getSelectedSize() { return null; }
    public void show(java.awt.Component a0, int a1, int a2) {  }
    public MJDimensionPicker(java.awt.Dimension a0, int a1) { }
}
