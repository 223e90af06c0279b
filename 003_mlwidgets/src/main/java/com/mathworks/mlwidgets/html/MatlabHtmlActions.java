/*
 * Adds to HtmlActions a way to fetch the Action for one of the three selection commands, keyed by
 * MatlabActionId.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlActions;

import javax.swing.Action;

public interface MatlabHtmlActions extends HtmlActions
{
    enum MatlabActionId
    {
        OPEN_SELECTION,
        HELP_ON_SELECTION,
        EVALUATE_SELECTION
    }

    Action getMatlabAction(MatlabActionId id);
}
