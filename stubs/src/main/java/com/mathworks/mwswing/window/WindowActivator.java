// Stand-in for the platform's window helpers (com.mathworks.mwswing.window), written from its callers.
package com.mathworks.mwswing.window;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Gives the focus to a component each time its window is activated. */
public class WindowActivator extends WindowAdapter
{
    private final Component fComponent;

    public WindowActivator(Component component)
    {
        fComponent = component;
    }

    public void windowActivated(WindowEvent e)
    {
        fComponent.requestFocusInWindow();
    }
}
