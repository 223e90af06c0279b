/*
 * Callbacks for project file changes, plus two checks that can refuse a file deletion or folder
 * removal.
 */
package com.mathworks.mlwidgets.projects;

import java.io.File;

public interface ProjectFileListenerInterface {

    void fileAdded(File file);

    void fileRemoved(File file);

    void mainFileChanged(File file, String className);

    boolean canDelete(File file);

    boolean canRemoveFolder(final File folder);

}
