/*
 * Declares one callback that receives a workspace change with its WhosInformation.
 */
package com.mathworks.mlwidgets.workspace;

public interface WorkspaceObserver {
    public void workspaceUpdate(WorkspaceChange wc, WhosInformation info);
}
