/*
 * Event that carries a workspace command string along with its source object, as delivered to
 * WorkspaceCommandListener implementations.
 */
package com.mathworks.mlwidgets.workspace;

import javax.swing.event.ChangeEvent;

/**
 * Event object containing WorkspaceCommand code.
 * 
 */
public class WorkspaceCommandEvent extends ChangeEvent {

    private String fCommand;
    public WorkspaceCommandEvent(String command, Object source) {
        super(source);
        fCommand = command;
    }
    
    public String getCommand() {
        return fCommand;
    }

}
