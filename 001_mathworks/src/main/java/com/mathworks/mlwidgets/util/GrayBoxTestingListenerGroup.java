package com.mathworks.mlwidgets.util;

import java.util.HashMap;
import java.util.Map;

/**
 * One listener per class. Recording is enabled for a class only after a test calls
 * resetGrayBoxTestingListener for it.
 */
public class GrayBoxTestingListenerGroup {
    private static Map<Class<?>, GrayBoxTestingListener> sGrayBoxTestingListeners =
        new HashMap<Class<?>, GrayBoxTestingListener>();

    /**
     * Names that do not resolve to a class are silently ignored. The first call creates the
     * listener; later calls clear its log.
     */
    public static void resetGrayBoxTestingListener(String className) {
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return;
        }
        GrayBoxTestingListener g = sGrayBoxTestingListeners.get(clazz);
        if (g != null) {
            g.reset();
        } else {
            sGrayBoxTestingListeners.put(clazz, new GrayBoxTestingListener());
        }
    }

    public static void removeGrayBoxTestingListener(String className) {
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return;
        }
        sGrayBoxTestingListeners.remove(clazz);
    }

    public static boolean isRecorded(String className, Object[] eventData) {
        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return false;
        }
        // Throws NullPointerException if the class resolves but no listener was created by a reset
        // first.
        return sGrayBoxTestingListeners.get(clazz).isRecorded(eventData);
    }

    /**
     * Returns true if there is a GrayBoxTesting listener for
     * a specific class. In other words, if there is a
     * test that has asked to reset the gray box listener.
     * @param clazz the class to be checking listeners for.
     */
    public static boolean hasGrayBoxTestingListener(Class<?> clazz) {
        return sGrayBoxTestingListeners.containsKey(clazz);
    }

    /**
     * This method fires the GrayBoxTesting listener that will record
     * this event for later checking.
     *
     * @param clazz The caller (generally the CLASS calling this method)
     * @param eventData a list of event data. This is just a list of Objects
     */
    public static void fireGrayBoxTestingEvent(Class<?> clazz, Object ... eventData) {
        // Classes with no registered listener return at once, so firing costs only a map lookup
        // when no test is listening.
        if (!hasGrayBoxTestingListener(clazz)) {
            return;
        }
        sGrayBoxTestingListeners.get(clazz).record(eventData);
    }
}
