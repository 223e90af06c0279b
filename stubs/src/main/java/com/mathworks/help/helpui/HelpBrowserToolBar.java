// Stand-in for the platform's com.mathworks.help.helpui class HelpBrowserToolBar, written from its callers.
package com.mathworks.help.helpui;

public class HelpBrowserToolBar {
    /** The tool bar: a button for each action given, then the custom buttons. */
    private final javax.swing.JToolBar fToolBar = new javax.swing.JToolBar();
    public HelpBrowserToolBar() { fToolBar.setFloatable(false); }
    /** A button for each (non-null) action of the map actions, in its order, then the buttons of customButtons. */
    public HelpBrowserToolBar(java.util.Map actions, com.mathworks.help.helpui.ComponentHelper componentHelper, java.util.Collection<com.mathworks.mwswing.MJButton> customButtons) {
        this();
        if (actions != null)
            for (Object action : actions.values())
                if (action instanceof javax.swing.Action) fToolBar.add((javax.swing.Action) action);
        if (customButtons != null)
            for (com.mathworks.mwswing.MJButton b : customButtons) fToolBar.add(b);
    }
    public javax.swing.JComponent getComponent() { return fToolBar; }
}
