// Stand-in for the platform's utilities (com.mathworks.util): the web desktop status, written from its callers.
package com.mathworks.util;

/** Whether the web (JavaScript) desktop replaces this Swing desktop; this program has only the Swing desktop. */
public class WebuiStatus {
    public static boolean isWebuiEnabled() {
        return false;
    }
}
