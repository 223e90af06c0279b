// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** Told when a browser shows a new page. */
public interface PageChangedListener {
    void pageChanged(PageChangedEvent event);
}
