// Stand-in for the WebRenderer browser engine (commercial renderer, absent here): declarations only, written from its callers.
package com.webrenderer.event;

/** A browser event: a title, link or location. */
public class BrowserEvent {
    private String fTitle;
    private String fLink;
    private String fUrl;

    public String getTitle() {
        return fTitle;
    }

    public String getLink() {
        return fLink;
    }

    public String getURL() {
        return fUrl;
    }

    public void blockLoad() {
    }
}
