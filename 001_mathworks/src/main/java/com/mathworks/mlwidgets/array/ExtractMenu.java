/*
 * Tracks the extract actions added through the typed add, so removeAll can detach each one's
 * identifier listener; actions added through other inherited add overloads are not tracked.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * ExtractMenu registers variable identifier listeners on its extract actions
 * and removes them again when the menu is cleared.
 */
public class ExtractMenu extends MJMenu
{
    private List<ExtractVariableAction> fExtractVariableActions;

    public ExtractMenu(String pLabel)
    {
        super(pLabel);
        fExtractVariableActions = new ArrayList<ExtractVariableAction>();
    }

    public void add(ExtractVariableAction pExtractVariableAction)
    {
        super.add(pExtractVariableAction);
        pExtractVariableAction.addVariableIdentifierListener();
        fExtractVariableActions.add(pExtractVariableAction);
    }

    /**
     * The list is cleared after detaching, so a later removeAll does not detach the same actions
     * twice.
     */
    public void removeAll()
    {
        super.removeAll();
        for (ExtractVariableAction eva: fExtractVariableActions)
        {
            eva.removeVariableIdentifierListener();
        }
        fExtractVariableActions.clear();
    }
}
