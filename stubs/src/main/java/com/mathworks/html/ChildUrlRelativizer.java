// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** Tells whether a location lies below a parent location, and gives its path relative to it. */
public class ChildUrlRelativizer {
    private final String fParentBase;

    public ChildUrlRelativizer(Url parent) {
        String base = parent.getBaseUrl();
        fParentBase = base.endsWith("/") ? base : base + "/";
    }

    public boolean isChild(Url url) {
        return url != null && url.getBaseUrl().startsWith(fParentBase);
    }

    /** The location relative to the parent, with its parameters and target; null for a location outside it. */
    public RelativeUrl getRelativeUrlTo(Url url) {
        if (!isChild(url)) {
            return null;
        }
        return new RelativeUrl(url.getBaseUrl().substring(fParentBase.length()), url.getParameters(), url.getTarget());
    }
}
