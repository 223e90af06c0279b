package com.mathworks.mlwidgets.array;

import com.mathworks.mlwidgets.workspace.MatlabWorkspaceListener;
import com.mathworks.mlwidgets.workspace.WhosInformation;
import com.mathworks.mlwidgets.workspace.WorkspaceChange;
import com.mathworks.mlwidgets.workspace.WorkspaceObserver;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Broadcasts every MATLAB workspace change to all registered listeners; the observer is installed
 * once, when this class is first loaded.
 */
class ValueUpdateRegistry
{
    static
    {
        MatlabWorkspaceListener.addWorkspaceChangeObserver(new InterestHandler());
    }

    private static ActionListener sListener = null;

    private ValueUpdateRegistry(){}

    static synchronized void register(ActionListener l)
    {
        // If there's no listener, don't bother telling us.
        if (l == null)
        {

            return;
        }

        // Otherwise add it.
        sListener = AWTEventMulticaster.add(sListener, l);

    }

    static synchronized void unregister(ActionListener l)
    {
        // If there's no listener, don't bother telling us.
        if (l == null)
        {
            return;
        }

        // Otherwise remove it.
        sListener = AWTEventMulticaster.remove(sListener, l);
    }

    // For now, this is simple. Any change in the workspace, tell
    // all the data viewers to re-cache their blocks.
    private static class InterestHandler implements WorkspaceObserver
    {
        /**
         * Reads sListener without the class lock; the event id is the change summary, and the
         * command string carries no meaning.
         */
        public void workspaceUpdate(WorkspaceChange event, WhosInformation currentInfo)
        {
            if (sListener != null)
            {
                ActionEvent ae = new ActionEvent(this, event.summarizeAsInt(), "FOO");
                sListener.actionPerformed(ae);
            }
        }
    }
}
