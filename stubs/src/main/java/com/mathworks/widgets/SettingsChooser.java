// Stand-in for the platform's SettingsChooser (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

public class SettingsChooser extends javax.swing.JPanel {
    public SettingsChooser() { }
    public SettingsChooser(com.mathworks.widgets.FileComboBox combo, com.mathworks.widgets.PopupMenuCustomizer customizer) { super(new java.awt.BorderLayout()); add(combo, java.awt.BorderLayout.CENTER); }
    public javax.swing.JPanel getPanel() { return this; }
}
