// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** What a load failure handler may do with the browser. */
public interface BrowserNavigator {
    void setHtmlText(String html);
}
