/*
 * Adds a "create zip" action to every file, placed relative to the Rename action. Running it
 * creates a Status and has ArchiveUtils write a .zip archive in the current folder. Its contents,
 * root and name depend on the selection. With nothing selected, the current folder itself is
 * archived relative to its parent; with a selection, the selected documents are archived relative
 * to the current folder. The same Status is returned and used by ArchiveUtils to report progress.
 */
package com.mathworks.mlwidgets.explorer.archive;

import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.matlab.api.explorer.FileWithAttributes;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.actions.ActionInputImpl;
import com.mathworks.mlwidgets.explorer.model.actions.CoreMenuSection;
import com.mathworks.util.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ArchiveActionProvider implements ActionProvider {
    private static final ActionDefinition CREATE_ZIP = new ActionDefinition("createZip", CoreMenuSection.NEW_RENAME_DELETE.getSection(), ExplorerResources.getString("context.zip"));

    /**
     * Every file qualifies, so the action is offered whatever the file type.
     */
    public boolean isApplicable(FileWithAttributes file) {
        return true;
    }

    public void configureActions(ActionRegistry registry) {
        // The action runs on a multiple selection or, when nothing is selected, on the current
        // location.
        registry.defineAction(CREATE_ZIP).setCode(SelectionMode.MULTIPLE_SELECTION_OR_CURRENT_LOCATION, new StatusRunnable<ActionInput>() {
            public Status run(ActionInput input) {
                return createArchive(input, ".zip");
            }
        });
        registry.setActionPosition(CREATE_ZIP, registry.getAction(CoreActionID.RENAME).getDefinition());
    }

    private static Status createArchive(ActionInput input, String archiveExtension) {
        Status status = new Status(ExplorerResources.getString("progress.archive.creating"), true);
        File archive = getDefaultArchive(input, archiveExtension);
        // The input is cast to ActionInputImpl to reach its table; any other ActionInput type
        // would throw ClassCastException here.
        ArchiveUtils.createArchive(((ActionInputImpl)input).getTable(),
                                   status,
                                   archive,
                                   getRoot(input),
                                   getSourceFileList(input),
                                   false);
        return status;
    }

    /**
     * With an empty selection, the single source is the current folder; otherwise each selected
     * document's file is used, in selection order.
     */
    private static List<File> getSourceFileList(ActionInput context) {
        if (context.getSelection().isEmpty()) {
            return Arrays.asList(new File(context.getLocation().getPath()));
        } else {
            List<File> result = new ArrayList<File>();
            for (Document document : context.getSelection()) {
                result.add(document.getFile());
            }
            return result;
        }
    }

    /**
     * Root against which archive entries are made relative. For location /a/b with no selection,
     * the root is /a, so entries start with b/; with a selection, the root is /a/b itself.
     */
    private static File getRoot(ActionInput context) {
        DocumentLocation root = context.getSelection().isEmpty() ? context.getLocation().getParent() : context.getLocation();
        return new File(root.getPath());
    }

    /**
     * The archive always goes in the current folder. With no selection, the base name is the
     * folder name, so folder "data" gives base "data" with ".zip". For one selection, the base is
     * its name, and for multiple selections an untitled name is used.
     */
    private static File getDefaultArchive(ActionInput context, String archiveExtension) {
        File path = new File(context.getLocation().getPath());

        if (context.getSelection().isEmpty()) {
            return FileUtils.getNextNamedFile(path, context.getLocation().getName(), archiveExtension, false, "", new FileFilter[0]);
        } else if (context.getSelection().size() == 1) {
            String name = context.getSelection().get(0).getName();
            if (!context.getSelection().get(0).isDirectory()) {
                // Only files lose their extension: "report.txt" gives "report", a folder "v1.2"
                // keeps its full name, and ".env" gives an empty base because the dot sits at
                // index 0.
                int index = name.lastIndexOf('.');
                if (index >= 0) {
                    name = name.substring(0, index);
                }
            }
            return FileUtils.getNextNamedFile(path, name, archiveExtension, false, "", new FileFilter[0]);
        } else {
            return FileUtils.getNextUntitledFile(path, archiveExtension, new FileFilter[0]);
        }
    }
}
