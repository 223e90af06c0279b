// Stand-in for the platform's ButtonFactory (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

public class ButtonFactory {
    /** The buttons side by side, left aligned, in one panel. */
    public static javax.swing.JComponent makeComponentUtilityButtonGroup(javax.swing.AbstractButton[] buttons) { javax.swing.JPanel p = new javax.swing.JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 2, 0)); for (javax.swing.AbstractButton b : buttons) p.add(b); return p; }
    /** A small "..." button that fits inside a text field's row and tells the listener when pressed. */
    public static java.awt.Component createTextFieldEmbeddedEllipsisButton(java.awt.event.ActionListener listener) {
        javax.swing.JButton b = new javax.swing.JButton("...");
        b.setMargin(new java.awt.Insets(0, 3, 0, 3));
        b.setFocusPainted(false);
        b.addActionListener(listener);
        return b;
    }
}
