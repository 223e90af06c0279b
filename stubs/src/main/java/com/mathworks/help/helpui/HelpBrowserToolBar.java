// Stand-in for the platform's com.mathworks.help.helpui class HelpBrowserToolBar, written from its callers.
package com.mathworks.help.helpui;

public class HelpBrowserToolBar {
    /** The tool bar: a button for each action given, then the custom buttons. */
    private final javax.swing.JToolBar fToolBar = new javax.swing.JToolBar();
    public HelpBrowserToolBar() { fToolBar.setFloatable(false); }
    /** A button for each (non-null) action of the map a0, in its order, then the buttons of a2. */
    public HelpBrowserToolBar(java.util.Map a0, com.mathworks.help.helpui.ComponentHelper a1, java.util.Collection<com.mathworks.mwswing.MJButton> a2) {
        this();
        if (a0 != null)
            for (Object action : a0.values())
                if (action instanceof javax.swing.Action) fToolBar.add((javax.swing.Action) action);
        if (a2 != null)
            for (com.mathworks.mwswing.MJButton b : a2) fToolBar.add(b);
    }
    public javax.swing.JComponent getComponent() { return fToolBar; }
}
