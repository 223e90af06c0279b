// Stand-in for the window translucency utility of older JDKs (com.sun.awt), written from its callers.
package com.sun.awt;

import java.awt.Window;

/** Sets a window's opacity through the standard window API. */
public final class AWTUtilities {

    private AWTUtilities() {
    }

    public static void setWindowOpacity(Window window, float opacity) {
        window.setOpacity(opacity);
    }
}
