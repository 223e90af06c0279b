// Stand-in for the platform's mlservices classes (com.mathworks.mlservices), written from their callers.
package com.mathworks.mlservices;

/** A variable of the base workspace, named only. */
public class WorkspaceVariableAdaptor extends WorkspaceVariable {

    public WorkspaceVariableAdaptor(String name) {
        super(name, 0);
    }
}
