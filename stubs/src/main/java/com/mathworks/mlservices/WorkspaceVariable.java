// Stand-in for the platform's mlservices classes (com.mathworks.mlservices), written from their callers.
package com.mathworks.mlservices;

/**
 * A variable (or an expression on one, e.g. s.a or c{2}) in an engine workspace. Workspace 0 is
 * the base (default) workspace.
 */
public class WorkspaceVariable {

    private String fName;
    private final int fWorkspaceID;

    public WorkspaceVariable(String name, int workspaceID) {
        fName = name;
        fWorkspaceID = workspaceID;
    }

    public String getVariableName() {
        return fName;
    }

    public void setVariableName(String name) {
        fName = name;
    }

    public int getWorkspaceID() {
        return fWorkspaceID;
    }

    public boolean isDefaultWorkspace() {
        return fWorkspaceID == 0;
    }

    /** The variable that the expression starts from: "s" for "s.a(2)". */
    public String getVariableBaseName() {
        int end = fName.length();
        for (char c : new char[] { '.', '(', '{' }) {
            int i = fName.indexOf(c);
            if (i >= 0 && i < end)
                end = i;
        }
        return fName.substring(0, end).trim();
    }

    /** The expression as the engine evaluates it in this variable's workspace. */
    public String getWorkspaceVariableNameTemp() {
        return fName;
    }

    public boolean equals(Object o) {
        return o instanceof WorkspaceVariable && ((WorkspaceVariable) o).fWorkspaceID == fWorkspaceID
                && ((WorkspaceVariable) o).fName.equals(fName);
    }

    public int hashCode() {
        return fName.hashCode() * 31 + fWorkspaceID;
    }

    public String toString() {
        return fName;
    }
}
