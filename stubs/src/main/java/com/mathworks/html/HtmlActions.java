// Stand-in for the platform's HTML component library (com.mathworks.html), written from its callers.
package com.mathworks.html;

import java.util.Map;
import javax.swing.Action;

/** The actions of an HTML component: the standard ones and named groups of custom ones. */
public interface HtmlActions {
    Map<StandardHtmlActionId, ? extends Action> getBasicActions();

    HtmlActionGroups getCustomActionGroups();

    void removeNavigationActions();

    void dispose();
}
