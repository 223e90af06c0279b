// Stand-in for the platform's overlays (com.mathworks.desktop.overlay): components shown over a window, written from their callers.
package com.mathworks.desktop.overlay;

import java.awt.Component;
import java.util.Map;
import java.util.WeakHashMap;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/** The overlay manager of the window that holds a component. */
public class OverlayManagers {
    private static final Map<JRootPane, OverlayManager> sManagers = new WeakHashMap<JRootPane, OverlayManager>();

    /** The manager of the component's root pane, or null when the component is in no window. */
    public static synchronized OverlayManager get(Component component) {
        JRootPane root = component instanceof JRootPane ? (JRootPane) component : SwingUtilities.getRootPane(component);
        if (root == null) return null;
        return sManagers.computeIfAbsent(root, OverlayManager::new);
    }
}
