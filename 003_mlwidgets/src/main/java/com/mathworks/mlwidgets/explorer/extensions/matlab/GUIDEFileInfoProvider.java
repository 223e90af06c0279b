/*
 * Adds an "open in GUIDE" action for figure files outside MATLAB Online, using the same
 * applicability test as the other figure-file provider. The action accepts an explicit selection
 * of several files. For each file it creates its own progress Status and asks MATLAB to run guide
 * on that file. The per-file statuses are returned as one combined Status. Each per-file status is
 * marked completed when MATLAB reports completion, or at once if the file cannot be resolved.
 */
package com.mathworks.mlwidgets.explorer.extensions.matlab;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.FileDecorations;
import com.mathworks.matlab.api.explorer.FileDecorators;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates;
import com.mathworks.mlwidgets.explorer.model.actions.CoreMenuSection;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GUIDEFileInfoProvider implements FileInfoProvider, ActionProvider {
    /**
     * A single MATLAB bridge shared by all instances and used for every guide call.
     */
    private static final Matlab sMatlab = new Matlab();

    /**
     * Built once in the static block and reused for each registry in configureActions. It is
     * placed in the OPEN menu section with a localized label.
     */
    private static final ActionDefinition sOpenInGuideAction;

    static {
        sOpenInGuideAction = new ActionDefinition("context.openInGuide", CoreMenuSection.OPEN.getSection(), ExplorerResources.getString("context.openInGuide"));

    }

    @Override
    public boolean isApplicable(final FileSystemEntry file) {
        if (MatlabPlatformUtil.isMatlabOnline()) {
            return false;
        }

        return !file.isFolder() && MLFileUtils.isFigFile(file.getLocation().toString());
    }

    @Override
    public void configureDecorations(final FileSystemEntry file, final FileDecorators decorators, final FileDecorations decorations) {
        // nothing to do
    }

    @Override
    public void configureActions(final ActionRegistry actions) {
        final ActionConfiguration action = actions.defineAction(sOpenInGuideAction);
        // Enabled through a predicate over the selection, separately from the applicability test
        // above.
        action.setEnabled(ActionPredicates.ALL_FIGURE_FILES);
        action.setCode(SelectionMode.EXPLICIT_MULTIPLE_FILE_SELECTION, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(final ActionInput context) {
                // One status per file, in selection order, so the combined status tracks each open
                // on its own.
                final List<Status> actions = new ArrayList<Status>();
                for (final FileSystemEntry selectedFile : context.getSelection()) {
                    final Status actionStatus = new Status(ExplorerResources.getString("progress.open.guide"), true);
                    actions.add(actionStatus);
                    openInGuide(selectedFile, actionStatus);
                }
                // Returned right away; the statuses it contains complete later, as MATLAB finishes
                // each request.
                return new Status(actions);
            }
        });
    }

    /**
     * Resolves the entry through shortcuts and links, then to a location MATLAB can reach, before
     * building the guide command.
     */
    private static void openInGuide(final FileSystemEntry file, final Status actionStatus) {
        // use GUIDE to open this file
        try {
            final FileSystemEntry accessibleFile = MLFileSystemUtils.getMatlabAccessibleEntry(file.getSystem().followShortcutOrLink(file));
            // single quotes are doubled to keep the path inside the MATLAB string literal
            sMatlab.evalConsoleOutput("guide('" + accessibleFile.getLocation().toString().replace("'", "''") + "')", new CompletionObserver() {
                @Override
                public void completed(final int completionType, final Object result) {
                    // The status completes for every completion type; the result is not inspected.
                    actionStatus.markCompleted();
                }
            });
        } catch (final IOException e) {
            // If resolving the file fails, the status is still completed so it does not stay in
            // progress.
            actionStatus.markCompleted();
        }
    }
}
