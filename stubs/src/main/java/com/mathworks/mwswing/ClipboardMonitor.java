// Stand-in for the platform's Swing wrappers and utilities (com.mathworks.mwswing), written from its callers.
package com.mathworks.mwswing;

public class ClipboardMonitor {

    private static final java.util.List<ClipboardListener> sListeners = new java.util.concurrent.CopyOnWriteArrayList<ClipboardListener>();

    public static void addListener(ClipboardListener listener) {
        sListeners.add(listener);
    }

    public static void removeListener(ClipboardListener listener) {
        sListeners.remove(listener);
    }

    /** The flavors that the system clipboard holds now (none where there is no clipboard). */
    public static java.awt.datatransfer.DataFlavor[] getFlavors() {
        try {
            return java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().getAvailableDataFlavors();
        } catch (Exception e) {
            return new java.awt.datatransfer.DataFlavor[0];
        }
    }
}
