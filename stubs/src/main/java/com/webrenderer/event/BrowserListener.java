// Stand-in for the WebRenderer browser engine (commercial renderer, absent here): declarations only, written from its callers.
package com.webrenderer.event;

/** Told about title, link and navigation changes of a browser. */
public interface BrowserListener {
    void onTitleChange(BrowserEvent event);

    void onLinkChange(BrowserEvent event);

    void onLoadIntercept(BrowserEvent event);
}
