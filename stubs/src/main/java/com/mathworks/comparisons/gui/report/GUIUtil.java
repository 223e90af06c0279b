// Stand-in for the comparison framework's report utilities (com.mathworks.comparisons.gui.report), written from its callers.
package com.mathworks.comparisons.gui.report;

import java.awt.Component;
import java.awt.Window;
import javax.swing.SwingUtilities;

public class GUIUtil {
    private GUIUtil() { }

    /** The report that shows the component: closing it closes the window that holds the component. */
    public static ComparisonReport getOwningComparisonReport(final Component component) {
        return () -> {
            Window window = component == null ? null : SwingUtilities.getWindowAncestor(component);
            if (window != null) {
                window.dispose();
            }
        };
    }
}
