// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** Decides on and places new browsers that an HTML panel opens. */
public interface NewBrowserListener {
    boolean newBrowserRequested(NewBrowserEvent event);

    HtmlContainer afterNewBrowserCreated(NewBrowserEvent event, HtmlPanel htmlPanel);
}
