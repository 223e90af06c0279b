// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.awt.Container;

/** Where a newly opened browser lives. */
public interface HtmlContainer {
    Container getContainer();

    void setCurrentLocation(Url url, boolean show);
}
