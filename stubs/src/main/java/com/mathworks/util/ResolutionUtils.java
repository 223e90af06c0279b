// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

public class ResolutionUtils {

    public static int scaleSize(int size) {
        return size;
    }

    public static int unScaleSize(int size) {
        return size;
    }
}
