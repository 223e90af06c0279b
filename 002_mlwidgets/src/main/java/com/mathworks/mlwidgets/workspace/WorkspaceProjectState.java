/*
 * Saves the MATLAB base workspace as a MAT-file in the project's save folder and loads it back
 * when the project is loaded. save records the file name under a key, and load resolves that name
 * against the reader's save path. Both do nothing when MATLAB is not available, and a failed
 * MATLAB call becomes an IOException.
 */
package com.mathworks.mlwidgets.workspace;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.projects.ProjectReader;
import com.mathworks.mlwidgets.projects.ProjectStateContext;
import com.mathworks.mlwidgets.projects.ProjectStateInterface;
import com.mathworks.mlwidgets.projects.ProjectUtils;
import com.mathworks.mlwidgets.projects.ProjectWriter;

import java.io.File;
import java.io.IOException;

public class WorkspaceProjectState implements ProjectStateInterface
{
    private static final String DEFAULT_WS_PATH = "ProjWS.mat"; //$NON-NLS-1$
    private static final String WS_PATH_REFERENCE_KEY = "WorkspaceLocation"; //$NON-NLS-1$
    private static final Matlab sMatlab = new Matlab();

    public void initialize(ProjectStateContext context)
    {
    }

    public void importCurrentState(ProjectStateContext context)
    {
    }
    
    public void load(ProjectStateContext context, ProjectReader reader) 
        throws IOException
    {
        // A null result, as for a project saved without this key, skips loading.
        String relativePathName = reader.getSavedString(WS_PATH_REFERENCE_KEY);
        if (relativePathName != null && Matlab.isMatlabAvailable())
        {
            File fileName = new File(reader.getSavePath(), relativePathName);
            // A missing file is skipped silently rather than reported.
            if (fileName.exists())
            {
                try
                {
                    ProjectUtils.fevalAndWait(
                            "load", 0, fileName.getAbsolutePath()); //$NON-NLS-1$
                }
                catch (Exception e)
                {
                    throw new IOException("Could not load workspace");
                }
            }
        }
    }

    public void save(ProjectStateContext context, ProjectWriter writer)
            throws IOException
    {
        if(!Matlab.isMatlabAvailable())
        {
            return;
        }
        //Save workspace relative to the project save path, as ProjWS.mat:
        File defaultWorkspacePath = new File(writer.getSavePath(), DEFAULT_WS_PATH);
        // Only the relative name is stored, so load finds the file under whatever save path the
        // reader reports.
        writer.saveString(WS_PATH_REFERENCE_KEY, DEFAULT_WS_PATH);
        
        //Save; quotes in the path are doubled for both levels of string nesting
        String quotedPath = defaultWorkspacePath.getAbsolutePath().replace("'", "''''"); //$NON-NLS-1$ //$NON-NLS-2$
        try
        {
            // For a path a'b the quoted form is a''''b: evaluating the outer string leaves
            // save('a''b'), which then names a'b.
            ProjectUtils.evalAndWait(
                "evalin('base', 'save(''" + quotedPath + "'')')", 0); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        catch (Exception e)
        {
            throw new IOException("Could not save the workspace");
        }
    }
}
