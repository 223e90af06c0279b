// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** The history of a browser: where it is, back, forward, reload. */
public interface BrowserHistoryNavigator {
    Url getCurrentLocation();

    void setHtmlText(String html);

    boolean canGoBack();

    void goBack();

    boolean canGoForward();

    void goForward();

    void reload();
}
