// Stand-in for the platform's FactoryUtils (com.mathworks.util), written from its callers.
package com.mathworks.util;

public class FactoryUtils {
    public static java.lang.String getDirectorySeed() { return System.getProperty("user.dir"); }
    /** True on the engine's thread. */
    public static boolean isMatlabThread() {
        return com.mathworks.jmi.OctaveEngine.isEngineThread();
    }

    /** Runs the AWT events that are waiting, when called on the event thread; true when the application is shutting down. */
    public static boolean processPendingEvents() {
        if (java.awt.EventQueue.isDispatchThread()) {
            java.awt.EventQueue q = java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue();
            try {
                while (q.peekEvent() != null) {
                    java.awt.AWTEvent e = q.getNextEvent();
                    Object src = e.getSource();
                    if (e instanceof java.awt.ActiveEvent) ((java.awt.ActiveEvent) e).dispatch();
                    else if (src instanceof java.awt.Component) ((java.awt.Component) src).dispatchEvent(e);
                }
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return true;
            }
        } else {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return true;
            }
        }
        return false;
    }
}
