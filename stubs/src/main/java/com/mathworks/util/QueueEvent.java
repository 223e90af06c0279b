// Stand-in for the platform's general utilities (com.mathworks.util), written from its callers.
package com.mathworks.util;

import javax.swing.SwingUtilities;

/** Work posted to the Swing event queue. */
public abstract class QueueEvent {
    public abstract void dispatch();

    public static void postQueueEvent(final QueueEvent event) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                event.dispatch();
            }
        });
    }
}
