// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** A browser shows a new page: its title and location. */
public class PageChangedEvent {

    private final String fTitle;
    private final Url fNewUrl;

    public PageChangedEvent(String title, Url newUrl) {
        fTitle = title;
        fNewUrl = newUrl;
    }

    public String getTitle() {
        return fTitle;
    }

    public Url getNewUrl() {
        return fNewUrl;
    }
}
