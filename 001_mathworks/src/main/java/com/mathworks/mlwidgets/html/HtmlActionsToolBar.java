/*
 * Fills the toolbar in two groups, navigation (back, forward, reload) and then find and print,
 * skipping any action the component lacks.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlActions;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.mwswing.MJToolBar;

import java.util.Map;

import javax.swing.Action;

/**
 * A toolbar with the navigation, find and print actions of an HTML component, those that it has.
 */
public class HtmlActionsToolBar extends MJToolBar {
    public HtmlActionsToolBar(HtmlActions actions) {
        Map<StandardHtmlActionId, ? extends Action> basic = actions.getBasicActions();
        boolean added = addActions(basic, StandardHtmlActionId.GO_BACK, StandardHtmlActionId.GO_FORWARD,
                                   StandardHtmlActionId.RELOAD);
        // The separator appears only when a navigation button was added. For example, with only
        // RELOAD and PRINT present, the bar shows Reload, a separator, then Print; with only PRINT
        // present, it shows Print alone.
        if (added) {
            addSeparator();
        }
        addActions(basic, StandardHtmlActionId.FIND, StandardHtmlActionId.PRINT);
    }

    /**
     * Adds the actions in the order given by ids and returns true when at least one of them was
     * present.
     */
    private boolean addActions(Map<StandardHtmlActionId, ? extends Action> basic, StandardHtmlActionId... ids) {
        boolean added = false;
        for (StandardHtmlActionId id : ids) {
            Action action = basic.get(id);
            if (action != null) {
                add(action);
                added = true;
            }
        }
        return added;
    }
}
