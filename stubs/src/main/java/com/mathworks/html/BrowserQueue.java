// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import javax.swing.SwingUtilities;

/** Runs work for the browsers later, in order, on the Swing event thread (where the stand-in browsers live). */
public final class BrowserQueue {

    private BrowserQueue() {
    }

    public static void invokeLater(Runnable r) {
        SwingUtilities.invokeLater(r);
    }
}
