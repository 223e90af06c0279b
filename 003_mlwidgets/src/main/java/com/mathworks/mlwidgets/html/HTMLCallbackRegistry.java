package com.mathworks.mlwidgets.html;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Gives each HTML renderer an id by which the engine can call it back. Renderers are held weakly, and
 * removed when they are disposed.
 */
public class HTMLCallbackRegistry {
    private static int sNextId = 0;
    private static final Map<Integer, WeakReference<HTMLCallbackProvider>> sRenderers =
            new HashMap<Integer, WeakReference<HTMLCallbackProvider>>();

    private HTMLCallbackRegistry() {
        // Static access only.
    }

    static synchronized int registerRenderer(HTMLCallbackProvider renderer) {
        // Ids count up from 0. Removing a renderer never frees its id for reuse.
        int id = sNextId++;
        // The registry holds its renderer only weakly. The entry itself stays until removeRenderer
        // is called with its id.
        sRenderers.put(id, new WeakReference<HTMLCallbackProvider>(renderer));
        return id;
    }

    static synchronized void removeRenderer(int id) {
        sRenderers.remove(id);
    }
}
