package com.mathworks.mlwidgets.explorertree;

import com.mathworks.util.ParameterRunnable;

import java.awt.Component;
import java.io.File;

/**
 * Carries out rename and delete on files shown in the explorer tree. Callers are expected to ask
 * canRename or canDelete before acting.
 */
public interface ExplorerTreeFileManager {
    /**
     * Does this <code>ExplorerTreeFileManager</code> support
     * renaming the given <code>File</code>.
     * @param file The <code>File</code>.
     * @return Whether the <code>File</code> can be renamed.
     */
    boolean canRename(File file);
    /**
     * Rename the given <code>File</code> to the target.
     * @param file The <code>File</code>.
     * @param target The new <code>File</code>.
     * @return Whether the <code>File</code> was renamed.
     */
    boolean rename(File file, File target);
    /**
     * Does this <code>ExplorerTreeFileManager</code> support
     * deleting the given <code>File</code>.
     * @param file The <code>File</code>.
     * @return Whether the <code>File</code> can be deleted.
     */
    boolean canDelete(File file);
    /**
     * Delete the given <code>File</code>s.
     * @param parent <code>Component</code>.
     * @param confirm Whether to confirm.
     * @param callback <code>ParameterRunnable</code> taking as a
     * parameter the <code>File</code> deleted.
     * @param files <code>File</code>s.
     * @return Whether the <code>File</code>s were deleted.
     */
    boolean delete(Component parent, boolean confirm, ParameterRunnable<File> callback, File... files);
}
