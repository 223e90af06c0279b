// Stand-in for the platform's toolstrip look and feel (com.mathworks.toolstrip.plaf), written from its callers.
package com.mathworks.toolstrip.plaf;

import javax.swing.UIManager;

/** Puts the toolstrip's look into the UI defaults, once. */
public class TSLookAndFeel {
    private static boolean sInstalled;

    public static synchronized void install() {
        if (sInstalled) return;
        UIManager.put("ToolstripUI.installed", Boolean.TRUE);
        sInstalled = true;
    }
}
