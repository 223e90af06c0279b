// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

public class ResolutionUtils {

    public static int scaleSize(int size) {
        return size;
    }

    public static int unScaleSize(int size) {
        return size;
    }

    /** Whether sizes are scaled for the screen resolution; scaleSize keeps sizes as they are. */
    public static boolean scalingEnabled() {
        return false;
    }
}
