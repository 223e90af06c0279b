// Stand-in for the platform's com.mathworks.help.helpui class HelpBrowserToolBar, written from its callers.
package com.mathworks.help.helpui;

public class HelpBrowserToolBar {
    public HelpBrowserToolBar() {}
    public HelpBrowserToolBar(java.util.Map a0, com.mathworks.help.helpui.ComponentHelper a1, java.util.Collection<com.mathworks.mwswing.MJButton> a2) {}
    public javax.swing.JComponent getComponent() { return null; }
}
