package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;

public class UndoerCompletionObserver implements CompletionObserver
{

    private WorkspaceUndoManager fUndoManager;

    public UndoerCompletionObserver(WorkspaceUndoManager undoManager)
    {
        fUndoManager = undoManager;
    }

    @Override
    public void completed(int taskId, Object obj)
    {
        // It could be the undo manager is null, don't want an NPE because of it.
        if (fUndoManager != null)
        {
            // A nonzero status means the execution did not complete successfully
            if( Matlab.getExecutionStatus(taskId) != 0)
            {
                // After a failed command, undo edits are no longer accepted so the undo history
                // does not record a change that did not happen.
                fUndoManager.doNotReceiveUndoableEdits();
            }
        }
    }
}
