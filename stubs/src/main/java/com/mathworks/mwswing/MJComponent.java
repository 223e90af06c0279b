// Stand-in for the platform's Swing wrappers (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

/** A plain lightweight component that subclasses paint themselves. */
public class MJComponent extends javax.swing.JComponent {
}
