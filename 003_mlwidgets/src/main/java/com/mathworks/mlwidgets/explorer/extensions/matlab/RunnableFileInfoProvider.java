/*
 * Applies to runnable MATLAB files and .mlapp files outside MATLAB Online, and reworks the
 * Explorer Run action for them. The Run label becomes save-and-run whenever any selected real file
 * has unsaved editor changes. Running passes each selected file through a PathChange check, then
 * saves the file if it is still dirty and executes it by its qualified name. Each file gets its
 * own Status, and these are returned as one combined Status. This provider adds no decorations.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mlservices.MLExecuteServices;
import com.mathworks.mlwidgets.dialog.PathChange;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.editorfs.EditorFileSystem;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.util.Converter;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * File information provider for runnable M-files. It provides the actions for runnable M-files.
 */
public final class RunnableFileInfoProvider implements FileInfoProvider, ActionProvider {
    /**
     * The title shown for the PathChange dialog raised when a file is run.
     */
    public static final String I18N_NAME = ExplorerResources.getString("title");

    @Override
    public boolean isApplicable(FileSystemEntry entry) {
        if(MatlabPlatformUtil.isMatlabOnline()){
            return false;
        } else {
            // Folders never match. Files match when MATLAB considers their location string
            // runnable, or when they have the mlapp extension.
            return !entry.isFolder() && (MLFileUtils.isMatlabRunnableFile(entry.getLocation().toString()) || entry.getLocation().checkExtension("mlapp"));
        }
    }

    public void configureDecorations(final FileSystemEntry entry, final FileDecorators decorators, FileDecorations fileDecorations) {
    }

    public void configureActions(final ActionRegistry registry) {
        // Change label of Run action
        registry.getAction(CoreActionID.RUN).setLabel(new Converter<ActionInput, String>() {
            public String convert(final ActionInput input) {
                // Returns null when no selected file is dirty, so no save-and-run label is
                // supplied in that case.
                if (isAnyFileDirty(input)) {
                    return ExplorerResources.getString("context.saveAndRun");
                } else {
                    return null;
                }
            }
        });

        // Adjust code for Run action
        registry.getAction(CoreActionID.RUN).setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, new StatusRunnable<ActionInput>() {
            public Status run(final ActionInput input) {
                // One Status per selected file. Each is completed either in the PathChange
                // callback or on an IOException, and all of them are merged at the return.
                final List<Status> statuses = new ArrayList<Status>();
                for (FileSystemEntry file : input.getSelection()) {
                    final Status currentStatus = new Status();
                    statuses.add(currentStatus);
                    try {
                        // A file that cannot be mapped to a MATLAB-accessible entry throws
                        // IOException. That file's status is then completed without the file being
                        // run.
                        final FileSystemEntry matlabAccessibleFile = MLFileSystemUtils.getMatlabAccessibleEntry(file);
                        final File accessibleFile = new File(matlabAccessibleFile.getLocation().toString());
                        final FileLocation fileLocation = matlabAccessibleFile.getLocation();
                        new PathChange((Frame) SwingUtilities.windowForComponent(input.getComponent()),
                                                    I18N_NAME, 0,
                                                    accessibleFile.getAbsolutePath(), accessibleFile, new CompletionObserver() {
                            public void completed(final int i, final Object o) {
                                // Dirtiness is checked again when the callback fires rather than
                                // when Run was chosen. The save is negotiated before execution, so
                                // the saved contents are what runs.
                                if (isFileDirty(fileLocation)) {
                                    FileStorageLocation location = new FileStorageLocation(accessibleFile);
                                    MLEditorServices.getEditorApplication().getEditor(location).negotiateSave();
                                }
                                // The command is the function or method name derived from the
                                // file, so a file inside a package or class folder runs under its
                                // qualified name.
                                MLExecuteServices.executeCommand(MatlabPath.getQualifiedFunctionOrMethodName(accessibleFile));
                                // Complete the action state.
                                currentStatus.markCompleted();
                            }
                        }, "matlab_env_csh", true);
                    } catch (IOException e) {
                        currentStatus.markCompleted();
                    }
                }
                return new Status(statuses);
            }
        });
    }

    public static boolean isAnyFileDirty(final ActionInput input) {
        // Only real entries are checked, and the first dirty one returns true. An empty selection
        // gives false.
        for (FileSystemEntry file : input.getSelection()) {
            if (file.isReal() &&
                isFileDirty(file.getLocation())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isFileDirty(FileLocation fileLocation) {
        // Asks the EditorFileSystem singleton whether the editor holds unsaved changes for this
        // location.
        return EditorFileSystem.getInstance().isDirty(fileLocation);
    }
}
