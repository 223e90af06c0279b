/*
 * For MATLAB code files outside MATLAB Online, disables and hides the text, external-open and
 * import actions, and replaces View Help with code that handles each selected file on its own.
 * Each file gets a Status and is mapped to a MATLAB-accessible entry, then handed to a PathChange
 * with a completion observer. When the observer fires, it opens MATLAB doc for the file, completes
 * that status and releases the entry. The returned Status groups the per-file statuses.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.dialog.PathChange;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.util.StringUtils;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Targets MATLAB code files.
 */

public final class MatlabCodeFileActionProvider implements ActionProvider {
    public boolean isApplicable(final FileSystemEntry file) {
        if (MatlabPlatformUtil.isMatlabOnline()) {
            return false;
        }
        // A null entry is not applicable, which keeps the location lookup safe.
        return file != null && !file.isFolder() && MLFileUtils.isMatlabCodeFile(file.getLocation().toString());
    }

    public void configureActions(final ActionRegistry registry) {
        registry.getAction(CoreActionID.OPEN_AS_TEXT).setEnabled(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.OPEN_AS_TEXT).setVisibleOnContextMenu(ActionConfiguration.NEVER);

        registry.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB).setEnabled(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB).setVisibleOnContextMenu(ActionConfiguration.NEVER);

        registry.getAction(CoreActionID.IMPORT_DATA).setEnabled(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.IMPORT_DATA).setVisibleOnContextMenu(ActionConfiguration.NEVER);

        // Explicit multiple selection lets the handler receive several files at once.
        registry.getAction(CoreActionID.VIEW_HELP).setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, new StatusRunnable<ActionInput>() {
            @SuppressWarnings("unchecked")
            public Status run(final ActionInput input) {
                final List<Status> statuses = new ArrayList<Status>();
                // Raw cast; the selection is taken to hold FileSystemEntry items.
                final List<FileSystemEntry> files = (List<FileSystemEntry>) (List) input.getSelection();
                for (final FileSystemEntry fileSystemEntry : files) {
                    // Added to the list before any work, so every selected file has a status even
                    // when its lookup fails.
                    final Status status = new Status();
                    statuses.add(status);
                    try {
                        // May throw IOException, which completes this file's status at once.
                        final FileSystemEntry entry = MLFileSystemUtils.getMatlabAccessibleEntry(fileSystemEntry);
                        final File file = new File(entry.getLocation().toString());
                        // The owning frame comes from the action's component. The file is passed
                        // both as an absolute path and as a File.
                        new PathChange((Frame) SwingUtilities.windowForComponent(input.getComponent()),
                                       ExplorerResources.getString("title"),
                                       3,
                                       file.getAbsolutePath(),
                                       file,
                                       new CompletionObserver() {
                                           public void completed(final int i, final Object o) {
                                               // Looked up only when the observer fires, after
                                               // PathChange has run.
                                               final String qualifiedFunctionOrMethodName = MatlabPath.getQualifiedFunctionOrMethodName(file);
                                               // Escapes single quotes so the name stays inside the
                                               // single-quoted doc argument.
                                               new Matlab().evalNoOutput("doc('" + StringUtils.quoteSingleQuotes(qualifiedFunctionOrMethodName) + "')");
                                               status.markCompleted();
                                               // Releases the entry obtained above, and only after
                                               // doc has been called with the file's name.
                                               MLFileSystemUtils.releaseMatlabAccessibleEntry(entry);
                                           }
                                       },
                                       "matlab_env_csh",
                                       true);
                    } catch (IOException e) {
                        // No entry was obtained on this path, so there is nothing to release.
                        status.markCompleted();
                    }
                }
                // Built from all the per-file statuses, each completing on its own.
                return new Status(statuses);
            }
        });
    }
}
