/*
 * Names MATLAB-specific HTML actions and looks each one up by its constant name in the
 * "MatlabActions" custom action group of an HtmlActions set.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlActionGroup;
import com.mathworks.html.HtmlActions;

import javax.swing.Action;

public enum MatlabHtmlActionId
{
    OPEN_SELECTION,
    HELP_ON_SELECTION,
    EVALUATE_SELECTION;

    public static final String MATLAB_ACTIONS_GROUP_ID = "MatlabActions";

    public Action getAction(HtmlActions actions)
    {
        HtmlActionGroup actionGroup = getMatlabActionGroup(actions);
        if (actionGroup != null) {
            // The enum constant's name is the lookup key, so renaming a constant breaks the
            // lookup.
            return actionGroup.getCustomAction(toString());
        }

        // Returned when the component has no "MatlabActions" group.
        return null;
    }

    public static HtmlActionGroup getMatlabActionGroup(HtmlActions actions)
    {
        return actions.getCustomActionGroups().getCustomActionGroup(MATLAB_ACTIONS_GROUP_ID);
    }
}
