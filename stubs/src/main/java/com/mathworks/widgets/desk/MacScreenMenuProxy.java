// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

import java.util.HashMap;
import java.util.Map;
import javax.swing.Action;
import javax.swing.JMenuItem;

/** The screen menu of a frame on the Mac: named items that stand for desktop actions. */
public class MacScreenMenuProxy {
    protected final DTFrame fFrame;
    protected final Map<String, JMenuItem> fItemMap = new HashMap<String, JMenuItem>();

    public MacScreenMenuProxy(DTFrame frame) { fFrame = frame; }

    public JMenuItem getItem(String name) { return fItemMap.get(name); }

    /** A menu item that runs an action. */
    protected static class MenuItemProxy extends JMenuItem {
        public MenuItemProxy(Action action) { super(action); }
    }
}
