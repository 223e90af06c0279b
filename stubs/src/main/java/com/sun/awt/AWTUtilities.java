// Stand-in for the JDK-internal window utilities (com.sun.awt.AWTUtilities) that JDK 11 removed; written from its callers.
package com.sun.awt;

import java.awt.Color;
import java.awt.Window;

/** Window translucency through the public window interface. */
public class AWTUtilities {
    /** A window that is not opaque gets a transparent background. */
    public static void setWindowOpaque(Window window, boolean opaque) {
        // Unlike AWTUtilities, an opaque request does nothing here and never restores the
        // background.
        if (opaque) return;
        try {
            window.setBackground(new Color(0, 0, 0, 0));
        } catch (UnsupportedOperationException | java.awt.IllegalComponentStateException e) {
            // the window system keeps the window opaque
        }
    }

    /** Sets a window's opacity through the standard window API. */
    public static void setWindowOpacity(Window window, float opacity) {
        window.setOpacity(opacity);
    }

    /** Whether windows of the configuration can be drawn with per-pixel translucency. */
    public static boolean isTranslucencyCapable(java.awt.GraphicsConfiguration config) {
        return config != null && config.isTranslucencyCapable();
    }
}
