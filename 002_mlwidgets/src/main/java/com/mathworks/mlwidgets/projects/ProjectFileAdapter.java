/*
 * No-op listener base: notifications are ignored, and deleting files or removing folders is always
 * refused.
 */
package com.mathworks.mlwidgets.projects;

import java.io.File;

public class ProjectFileAdapter implements ProjectFileListenerInterface {
    public boolean canDelete(File item) {
        return false;
    }

    public void fileAdded(File file) {
    }

    public void fileRemoved(File file) {
    }

    public void mainFileChanged(File file, String className) {
    }

    public boolean canRemoveFolder(File folder) {
        return false;
    }
}
