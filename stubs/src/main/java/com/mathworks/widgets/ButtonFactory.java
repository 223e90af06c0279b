// Stand-in for the platform's ButtonFactory (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

public class ButtonFactory {
    /** The buttons side by side, left aligned, in one panel. */
    public static javax.swing.JComponent makeComponentUtilityButtonGroup(javax.swing.AbstractButton[] a0) { javax.swing.JPanel p = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 2, 0)); for (javax.swing.AbstractButton b : a0) p.add(b); return p; }
    public static java.awt.Component createTextFieldEmbeddedEllipsisButton(java.awt.event.ActionListener a0) { return null; }
}
