/*
 * Extends the HTML actions with a lookup of the Swing Action for opening, getting help on, or
 * evaluating the current selection.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlActions;

import javax.swing.Action;

public interface IMatlabHtmlActions extends HtmlActions
{
    enum MatlabActionId
    {
        OPEN_SELECTION,
        HELP_ON_SELECTION,
        EVALUATE_SELECTION
    }

    Action getMatlabAction(MatlabActionId id);
}
