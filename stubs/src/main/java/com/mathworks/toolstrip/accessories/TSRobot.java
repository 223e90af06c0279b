// Stand-in for the platform's accessories classes (com.mathworks.toolstrip.accessories), written from its callers.
package com.mathworks.toolstrip.accessories;

public class TSRobot {
    public static com.mathworks.toolstrip.Toolstrip getToolstripFor(com.mathworks.toolstrip.components.TSSplitButton button) { return null; }
    public TSRobot() { }
    public TSRobot(com.mathworks.toolstrip.Toolstrip toolstrip) { }
    public java.lang.Object ensureVisible(java.lang.String[] path) { return null; }

    /** The quick access bar shown with the toolstrip (kept as a client property of its component), or null. */
    public static QuickAccessToolBar getQuickAccessToolBar(com.mathworks.toolstrip.Toolstrip toolstrip) {
        if (!(toolstrip instanceof com.mathworks.toolstrip.DefaultToolstrip)) return null;
        Object bar = ((com.mathworks.toolstrip.DefaultToolstrip) toolstrip).getComponent().getClientProperty(QuickAccessToolBar.class);
        return bar instanceof QuickAccessToolBar ? (QuickAccessToolBar) bar : null;
    }
}
