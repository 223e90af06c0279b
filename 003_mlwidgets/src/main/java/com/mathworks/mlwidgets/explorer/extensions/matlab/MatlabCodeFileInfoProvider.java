/*
 * Supplies decorations and action settings for explorer entries that are MATLAB code files and not
 * folders. The file type is looked up once under the "m-file-type" decoration, and the type name
 * and icon are both converted from that one value. The description comes from the file's H1 line
 * retriever, and the detail panel is built from the entry and its decorations. For View Help, each
 * selected entry is made reachable by MATLAB, a path-change dialog runs, and its completion
 * callback opens the help and finishes that entry's status. The per-entry statuses are combined
 * into one returned Status.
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
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileDecoration;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.dialog.PathChange;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.util.Converter;
import com.mathworks.util.DeferrableRetriever;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.StringUtils;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

public final class MatlabCodeFileInfoProvider implements FileInfoProvider, ActionProvider{
    public boolean isApplicable(FileSystemEntry entry) {
        // Folders are rejected before the location string is tested, so a folder whose name looks
        // like a code file is not handled here.
        return !entry.isFolder() && MLFileUtils.isMatlabCodeFile(entry.getLocation().toString());
    }

    public void configureDecorations(final FileSystemEntry file, FileDecorators decorators, FileDecorations decorations) {
        FileDecoration<MFileType> cmd = new FileDecoration<MFileType>("m-file-type");
        // The worker-thread runnable is not used: the type is computed at once and handed straight
        // to the callback.
        decorators.set(cmd, new DeferrableRetriever<MFileType>() {
            public void run(ParameterRunnable<MFileType> runnable, Runnable runnableFromWorkerThread) {
                runnable.run(MFileTypeFinder.findMFileType(file));
            }
        });
        // TYPE_NAME and ICON depend on the "m-file-type" decoration, so both come from the same
        // MFileType without a second lookup.
        decorators.set(
                CoreFileDecoration.TYPE_NAME,
                cmd,
                new Converter<MFileType, String>() {
                    public String convert(MFileType mfileType) {
                        return mfileType.getDescription();
                    }
                });
        decorators.set(
                CoreFileDecoration.ICON,
                cmd,
                new Converter<MFileType, Icon>() {
                    public Icon convert(MFileType mfileType) {
                        return mfileType.getIcon();
                    }
                });
        decorators.set(CoreFileDecoration.DESCRIPTION, new H1Retriever(file));
        // The panel is given as a class with its constructor arguments, the entry and the
        // decorations, rather than as a built instance.
        decorators.set(CoreFileDecoration.DETAIL_PANEL, MatlabCodeFileDetailPanel.class, new Object[]{file, decorations});
    }

    public void configureActions(ActionRegistry registry) {
        // Open as text, open outside MATLAB and import data are disabled and hidden from the
        // context menu for these files.
        registry.getAction(CoreActionID.OPEN_AS_TEXT).setEnabled(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.OPEN_AS_TEXT).setVisibleOnContextMenu(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB).setEnabled(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB).setVisibleOnContextMenu(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.IMPORT_DATA).setEnabled(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.IMPORT_DATA).setVisibleOnContextMenu(ActionConfiguration.NEVER);
        registry.getAction(CoreActionID.VIEW_HELP).setCode(
                SelectionMode.EXPLICIT_MULTIPLE_SELECTION,
                new StatusRunnable<ActionInput>() {
                    public Status run(ActionInput input) {
                        List<Status> statuses = new ArrayList<Status>();

                        for (FileSystemEntry entry : input.getSelection()) {
                            // Each status is added to the list before any work, so the combined
                            // status includes entries whose setup fails.
                            final Status currentStatus = new Status();

                            statuses.add(currentStatus);

                            try {
                                // The accessible entry is released inside the completion callback,
                                // after doc has been evaluated for it.
                                final FileSystemEntry matlabAccessible = MLFileSystemUtils.getMatlabAccessibleEntry(entry);
                                final File genericMatlabAccessible = new File(matlabAccessible.getLocation().toString());

                                // The window holding the explorer component is cast to Frame to
                                // own the path dialog, and the callback runs when that dialog
                                // completes.
                                new PathChange(
                                        (Frame)SwingUtilities.windowForComponent(input.getComponent()),
                                        ExplorerResources.getString("title"), //NON-NLS
                                        com.mathworks.mlwidgets.dialog.PathUpdateDialog.MSG_TO_VIEW_HELP,
                                        genericMatlabAccessible.getAbsolutePath(),
                                        genericMatlabAccessible,
                                        new CompletionObserver() {
                                            public void completed(int exitStatus, Object o) {
                                                String name = MatlabPath.getQualifiedFunctionOrMethodName(genericMatlabAccessible);
                                                Matlab matlab = new Matlab();
                                                // The qualified name goes through quoteSingleQuotes
                                                // before it is placed inside the single-quoted
                                                // MATLAB string given to doc.
                                                matlab.evalNoOutput("doc('" + StringUtils.quoteSingleQuotes(name) + "')");
                                                currentStatus.markCompleted();
                                                MLFileSystemUtils.releaseMatlabAccessibleEntry(matlabAccessible);
                                            }

                                        },
                                        "matlab_env_csh",
                                        true
                                        );
                            } catch (IOException e) {
                                // On an IOException the status is still marked completed, so the
                                // combined status is not left waiting for this entry.
                                currentStatus.markCompleted();
                            }

                        }

                        // This returns right away; each entry's part finishes later, when its
                        // completion callback marks it.
                        return new Status(statuses);
                    }
                });
    }

}
