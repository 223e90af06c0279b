/*
 * Completion callback for an evaluation: a nonzero execution status tells the undo manager to stop
 * receiving undoable edits, and a null manager makes it do nothing.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;

public class UndoerCompletionObserver
    implements CompletionObserver
{
    private WorkspaceUndoManager fUndoManager;

    public UndoerCompletionObserver(final WorkspaceUndoManager undoManager)
    {
        fUndoManager = undoManager;
    }

    public void completed(final int evalID, final Object result)
    {
        if (fUndoManager != null) {
            final int status = Matlab.getExecutionStatus(evalID);
            if (status != 0) {
                fUndoManager.doNotReceiveUndoableEdits();
            }
        }
    }
}
