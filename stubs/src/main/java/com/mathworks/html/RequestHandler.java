// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** Handles a navigation request of a browser; true when it took the request. */
public interface RequestHandler {
    boolean handleRequest(BrowserRequest request);
}
