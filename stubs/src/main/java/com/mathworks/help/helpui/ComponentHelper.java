// Stand-in for the platform's com.mathworks.help.helpui class ComponentHelper, written from its callers.
package com.mathworks.help.helpui;

public interface ComponentHelper {
    default javax.swing.JToolBar createToolbar() { return null; }
    default javax.swing.JButton createButton(javax.swing.Action action) { return null; }
    default javax.swing.Icon getIcon(com.mathworks.html.StandardHtmlActionId actionId, java.lang.String fallbackResource) { return null; }
}
