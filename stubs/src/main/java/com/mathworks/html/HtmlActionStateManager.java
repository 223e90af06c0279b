// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

/** Brings the enabled state of actions up to date with the browser. */
public interface HtmlActionStateManager {
    void updateActionStates(HtmlActions actions);
}
