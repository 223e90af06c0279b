// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

public class NativeJavaSwitch {

    /** Native libraries are not loaded in this stand-in (no native command window). */
    public static boolean isLoadingEnabled() {
        return false;
    }
}
