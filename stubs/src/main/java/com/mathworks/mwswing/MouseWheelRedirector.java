// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class MouseWheelRedirector {

    /** Wheel redirection to the component under the pointer is a platform option; it is off here. */
    public static boolean isEnabled() {
        return Boolean.getBoolean("mwswing.mouseWheelRedirector");
    }
}
