package com.mathworks.mlwidgets.workspace.graphics;

/**
 * Told by GraphingActionFactory when the set of graphing actions has changed.
 */
public interface IGraphingActionListener
{
    /**
     * Carries no details of the change, so the listener has to read the actions again.
     */
    void graphingActionsChanged();
}
