// Stand-in for the platform's mwswing classes (com.mathworks.mwswing), written from their callers.
package com.mathworks.mwswing;

/**
 * This stub ignores all arguments, and each method that returns a value gives null.
 */
public class MJDimensionPicker {
    public java.lang.Object addActionListener(java.awt.event.ActionListener listener) { return null; }
    public java.lang.Object addCancelationListener(java.awt.event.ActionListener listener) { return null; }
    public MJDimensionPicker() { }
    public MJDimensionPicker(java.awt.Dimension initialSize) { }
    public void setAutoGrowEnabled(boolean enabled) {  }
    public java.awt.Dimension getSelectedSize() { return null; }
    public void show(java.awt.Component invoker, int x, int y) {  }
    public MJDimensionPicker(java.awt.Dimension initialSize, int maxSize) { }
}
