// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class GlobalCursor {

    private static final java.util.Map<java.awt.Window, java.awt.Cursor> sSaved = new java.util.WeakHashMap<java.awt.Window, java.awt.Cursor>();

    public static void setWait(java.awt.Window w) {
        if (w == null) return;
        if (!sSaved.containsKey(w)) sSaved.put(w, w.getCursor());
        w.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));
    }

    public static void clear(java.awt.Window w) {
        if (w == null) return;
        java.awt.Cursor c = sSaved.remove(w);
        w.setCursor(c != null ? c : java.awt.Cursor.getDefaultCursor());
    }
    public static java.lang.Object set(com.mathworks.mwswing.MJFrame frame, java.awt.Cursor cursor) { return null; }

    /** Sets (true) or clears (false) the wait cursor of the window. */
    public static void setWait(java.awt.Window w, boolean wait) {
        if (wait) setWait(w);
        else clear(w);
    }
}
