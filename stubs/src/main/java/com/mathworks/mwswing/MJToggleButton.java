// Stand-in for the platform's mwswing classes (com.mathworks.mwswing), written from their callers.
package com.mathworks.mwswing;

/** The platform's toggle button: Swing's. */
public class MJToggleButton extends javax.swing.JToggleButton {
}
