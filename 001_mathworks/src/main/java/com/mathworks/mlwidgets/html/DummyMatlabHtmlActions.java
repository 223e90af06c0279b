/*
 * Supplies an empty set of HTML actions, so anything built from them, such as HtmlActionsToolBar,
 * shows no controls.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlActionGroups;
import com.mathworks.html.StandardHtmlActionId;

import java.util.Collections;
import java.util.Map;

import javax.swing.Action;

/**
 * The actions of the dummy HTML component: there are none.
 */
class DummyMatlabHtmlActions implements MatlabHtmlActions {
    public Action getMatlabAction(MatlabActionId id) {
        // Returns null for every id, so callers must handle a missing action.
        return null;
    }

    public Map<StandardHtmlActionId, ? extends Action> getBasicActions() {
        return Collections.<StandardHtmlActionId, Action>emptyMap();
    }

    public HtmlActionGroups getCustomActionGroups() {
        // Returns a new groups object on each call.
        return new HtmlActionGroups();
    }

    public void removeNavigationActions() {
    }

    public void dispose() {
    }
}
