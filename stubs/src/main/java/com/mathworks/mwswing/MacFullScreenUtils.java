// Stand-in for the platform's Swing wrappers (com.mathworks.mwswing): Mac full-screen support, written from its callers.
package com.mathworks.mwswing;

/** Full-screen windows on the Mac; not available on the platforms this stand-in runs on. */
public class MacFullScreenUtils {
    /** Enables the Mac's full-screen mode for the window; false when the platform has none. */
    public static boolean enableMacFullScreen(java.awt.Window window) {
        return false;
    }
}
