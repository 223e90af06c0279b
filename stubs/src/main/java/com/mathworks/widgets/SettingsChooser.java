// Stand-in for the platform's SettingsChooser (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

public class SettingsChooser extends javax.swing.JPanel {
    public SettingsChooser() { }
    public SettingsChooser(com.mathworks.widgets.FileComboBox combo, com.mathworks.widgets.PopupMenuCustomizer customizer) { super(new java.awt.BorderLayout()); add(combo, java.awt.BorderLayout.CENTER); }
    /** The settings file list with a button for the action (such as "Restore Defaults") beside it. */
    public SettingsChooser(com.mathworks.widgets.FileComboBox combo, javax.swing.Action action) {
        super(new java.awt.BorderLayout());
        add(combo, java.awt.BorderLayout.CENTER);
        if (action != null) add(new javax.swing.JButton(action), java.awt.BorderLayout.EAST);
    }
    public javax.swing.JPanel getPanel() { return this; }
}
