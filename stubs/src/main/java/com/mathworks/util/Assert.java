// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

public class Assert {

    public static void _assert(boolean condition) {
        if (!condition) throw new AssertionError();
    }

    public static void _assert(boolean condition, String message) {
        if (!condition) throw new AssertionError(message);
    }
}
