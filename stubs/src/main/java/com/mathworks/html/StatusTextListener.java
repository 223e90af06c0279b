// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** Told when the status text of a browser changes. */
public interface StatusTextListener {
    void statusChanged(StatusTextChangedEvent event);
}
