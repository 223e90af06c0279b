// Stand-in for the platform's com.mathworks.help.helpui class ComponentHelper, written from its callers.
package com.mathworks.help.helpui;

public interface ComponentHelper {
    default javax.swing.JToolBar createToolbar() { return null; }
    default javax.swing.JButton createButton(javax.swing.Action a0) { return null; }
    default javax.swing.Icon getIcon(com.mathworks.html.StandardHtmlActionId a0, java.lang.String a1) { return null; }
}
