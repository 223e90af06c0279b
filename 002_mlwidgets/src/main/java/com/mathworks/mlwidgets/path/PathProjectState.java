/*
 * Saves and restores the MATLAB search path as part of a project. save writes the current path
 * into a pathdef.m file in the project's save folder and records that folder as a link to an
 * external file. load runs that file, if it exists, from inside its folder and then changes back.
 * initialize and importCurrentState do nothing, so the path state lives only in that file.
 */
package com.mathworks.mlwidgets.path;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlwidgets.projects.ProjectReader;
import com.mathworks.mlwidgets.projects.ProjectStateContext;
import com.mathworks.mlwidgets.projects.ProjectStateInterface;
import com.mathworks.mlwidgets.projects.ProjectUtils;
import com.mathworks.mlwidgets.projects.ProjectWriter;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.StringUtils;

import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * <code>PathProjectState</code> manages the MATLAB path while a Project is open.
 * 
 */
public class PathProjectState implements ProjectStateInterface {
    /**
     * Supplies the error dialog's title and message when load fails.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.path.resources.RES_PathBrowser");
    
    public PathProjectState() {}
    
    public void initialize(ProjectStateContext context) {}
    
    public void importCurrentState(ProjectStateContext context) {}
    
    public void save(ProjectStateContext context, ProjectWriter writer) {
        File projectDir = writer.getSavePath();
        // The name must match the file that load looks for in the same folder.
        File pathdef = new File(projectDir.getAbsolutePath(), "pathdef.m");
        
        ProjectUtils.fevalAndWait("path2rc", 0, pathdef.getAbsolutePath());
        
        writer.saveLinkToExternalFile(projectDir);
    }

    public void load(ProjectStateContext context, ProjectReader reader) {
        // A missing file leaves the current path untouched and reports nothing.
        File projectPathDefFile = new File(reader.getSavePath(), "pathdef.m");
        if (projectPathDefFile.exists()) {
            final String projectPath = projectPathDefFile.getParent();
            // The name here is always "pathdef.m", so the function name cut from it below is
            // "pathdef".
            final String projectDef = projectPathDefFile.getName();
            
            // Function name of the path definition file, without extension
            final String projectName = projectDef.substring(0,projectDef.indexOf("."));
            // Captured before the folder change so the evaluated code can return here.
            final String oldCwd = MatlabPath.getCWD();
            
            // Single quotes in folder names are doubled so each name stays a valid quoted string.
            try {
            // Change into the project folder, apply its path definition and
            // return to the previous folder, also on error.
            ProjectUtils.evalAndWait("try, builtin('cd','"+
                     StringUtils.quoteSingleQuotes(projectPath)+"'), "+
                     "path("+projectName+"), "+
                     "builtin('cd','"+StringUtils.quoteSingleQuotes(oldCwd)+"'); "+
                     "catch,"+
                     "builtin('cd','"+StringUtils.quoteSingleQuotes(oldCwd)+"'); "+
                     "rethrow(lasterror), end",0);
            } 
            catch (Exception e) {
                // Any exception from the evaluation, including a rethrown MATLAB error, shows only
                // this generic message.
                MJOptionPane.showMessageDialog(null, sRes.getString("plugin.loaderror"),
                                               sRes.getString("plugin.name"),
                                               JOptionPane.ERROR_MESSAGE);
            }
        }        
    }
}
