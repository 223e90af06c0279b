package com.mathworks.mlwidgets.array;

import javax.swing.Action;

/**
 * Implemented by objects capable of being the source of
 * an action that opens the selection.
 */
public interface ISelectionOpenerProvider 
{
    /**
     * Returns the Action instance that causes the selection
     * to be opened.
     */
    Action getSelectionOpenerAction();
}
