// Stand-in for the platform's util classes (com.mathworks.util), written from their callers.
package com.mathworks.util;

/** Reports problems that the program recovers from on standard error. */
public final class DebugUtils {

    private DebugUtils() {
    }

    public static boolean areAssertionsEnabled() {
        boolean enabled = false;
        assert enabled = true;
        return enabled;
    }

    /** Prints the exception; true, so that it can stand in an assert. */
    public static boolean outputException(Throwable t) {
        t.printStackTrace();
        return true;
    }

    /** Prints the warning; true, so that it can stand in an assert. */
    public static boolean warning(String message) {
        System.err.println("Warning: " + message);
        return true;
    }
}
