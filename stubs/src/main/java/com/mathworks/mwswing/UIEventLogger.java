// Stand-in for the platform's Swing wrappers (com.mathworks.mwswing): the user-interface event log, written from its callers.
package com.mathworks.mwswing;

/** Hands user gestures (clicks) to the logger that the application installs; without one they are dropped. */
public class UIEventLogger {
    /** Logs user gestures. */
    public interface Implementation {
        void logUserGesture(String id, java.awt.Component component, String sourceString, String targetString, java.util.Map<String, String> data);
    }

    private static volatile Implementation sImplementation;

    public static void setImplementation(Implementation implementation) {
        sImplementation = implementation;
    }

    public static void logClick(String id, java.awt.Component component) {
        Implementation i = sImplementation;
        if (i != null) i.logUserGesture(id, component, "click", null, java.util.Collections.<String, String>emptyMap());
    }
}
