// Stand-in for the platform's overlay manager (com.mathworks.desktop.overlay.impl), written from its callers.
package com.mathworks.desktop.overlay.impl;

import javax.swing.JComponent;

/** Marks components that paint as heavyweights, so overlays are placed around them. */
public final class DefaultOverlayManager {

    public static final String HEAVYWEIGHT_PROPERTY = "DefaultOverlayManager.heavyweight";

    private DefaultOverlayManager() {
    }

    public static void tagAsHeavyweight(JComponent component) {
        component.putClientProperty(HEAVYWEIGHT_PROPERTY, Boolean.TRUE);
    }
}
