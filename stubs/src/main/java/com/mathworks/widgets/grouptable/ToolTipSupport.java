// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;

/** Shows the tooltips of a grouping table's rows. */
public final class ToolTipSupport {
    private ToolTipSupport() {
    }

    public static void install(JComponent component) {
        ToolTipManager.sharedInstance().registerComponent(component);
    }

    /** Hides the tooltip that is showing over the component. */
    public static void hideTip(JComponent component) {
        ToolTipManager manager = ToolTipManager.sharedInstance();
        boolean enabled = manager.isEnabled();
        manager.setEnabled(false);
        manager.setEnabled(enabled);
    }

    public static void uninstall(JComponent component) {
        ToolTipManager.sharedInstance().unregisterComponent(component);
    }
}
