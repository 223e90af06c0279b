// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** Shows something in place of a page that could not be loaded. */
public interface PageLoadFailureHandler {
    void handleLoadFailure(LoadFailure failure, BrowserNavigator navigator, Url url);
}
