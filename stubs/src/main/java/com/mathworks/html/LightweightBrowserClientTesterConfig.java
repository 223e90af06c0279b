// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** What a test tool may read from a browser client: its location and HTML text. */
public interface LightweightBrowserClientTesterConfig {
    Url getBrowserUrl();

    String getHtmlText();
}
