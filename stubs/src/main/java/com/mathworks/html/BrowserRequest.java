// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.util.Set;

/** A navigation request: the location asked for, where it came from, what it changes. */
public class BrowserRequest {

    public enum Origin { USER_INTERACTION, PROGRAMMATIC }

    private final Url fUrl;
    private final Url fPrevious;
    private final Origin fOrigin;

    public BrowserRequest(Url url, Url previous, Origin origin) {
        fUrl = url;
        fPrevious = previous;
        fOrigin = origin;
    }

    public Url getUrl() {
        return fUrl;
    }

    public Origin getOrigin() {
        return fOrigin;
    }

    /** True when the request changes only the given parts of the current location. */
    public boolean isChangeOfUrlParts(Url.UrlPart... parts) {
        if (fPrevious == null || fUrl == null) {
            return false;
        }
        Set<Url.UrlPart> diff = fUrl.diffTo(fPrevious);
        for (Url.UrlPart p : parts) {
            diff.remove(p);
        }
        return diff.isEmpty() && !fUrl.diffTo(fPrevious).isEmpty();
    }
    public Url getPreviousUrl() { return fPrevious; }
}
