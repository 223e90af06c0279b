// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** Accepts or refuses a location. */
public interface UrlFilter {
    boolean acceptUrl(Url url);
}
