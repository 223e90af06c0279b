/*
 * Immutable snapshot of the controller's phase, with the project and its file where known.
 */
package com.mathworks.mlwidgets.projects;

import com.mathworks.mlwidgets.projects.model.Project;

import java.io.File;

public final class ProjectControllerState {

    /**
     * OPENING states carry only the file being loaded; PROJECT_OPEN and CLOSING carry the project;
     * CREATING and NO_PROJECT_OPEN carry neither.
     */
    public enum Type {
        OPENING,
        CLOSING,
        CREATING,
        PROJECT_OPEN,
        NO_PROJECT_OPEN
    };

    private final Type fType;
    private final File fFile;
    private final Project fProject;

    ProjectControllerState(final Type type) {
        this(type, (Project)null, (File)null);
    }

    ProjectControllerState(final Type type, final File projectFile) {
        this(type, (Project)null, projectFile);
    }

    /**
     * Takes the file from the project, so project must be non-null here.
     */
    ProjectControllerState(final Type type, final Project project) {
        this(type, project, project.getProjectFile());
    }

    ProjectControllerState(final Type type, final Project project, final File file) {
        fType = type;
        fFile = file;
        fProject = project;
    }

    public File getFile() {
        return fFile;
    }

    public Type getType() {
        return fType;
    }

    public Project getProject() {
        return fProject;
    }

}
