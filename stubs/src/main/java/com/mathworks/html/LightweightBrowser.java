// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.awt.Component;

/** A browser that shows web content in a component. */
public interface LightweightBrowser {
    Component getComponent();

    void load(String url);

    /** Runs a script in the page; the result as text, or null when the browser gives none. */
    String executeScript(String script);

    default void load(Url url) {
        load(url.toString());
    }

    void dispose();
}
