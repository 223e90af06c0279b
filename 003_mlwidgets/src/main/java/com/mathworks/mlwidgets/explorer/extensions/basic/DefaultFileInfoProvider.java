/*
 * Supplies default decorations for every file browser entry: icon, open icon, description, type
 * name, dirty flag, size and modification date. Cheap preliminary values are set first so an entry
 * can be shown at once: a generic document icon or the cached folder icon, plus an empty
 * description and type name. DeferrableRetrievers compute the real icon, open icon, type name,
 * dirty flag and date only when they are asked for, while the size is set eagerly.
 */
package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.jmi.MLFileIconUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileDecorationThreadingMode;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.mlwidgets.explorer.model.editorfs.EditorFileSystem;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.services.SystemServices;
import com.mathworks.util.DeferrableRetriever;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;

import java.io.File;

import javax.swing.Icon;

/**
 * This class provides the default tooltip description, type name, and icon for the file browser.
 */
public final class DefaultFileInfoProvider implements FileInfoProvider {
    /**
     * Computed once when the class loads. It uses the icon of MATLAB's toolbox folder when MATLAB
     * is available and the JVM's working directory otherwise, so folders get a real folder icon as
     * their preliminary value.
     */
    private static final Icon sDefaultFolderIcon = Matlab.isMatlabAvailable() ? 
            MLFileIconUtils.getFileIcon(new File(new File(Matlab.matlabRoot()), "toolbox"), true) 
            : MLFileIconUtils.getFileIcon(new File(System.getProperty("user.dir")), true);

    /**
     * Applies to every entry, files and folders alike.
     */
    @Override
    public boolean isApplicable(final FileSystemEntry file) {
        return true;
    }

    @Override
    public void configureDecorations(final FileSystemEntry file, final FileDecorators decorators, final FileDecorations decorations) {

        if (!file.isFolder()) {
            decorators.setPreliminary(CoreFileDecoration.ICON, FileTypeIcon.DOCUMENT.getIcon());
        } else {
            decorators.setPreliminary(CoreFileDecoration.ICON, sDefaultFolderIcon);
        }
        
        decorators.setPreliminary(CoreFileDecoration.DESCRIPTION, "");
        decorators.setPreliminary(CoreFileDecoration.TYPE_NAME, "");

        // Replaces the preliminary icon with the icon for the actual file or folder, looked up
        // from its location as a java.io.File.
        decorators.set(CoreFileDecoration.ICON, new DeferrableRetriever<Icon>() {
            @Override
            public void run(final ParameterRunnable<Icon> target, final Runnable errCallback) {
                target.run(MLFileIconUtils.getFileIcon(file.getLocation().toFile(), file.isFolder()));
            }
        });

        // Windows folders get a dedicated open icon. Every other entry reuses the ICON decoration,
        // fetched on a background thread and passed straight to this target.
        decorators.set(CoreFileDecoration.OPEN_ICON, new DeferrableRetriever<Icon>() {
            @Override
            public void run(final ParameterRunnable<Icon> target, final Runnable errCallback) {
                if (file.isFolder() && PlatformInfo.isWindows()) {
                    target.run(MLFileIconUtils.getWindowsOpenIcon(file.getLocation().toFile()));
                } else {
                    decorations.get(CoreFileDecoration.ICON,
                            false,
                            target,
                            FileDecorationThreadingMode.BACKGROUND_THREAD);
                }
            }
        });

        decorators.set(CoreFileDecoration.TYPE_NAME, new DeferrableRetriever<String>() {
            @Override
            public void run(final ParameterRunnable<String> target, final Runnable errCallback) {
                target.run(MLFileSystemUtils.getDefaultTypeName(file));
            }
        });

        // The dirty flag reflects unsaved changes in the editor
        decorators.set(CoreFileDecoration.IS_DIRTY_FLAG, new DeferrableRetriever<Boolean>() {
            @Override
            public void run(final ParameterRunnable<Boolean> target, final Runnable errCallback) {
                // Queried from the EditorFileSystem singleton by the entry's location each time
                // the flag is requested.
                target.run(EditorFileSystem.getInstance().isDirty(file.getLocation()));
            }
        });

        // Size is read when the decorations are configured rather than deferred, unlike the date,
        // which SystemServices formats only when requested.
        decorators.set(CoreFileDecoration.DISPLAY_SIZE, Long.valueOf(file.getSize()));

        decorators.set(CoreFileDecoration.DISPLAY_DATE, new DeferrableRetriever<String>() {
            @Override
            public void run(final ParameterRunnable<String> target, final Runnable errCallback) {
                target.run(SystemServices.formatDateTime(file.getDateModified()));
            }
        });
    }
}
