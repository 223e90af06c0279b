package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.IUndoManagerProvider;

/**
 *  IUndoManagerProvider that also supplies a WorkspaceUndoManager.
 */
interface IWorkspaceUndoManagerProvider extends IUndoManagerProvider
{
    /**
     * Gives the workspace-specific undo manager in addition to the generic one.
     */
    public WorkspaceUndoManager getWorkspaceUndoManager();
}
