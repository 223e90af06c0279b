/*
 * In MATLAB Online, replaces Open for every entry and redefines when Open is enabled. open goes
 * through the underlying entries of the selection. A folder, or an entry whose link resolves to a
 * folder, becomes MATLAB's current folder; other files go to MATLAB's web command when their
 * extension is in a fixed list, and to uiopen otherwise. Each entry contributes a Status that is
 * completed immediately, when its MATLAB command finishes, or after an error dialog on
 * IOException. The combined Status is returned without waiting for the commands.
 */
package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.fileutils.MatlabPath;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.StringUtils;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * MatlabOnline only actions
 *
 */
public final class MatlabOnlineReadActionProvider implements ActionProvider {

    @Override
    public boolean isApplicable(FileSystemEntry fileSystemEntry) {
        // Applies to any entry whenever the platform is MATLAB Online, so these settings override
        // those of providers configured earlier for the same action.
        return MatlabPlatformUtil.isMatlabOnline();
    }

    @Override
    public void configureActions(ActionRegistry actionRegistry) {
        configureOpenAction(actionRegistry);
    }

    private void configureOpenAction(ActionRegistry registry) {
        // Open code for explicit multiple selections is routed to the static open method.
        registry.getAction(CoreActionID.OPEN).setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(final ActionInput input) {
                return MatlabOnlineReadActionProvider.open(input);
            }
        });

        // this overrides whatever the action factory set the value to
        registry.getAction(CoreActionID.OPEN).setEnabled(ActionPredicates.either(
                ActionPredicates.and(ActionPredicates.SINGLE_SELECTION, ActionPredicates.ALL_REAL_FILE_SYSTEM_LOCATIONS),
                ActionPredicates.NO_DIRECTORIES));
    }

    /**
     * Returns a composite Status made of one Status per underlying entry; none of the MATLAB
     * commands have necessarily finished when it returns.
     */
    private static Status open(ActionInput input) {
        List<Status> result = new ArrayList<Status>();
        String label = CoreActionProvider.formatLabel("progress.open", "progress.open.multiple", input.getSelection());
        // Uses the underlying entries of the selection rather than the selection itself, so
        // wrapped entries are opened through the entry they stand for.
        for (Iterator<FileSystemEntry> j = FileSystemUtils.getUnderlyingEntries(input.getSelection()).iterator(); j.hasNext(); ) {
            FileSystemEntry file = j.next();
            final Status currentStatus = new Status(label, true);
            result.add(currentStatus);
            // Captured before links are followed; this original location is what the later setCWD,
            // web and uiopen calls receive.
            final FileLocation fileLocation = file.getLocation();
            try {
                // Folders need no MATLAB evaluation: the current folder is set directly and the
                // status completes at once.
                if (file.isFolder()) {
                    MatlabPath.setCWD(fileLocation.toString());
                    currentStatus.markCompleted();
                } else {
                    // Links and shortcuts are resolved first, so a link to a folder takes the
                    // folder branch below instead of being opened as a file.
                    file = file.getSystem().followShortcutOrLink(file);
                    file = MLFileSystemUtils.getMatlabAccessibleEntry(file);
                    if (file.isFolder()) {
                        MatlabPath.setCWD(fileLocation.toString());
                        currentStatus.markCompleted();
                    } else {
                        // Example: report.pdf matches the list and runs web('.../report.pdf');
                        // data.mat does not, so it runs uiopen('.../data.mat',1).
                        if (isBrowserType(fileLocation)) {
                            // these types are opened with web instead of uiopen
                            String command = "web('" + StringUtils.quoteSingleQuotes(fileLocation.toString()) + "')";
                            // The command's output goes to the console; the observer only
                            // completes the status and does not check the execution result.
                            new Matlab().evalConsoleOutput(command, new CompletionObserver() {
                                @Override
                                public void completed(int i, Object o) {
                                    currentStatus.markCompleted();
                                }
                            });
                        } else {
                            // Single quotes inside the path are escaped for the MATLAB string
                            // literal before uiopen is built.
                            String command = "uiopen('" + StringUtils.quoteSingleQuotes(fileLocation.toString()) + "',1)";
                            new Matlab().evalConsoleOutput(command, new CompletionObserver() {
                                @Override
                                public void completed(int i, Object o) {
                                    currentStatus.markCompleted();
                                }
                            });
                        }
                    }
                }
            } catch (IOException x) {
                // The dialog names file, which may already be the resolved entry if the failure
                // happened after the link was followed.
                String errorText = MessageFormat.format(ExplorerResources.getString("open.error"), file.getName());
                MJOptionPane.showMessageDialog(null, errorText,
                        ExplorerResources.getString("open.error.title"), JOptionPane.ERROR_MESSAGE);
                // Completing after the dialog keeps the combined status from waiting on an entry
                // that will never finish.
                currentStatus.markCompleted();
            }
        }
        return new Status(result);
    }

    // File extensions that are opened with web rather than uiopen
    private static boolean isBrowserType(FileLocation fileLocation) {
        // Matching uses String.equals on the extension, so it is exact and compares against these
        // lowercase spellings.
        String[]   browserTypes = {"htm", "html", "pdf", "doc", "docx", "dot", "dotx", "rtf", "docm", "dotm", "xls", "asv", "dat", "exe", "dll", "xlsx", "zip"};
        return Arrays.asList(browserTypes).contains(fileLocation.getExtension());
    }

}
