/*
 * Handles the completion of a MATLAB evaluation that changed the workspace. On success it wraps
 * the doer's inverse in an undoable edit and reports it to the undo manager. On failure it tells
 * the manager to stop receiving edits and, if messages are enabled, shows an error dialog. Nothing
 * happens when no undo manager was given, not even the dialog.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabException;

import javax.swing.event.UndoableEditEvent;

public class DoerCompletionObserver implements CompletionObserver
{
    private InvertableRunnable fDoer;
    private WorkspaceUndoManager fUndoManager;
    private boolean fShowMessages = false;
    private String fPreferedMessage = null;

    public DoerCompletionObserver(InvertableRunnable pDoer,
            WorkspaceUndoManager pUndoManager)
    {
        this(pDoer, pUndoManager, false,null);
    }

    public DoerCompletionObserver(InvertableRunnable pDoer,
            WorkspaceUndoManager pUndoManager, boolean pShowMessages)
    {
        this(pDoer, pUndoManager, pShowMessages,null);
    }

    /**
     * Messages are shown exactly when a preferred message is given.
     */
    public DoerCompletionObserver(InvertableRunnable pDoer,
                                  WorkspaceUndoManager pUndoManager, String pPreferedMessage)
    {
        this(pDoer, pUndoManager, pPreferedMessage != null,pPreferedMessage);
    }

    public DoerCompletionObserver(InvertableRunnable pDoer,
                                  WorkspaceUndoManager pUndoManager, boolean pShowMessages,
                                  String pPreferedMessage)
    {
        super();
        fDoer = pDoer;
        fUndoManager = pUndoManager;
        fShowMessages = pShowMessages;
        fPreferedMessage = pPreferedMessage;
    }

    /**
     * Picks the message in this order: the preferred message, then the error's text when it is a
     * MatlabException or String, then the status.Error resource.
     */
    public void completed(int pID, Object pError)
    {
        if (fUndoManager != null)
        {
            // Status 0 means the evaluation completed normally
            if (Matlab.getExecutionStatus(pID) == 0)
            {
                // The undo entry is built from the doer's inverse, so undoing reverses the
                // completed change.
                UndoableEditFromRunnables undoRunnable = new UndoableEditFromRunnables(fDoer.getInverse());
                UndoableEditEvent undoEvent = new UndoableEditEvent(this,
                        undoRunnable);
                fUndoManager.undoableEditHappened(undoEvent);
            }
            else
            {
                fUndoManager.doNotReceiveUndoableEdits();
                if (fShowMessages)
                {
                    // Initial message default
                    String What = ArrayUtils.getResource("status.Error");
                    if (null != fPreferedMessage)
                    {
                        What = fPreferedMessage;
                    }
                    else if (pError != null && (pError instanceof MatlabException ||
                                                pError instanceof String))
                    {
                        // If we do have the proper information, change the message
                        What = pError.toString();
                    }
                    ArrayDialog.showErrorDialog(What);
                }
            }
        }
    }
}
