// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** Opens a location in the system's web browser; tells the listener whether it worked. */
public interface SystemBrowserStrategy {
    void openSystemBrowser(Url url, HtmlDataListener<Boolean> listener);
}
