// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** Handles a location that a lightweight browser is asked to load; true when it took it. */
public interface LightweightRequestHandler {
    boolean handled(Url url);
}
