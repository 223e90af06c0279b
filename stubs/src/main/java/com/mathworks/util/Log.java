// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

public class Log {
    public static void logThrowable(java.lang.Throwable throwable) { throwable.printStackTrace(); }
    public static java.lang.Object logException(java.beans.IntrospectionException exception) { return null; }

    public static void log(String message) {
        System.err.println(message);
    }

    public static void printLn(String message) {
        System.err.println(message);
    }

    public static void logException(Throwable t) {
        t.printStackTrace();
    }

    public static void dumpStack() {
        Thread.dumpStack();
    }

    /** Log messages go to the error stream, so logging is always on. */
    public static boolean isLogging() {
        return true;
    }
}
