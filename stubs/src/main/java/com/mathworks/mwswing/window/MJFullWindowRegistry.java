// Stand-in for the platform's window helpers (com.mathworks.mwswing.window), written from its callers.
package com.mathworks.mwswing.window;

import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The full-size windows that are showing (dialogs and frames of their own), in the order they came. */
public class MJFullWindowRegistry
{
    private static final List<Window> sWindows = new CopyOnWriteArrayList<Window>();

    public static void register(Window window)
    {
        if (!sWindows.contains(window))
            sWindows.add(window);
    }

    public static void unregister(Window window)
    {
        sWindows.remove(window);
    }
}
