/*
 * Fans workspace changes out to every registered ActionListener, chained through
 * AWTEventMulticaster in a single static field. A static initializer subscribes an observer to
 * workspace changes, so each change reaches the listeners with its integer summary as the event
 * id. refreshClients sends a notice of the same kind on demand.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlwidgets.workspace.MatlabWorkspaceListener;
import com.mathworks.mlwidgets.workspace.WhosInformation;
import com.mathworks.mlwidgets.workspace.WorkspaceChange;
import com.mathworks.mlwidgets.workspace.WorkspaceObserver;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Class used to monitor Matlab updates.
 */
public class ValueUpdateRegistry {
    private static ActionListener sListener = null;

    // interaction with the Workspace browser
    private static final InterestHandler INTEREST_HANDLER = new InterestHandler();

    static {
        MatlabWorkspaceListener.addWorkspaceChangeObserver(INTEREST_HANDLER);
    }

    private ValueUpdateRegistry() {}

    /**
     * Adding and removing are synchronized, and a null listener is ignored.
     */
    static synchronized void register(ActionListener aListener) {
        if (aListener == null) {
            return;
        }

        sListener = AWTEventMulticaster.add(sListener, aListener);
    }

    /**
     * Notifies clients about workspace changes.
     */
    public static void refreshClients() {
        // Reads the field without locking and notifies the listeners on the caller's thread, using
        // a fixed id and command.
        if (sListener != null) {
            sListener.actionPerformed(new ActionEvent(ValueUpdateRegistry.class,
                    1, "FOO"));
        }
    }

    static synchronized void unregister(ActionListener aListener) {
        if (aListener == null) {
            return;
        }

        sListener = AWTEventMulticaster.remove(sListener, aListener);
    }

    private static class InterestHandler implements WorkspaceObserver {
        public void workspaceUpdate(WorkspaceChange aChange, WhosInformation aInfo) {
            if (sListener != null) {
                // The event source is this handler, and the id is the change summarized as an
                // integer.
                sListener.actionPerformed(new ActionEvent(this, aChange.summarizeAsInt(),
                        "workspaceUpdate"));
            }
        }
    }

}
