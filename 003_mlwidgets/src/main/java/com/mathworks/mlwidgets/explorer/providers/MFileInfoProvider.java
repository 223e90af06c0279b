/*
 * Gives the explorer its view of non-directory MATLAB code files and their actions. getFileInfo
 * reads the file with MFileTypeFinder to choose the icon and type description, and pairs them with
 * a new MFileDetailPanel and an H1ExtraInfo for the same file. configureActions disables and hides
 * "open as text", "open outside" and "import data". It also replaces "view help" so each selected
 * document first goes through a PathChange prompt and, once that completes, runs MATLAB's doc on
 * the file's qualified function or method name.
 */
package com.mathworks.mlwidgets.explorer.providers;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.FileInfo;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileWithAttributes;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.dialog.PathChange;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.util.StringUtils;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public final class MFileInfoProvider implements FileInfoProvider, ActionProvider {
    /**
     * This localized title is used as the title of the PathChange prompt.
     */
    public static final String I18N_NAME = ExplorerResources.getString("title");
    /**
     * A single Matlab instance is shared by every help request from this class.
     */
    private static final Matlab sMatlab = new Matlab();

    @Override
    public boolean isApplicable(FileWithAttributes file) {
        return !file.isDirectory() && MLFileUtils.isMFile(file.getAbsolutePath());
    }

    @Override
    public FileInfo getFileInfo(FileWithAttributes file) {
        MFileType type = MFileTypeFinder.findMFileType(file.getFile());
        return new FileInfo(type.getIcon(), type.getDescription(), new MFileDetailPanel(), new H1ExtraInfo(file.getFile()));
    }

    @Override
    public void configureActions(final ActionRegistry actionRegistry) {
        actionRegistry.getAction(CoreActionID.OPEN_AS_TEXT).setEnabled(ActionConfiguration.NEVER);
        actionRegistry.getAction(CoreActionID.OPEN_AS_TEXT).setVisibleOnContextMenu(ActionConfiguration.NEVER);
        actionRegistry.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB).setEnabled(ActionConfiguration.NEVER);
        actionRegistry.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB).setVisibleOnContextMenu(ActionConfiguration.NEVER);
        actionRegistry.getAction(CoreActionID.IMPORT_DATA).setEnabled(ActionConfiguration.NEVER);
        actionRegistry.getAction(CoreActionID.IMPORT_DATA).setVisibleOnContextMenu(ActionConfiguration.NEVER);
        actionRegistry.getAction(CoreActionID.VIEW_HELP).setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, new StatusRunnable<ActionInput>() {
                @Override
                public Status run(final ActionInput input) {
                    // There is one child Status per selected document. The combined Status is
                    // returned at once, and each child is marked completed only when its
                    // PathChange callback has issued the doc call.
                    final List<Status> children = new ArrayList<Status>();
                    for (final Document document : (List<Document>) (List) input.getSelection()) {
                        final Status currentStatus = new Status();
                        children.add(currentStatus);
                        // The component's window is cast to Frame, so it must be a Frame or null
                        // for the cast to succeed.
                        new PathChange((Frame)SwingUtilities.windowForComponent(input.getComponent()), I18N_NAME, ExplorerResources.getString("msg.ToViewHelp"),
                                       document.getFile().getAbsolutePath(), document.getFile(), new CompletionObserver() {
                                           @Override
                                           public void completed(final int tag, final Object argument) {
                                               // The name is resolved only inside the callback,
                                               // after the path prompt completes.
                                               String qualifiedPath = MatlabPath.getQualifiedFunctionOrMethodName(document.getFile());
                                               // The name is passed through quoteSingleQuotes
                                               // before it goes into the single-quoted MATLAB
                                               // literal.
                                               sMatlab.evalNoOutput("doc('" + StringUtils.quoteSingleQuotes(qualifiedPath) + "')");
                                               currentStatus.markCompleted();
                                           }
                                       }, "matlab_env_csh");
                    }
                    return new Status(children);
                }
            });
    }
}
