// Stand-in for the WebRenderer browser engine (commercial renderer, absent here): declarations only, written from its callers.
package com.webrenderer.event;

/** A browser listener that does nothing. */
public class BrowserAdapter implements BrowserListener {
    public void onTitleChange(BrowserEvent event) {
    }

    public void onLinkChange(BrowserEvent event) {
    }

    public void onLoadIntercept(BrowserEvent event) {
    }
}
