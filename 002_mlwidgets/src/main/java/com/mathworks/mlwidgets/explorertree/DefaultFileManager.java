package com.mathworks.mlwidgets.explorertree;

import com.mathworks.mlwidgets.util.UIFileUtils;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.services.FileEvent;
import com.mathworks.util.ParameterRunnable;

import java.awt.Component;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * A default implementation of the ExplorerTreeFileManager interface which
 * deletes, recycles and renames files on disk.
 */
public class DefaultFileManager implements ExplorerTreeFileManager {
    private static ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mlwidgets.explorertree.resources.RES_ExplorerTree");

    public boolean delete(final Component dialogParent, final boolean recycle,
            final ParameterRunnable<File> observer, final File... files) {
        // The observer is called once for each file reported deleted, with the path rebuilt from
        // the event's file name.
        UIFileUtils.deleteOrRecycleFiles(
                dialogParent,
                null /* gateway */,
                files,
                new UIFileUtils.RecycleBinObserver() {
                    public void alertingUser(boolean b) {}

                    public void update() {}

                    public void fileDeleted(FileEvent fileEvent) {
                        observer.run(new File(fileEvent.getFilename()));
                    }
                },
                recycle);

        // Always reports success; per-file results reach the caller only through the observer.
        return true;
    }

    public boolean canDelete(File file) {
        // A root path can't be deleted
        return file.getParentFile() != null;
    }

    public boolean canRename(File file) {
        // Return true if the file has a parent
        return file.getParentFile() != null;
    }

    /**
     * A rename is refused when another file already has the destination name, or when the
     * destination is in a different folder; in both cases an error dialog is shown and false is
     * returned.
     */
    public boolean rename(File srcFile, File destFile) {
        // If the destination equals the source this is a case-only rename,
        // so we don't care if the destination file exists.
        if (destFile.exists() && !destFile.equals(srcFile)) {
            MJOptionPane.showMessageDialog(null, MessageFormat.format(sRes.getString("error.renameToExistingFile"), srcFile.getName()),
                    sRes.getString("error.renameTitle"), MJOptionPane.ERROR_MESSAGE);
            return false;
        }

        boolean renamed = false;

        // Only renames within the same folder are allowed, no moves.
        if (destFile.getParentFile().equals(srcFile.getParentFile())) {
            // renameTo may fail for platform reasons, and that also ends in the general error
            // dialog.
            renamed = srcFile.renameTo(destFile);
        }

        if (!renamed) {
            MJOptionPane.showMessageDialog(null, MessageFormat.format(sRes.getString("error.renameGeneralError"), srcFile.getName()),
                    sRes.getString("error.renameTitle"), MJOptionPane.ERROR_MESSAGE);
        }
        return renamed;
    }
}
