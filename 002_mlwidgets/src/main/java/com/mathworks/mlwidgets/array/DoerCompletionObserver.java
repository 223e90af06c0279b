package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;

import javax.swing.event.UndoableEditEvent;

/**
 *  A CompletionObserver associated with an InvertableRunnable and a WorkspaceUndoManager that is
 *  notified as to whether the do was successfully executed or not. If so, it posts the
 *  InvertableRunnable's inverse to the undo manager; otherwise, it tells the undo manager
 *  not to receive undoable edits.
 */
public class DoerCompletionObserver implements CompletionObserver
{
    private InvertableRunnable fDoer;
    private WorkspaceUndoManager fUndoManager;

    public DoerCompletionObserver(InvertableRunnable doer, WorkspaceUndoManager manager)
    {
        fDoer = doer;
        fUndoManager = manager;
    }

    public void completed(int exitCode, Object result)
    {
        // Without an undo manager the outcome is ignored.
        if (fUndoManager != null)
        {
            // A status of 0 is taken as success; only then is the inverse recorded for undo.
            if (Matlab.getExecutionStatus(exitCode) == 0)
            {
                // Execution succeeded, so the inverse becomes undoable
                UndoableEditFromRunnables uerSave = new UndoableEditFromRunnables(fDoer.getInverse());
                // The source is senseless, except that it is non-null
                UndoableEditEvent ue = new UndoableEditEvent(this, uerSave);
                fUndoManager.undoableEditHappened(ue);
            }
            else
            {
                // On failure no inverse is posted, and the manager is told to stop taking undoable
                // edits.
                fUndoManager.doNotReceiveUndoableEdits();
            }
        }
    }
}
