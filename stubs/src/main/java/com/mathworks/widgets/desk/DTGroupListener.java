// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

/** Hears what happens to a group. */
public interface DTGroupListener extends java.util.EventListener {
    void groupOpened(DTGroupEvent event);
    void groupClosed(DTGroupEvent event);
    void groupActivated(DTGroupEvent event);
    void groupDeactivated(DTGroupEvent event);
    void groupClosing(DTGroupEvent event);
    void groupDocked(DTGroupEvent event);
    void groupUndocked(DTGroupEvent event);
    void groupResized(DTGroupEvent event);
}
