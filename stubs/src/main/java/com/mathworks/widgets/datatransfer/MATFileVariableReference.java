// Stand-in for the platform's variable drag-and-drop transfer types (com.mathworks.widgets.datatransfer), written from its callers.
package com.mathworks.widgets.datatransfer;

import java.io.File;
import java.io.Serializable;

/** A variable held in a MAT file, as dragged from a file browser. */
public class MATFileVariableReference implements Serializable
{
    private final File fFile;
    private final String fVariableName;

    public MATFileVariableReference(File file, String variableName)
    {
        fFile = file;
        fVariableName = variableName;
    }

    public File getFile()
    {
        return fFile;
    }

    public String getVariableName()
    {
        return fVariableName;
    }
}
