// Stand-in for the host engine's file icons (com.mathworks.jmi.MLFileIconUtils): the look and feel's file and folder icons.
package com.mathworks.jmi;

import java.io.File;
import javax.swing.Icon;
import javax.swing.UIManager;

public final class MLFileIconUtils {
    private MLFileIconUtils() {
    }

    public static Icon getFileIcon(File file, boolean isDirectory) {
        return UIManager.getIcon(isDirectory ? "FileView.directoryIcon" : "FileView.fileIcon");
    }

    /** The icon of an opened folder (the look and feel has one folder icon). */
    public static Icon getWindowsOpenIcon(File file) {
        return getFileIcon(file, file.isDirectory());
    }
}
