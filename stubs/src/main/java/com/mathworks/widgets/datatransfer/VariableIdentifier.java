// Stand-in for the platform's variable drag-and-drop transfer types (com.mathworks.widgets.datatransfer), written from its callers.
package com.mathworks.widgets.datatransfer;

import java.io.Serializable;

/** Names a variable (or an expression on one) in a workspace: the base workspace is 0. */
public class VariableIdentifier implements Serializable
{
    private final String fName;
    private final String fExpression;
    private final int fWorkspaceID;

    public VariableIdentifier(String name, String expression)
    {
        this(name, expression, 0);
    }

    public VariableIdentifier(String name, String expression, int workspaceID)
    {
        fName = name;
        fExpression = expression;
        fWorkspaceID = workspaceID;
    }

    /** The variable name, or null when the identifier names only an expression. */
    public String getVariable()
    {
        return fName;
    }

    /** The expression that yields the value; the name when none was given. */
    public String getExpression()
    {
        return fExpression != null ? fExpression : fName;
    }

    public int getWorkspaceID()
    {
        return fWorkspaceID;
    }

    public String toString()
    {
        return getExpression();
    }
}
