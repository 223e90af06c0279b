// Stand-in for the platform's ButtonFactory (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

public class ButtonFactory {
    public static javax.swing.JComponent makeComponentUtilityButtonGroup(javax.swing.AbstractButton[] a0) { return null; }
    public static java.awt.Component createTextFieldEmbeddedEllipsisButton(java.awt.event.ActionListener a0) { return null; }
}
