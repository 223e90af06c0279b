// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** Shows the HTML source of a page. */
public interface ViewSourceHandler {
    void doViewSource(String title, String source);
}
