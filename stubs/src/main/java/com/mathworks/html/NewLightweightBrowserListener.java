// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** Decides on and places new lightweight browsers. */
public interface NewLightweightBrowserListener {
    boolean newBrowserRequested(NewBrowserEvent event);

    HtmlContainer afterNewBrowserCreated(NewBrowserEvent event, LightweightBrowser browser);
}
