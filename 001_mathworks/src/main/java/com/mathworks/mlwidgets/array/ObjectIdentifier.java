package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.widgets.datatransfer.VariableIdentifier;

/**
 * VariableIdentifier which stores its value in memory on creation
 * to allow the variable name to be reused.
 */
public class ObjectIdentifier extends VariableIdentifier
{
    private String fKey;

    /**
     * Constructor which puts the variable value in memory for retrieval
     * using the given key
     * @param proxyName    String
     * @param identifier   String
     * @param key          String
     * @param workspaceID  int
     */
    public ObjectIdentifier(String proxyName, String identifier, String key, int workspaceID)
    {
        super(proxyName, identifier, workspaceID);
        fKey = key;
        if (Matlab.isMatlabAvailable()) {
            // The base workspace, ID 0, is read directly; other workspaces are read through
            // evalin.
            if (workspaceID == 0) {
                String storeString = "arrayviewfunc('storeValue','" + key + "'," + identifier + ")";
                // Runs with no listener, so the result of the store is not reported.
                new Matlab().eval(storeString, (MatlabListener)null);
            }
            else {
                // An identifier ending in a quote, such as a transpose, needs the quote doubled to
                // close the string literal.
                String quote = identifier.endsWith("'") ? "''" : "'";
                StringBuilder evalinbuilder = new StringBuilder("evalin(workspacefunc('getworkspace', ");
                evalinbuilder.append(workspaceID);
                evalinbuilder.append("), '");
                evalinbuilder.append(identifier);
                evalinbuilder.append(quote);
                evalinbuilder.append(")");
                String storeString = "arrayviewfunc('storeValue','" + key + "'," + evalinbuilder + ")";
                new Matlab().eval(storeString, (MatlabListener)null);
            }
        }
    }

    public String getKey()
    {
        return fKey;
    }
}
