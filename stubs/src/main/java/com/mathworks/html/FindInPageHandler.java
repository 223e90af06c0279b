// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** Opens and closes a find-in-page interface. */
public interface FindInPageHandler {
    void openFindInPage();

    void closeFindInPage();
}
