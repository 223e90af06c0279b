// Stand-in for the platform's desktop docking framework (com.mathworks.widgets.desk), written from its callers.
package com.mathworks.widgets.desk;

/** An empty DTGroupListener to extend. */
public class DTGroupAdapter implements DTGroupListener {
    public void groupOpened(DTGroupEvent event) { }
    public void groupClosed(DTGroupEvent event) { }
    public void groupActivated(DTGroupEvent event) { }
    public void groupDeactivated(DTGroupEvent event) { }
    public void groupClosing(DTGroupEvent event) { }
    public void groupDocked(DTGroupEvent event) { }
    public void groupUndocked(DTGroupEvent event) { }
    public void groupResized(DTGroupEvent event) { }
}
