package com.mathworks.mlwidgets.workspace;

/**
 * Allows registration with a WorkspaceModel to handle WorkspaceCommandEvents.
 * 
 */
public interface WorkspaceCommandListener {

	/**
	 * Called with the event carrying the command string.
	 */
	public void workspaceCommandOccured(WorkspaceCommandEvent event);
}
