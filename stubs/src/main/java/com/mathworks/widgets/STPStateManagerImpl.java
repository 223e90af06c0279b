// Stand-in for the platform's widgets classes (com.mathworks.widgets), written from their callers.
package com.mathworks.widgets;

/** The syntax text pane's state manager: the stand-in pane keeps no code folds, so a file's node holds no pane state. */
public class STPStateManagerImpl implements StateManager {
    private static final STPStateManagerImpl sInstance = new STPStateManagerImpl();

    public static com.mathworks.widgets.StateManager getInstance() { return sInstance; }

    /** The file's node, as the caller made it: the pane adds nothing to it. */
    @Override
    public org.w3c.dom.Node saveState(com.mathworks.widgets.text.STPInterface pane, org.w3c.dom.Node node) { return node; }
}
