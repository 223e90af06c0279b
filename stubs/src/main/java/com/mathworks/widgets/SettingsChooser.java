// Stand-in for the platform's SettingsChooser (com.mathworks.widgets), written from its callers.
package com.mathworks.widgets;

public class SettingsChooser {
    public SettingsChooser() { }
    public SettingsChooser(com.mathworks.widgets.FileComboBox a0, com.mathworks.widgets.PopupMenuCustomizer a1) { }
    public java.lang.Object getPanel() { return null; }
}
