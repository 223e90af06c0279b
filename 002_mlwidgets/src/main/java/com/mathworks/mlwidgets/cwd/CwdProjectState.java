/*
 * Keeps the working folder as project state: saving writes the current folder under the "cwd" key,
 * and loading sets the folder from that key. Initializing and importing the current state do
 * nothing.
 */
package com.mathworks.mlwidgets.cwd;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mlwidgets.projects.ProjectReader;
import com.mathworks.mlwidgets.projects.ProjectStateContext;
import com.mathworks.mlwidgets.projects.ProjectStateInterface;
import com.mathworks.mlwidgets.projects.ProjectWriter;

public class CwdProjectState implements ProjectStateInterface {
    public void initialize(ProjectStateContext context) {
    }

    public void importCurrentState(ProjectStateContext context) {
    }

    public void load(ProjectStateContext context, ProjectReader reader) {
        String cwdFromProject = reader.getSavedString("cwd");
        // When the saved value is null, the current folder stays as it was.
        if (cwdFromProject != null) {
            MatlabPath.setCWD(cwdFromProject);
        }
    }

    public void save(ProjectStateContext context, ProjectWriter writer) {
        String cwd = MatlabPath.getCWD();
        writer.saveString("cwd", cwd);
    }
}
