// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The request handlers of a lightweight browser, asked in turn about each location it is to load. */
public class LightweightRequestHandling {

    private final List<LightweightRequestHandler> fHandlers = new CopyOnWriteArrayList<LightweightRequestHandler>();

    public void addLightweightRequestHandler(LightweightRequestHandler handler) {
        fHandlers.add(handler);
    }

    public void removeLightweightRequestHandler(LightweightRequestHandler handler) {
        fHandlers.remove(handler);
    }

    /** True when a handler took the location. */
    public boolean handled(Url url) {
        if (url == null) {
            return false;
        }
        for (LightweightRequestHandler h : fHandlers) {
            if (h.handled(url)) {
                return true;
            }
        }
        return false;
    }
}
