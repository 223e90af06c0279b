// Stand-in for the platform's widgets classes (com.mathworks.widgets), written from their callers.
package com.mathworks.widgets;

public class LightweightWindow extends javax.swing.JWindow {
    public java.awt.Window getWindow() { return null; }
    public LightweightWindow() { }
    public LightweightWindow(com.mathworks.mwswing.MJFrame a0, java.lang.String a1, com.mathworks.mwswing.MJPanel a2, java.lang.Object a3, boolean a4) { }
}
