/*
 * Adds an Open in GUIDE action for FIG-files in the Current Folder browser, using the same file
 * test as the FIG-file provider and supplying no FileInfo. configureActions defines the action,
 * enables it for figure files and attaches code for explicit multi-file selections. For each
 * selected document the code creates a Status and asks MATLAB to run guide on the file's path. The
 * code returns a Status built from these per-file statuses, and each one is marked completed when
 * MATLAB reports that its guide call has finished.
 */
package com.mathworks.mlwidgets.explorer.providers;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.FileInfo;
import com.mathworks.matlab.api.explorer.FileInfoProvider;
import com.mathworks.matlab.api.explorer.FileWithAttributes;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.actions.ActionPredicates;
import com.mathworks.mlwidgets.explorer.model.actions.CoreMenuSection;

import java.util.ArrayList;
import java.util.List;

/**
 * Provider of additional information and custom actions for GUIDE file type in the Current Folder browser.
 */
public class GUIDEFileInfoProvider implements FileInfoProvider, ActionProvider {

    /**
     * A single shared MATLAB handle evaluates the guide command for every selected file.
     */
    private static final Matlab sMatlab = new Matlab();

    /**
     * The definition has the key "context.openInGuide", sits in the OPEN menu section and has a
     * localized label. Because it is static, every registry receives the same definition object.
     */
    private static final ActionDefinition sOpenInGuideAction = new ActionDefinition("context.openInGuide",
                                                                                    CoreMenuSection.OPEN.getSection(),
                                                                                    ExplorerResources.getString("context.openInGuide"));

    public boolean isApplicable(final FileWithAttributes file) {
        return !file.isDirectory() && MLFileUtils.isFigFile(file.getAbsolutePath());
    }

    public FileInfo getFileInfo(final FileWithAttributes file) {
        return null;
    }

    public void configureActions(final ActionRegistry registry) {
        final ActionConfiguration config = registry.defineAction(sOpenInGuideAction);
        config.setEnabled(ActionPredicates.ALL_FIGURE_FILES);
        // Runs when one or more files are explicitly selected.
        config.setCode(SelectionMode.EXPLICIT_MULTIPLE_FILE_SELECTION, new StatusRunnable<ActionInput>() {
            public Status run(final ActionInput data) {
                final List<Status> allOpening = new ArrayList<Status>();
                // The raw double cast treats each selected item as a Document, and an item of any
                // other type fails with a ClassCastException.
                for (Document document : (List<Document>) (List) data.getSelection()) {
                    // Each file gets its own status so each opening can complete independently.
                    // With two files selected, two statuses go into the list.
                    final Status actionStatus = new Status(ExplorerResources.getString("progress.open.guide"), true);
                    allOpening.add(actionStatus);
                    openInGuide(document, actionStatus);
                }
                // Wraps the per-file statuses in the single Status that is returned to the caller.
                return new Status(allOpening);
            }
        });
    }

    /**
     * Builds the call guide('<path>') and evaluates it with console output. Completion is reported
     * through the observer, not through the return value; for example, the path C:\a'b.fig becomes
     * guide('C:\a''b.fig').
     */
    private static void openInGuide(Document doc, final Status actionStatus) {
        // Single quotes are doubled so the path stays one MATLAB string literal.
        sMatlab.evalConsoleOutput("guide('" + doc.getFile().getAbsolutePath().replace("'", "''") + "')", new CompletionObserver() {
            // The result code and the returned value are ignored, so any completion marks this
            // file's status done.
            public void completed(int i, Object ret) {
                actionStatus.markCompleted();
            }
        });
    }

}
