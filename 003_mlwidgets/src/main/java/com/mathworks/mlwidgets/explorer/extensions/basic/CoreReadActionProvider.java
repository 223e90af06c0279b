/*
 * Registers the code behind the file browser's read-side actions: find files, refresh, copy, open,
 * open as text and import. The provider turns itself off under MATLAB Online. Open, open as text
 * and import each walk the selection, create one Status per entry and return a composite Status
 * built from that list. Each entry's status is completed at once for folders, skipped entries and
 * failed entries, and otherwise from the CompletionObserver after MATLAB finishes the uiopen, edit
 * or uiimport console command. Before importing, the code asks MATLAB through its event queue,
 * waiting up to five seconds each time, whether the import wizard is open and whether each file
 * needs it. As a result only one wizard-based import starts per invocation, and later ones are
 * skipped with a warning that then brings the existing wizard to the front.
 */
package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.mdt.MatlabCallable;
import com.mathworks.jmi.mdt.MatlabEventQueue;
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
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.actions.ActionPredicates;
import com.mathworks.mlwidgets.explorer.model.actions.TableActionInput;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.StringUtils;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * This class configures the basic file browser actions that are related to reading files.
 */
public class CoreReadActionProvider implements ActionProvider {

    /**
     * Shared by openAsText and importData to send console commands; open creates its own Matlab
     * instance for each file instead.
     */
    private static final Matlab sMatlab = new Matlab();

    /**
     * Returns false under MATLAB Online, so none of these read actions get configured there, and
     * true everywhere else.
     */
    @Override
    public boolean isApplicable(final FileSystemEntry anyFileInContext) {
        if (MatlabPlatformUtil.isMatlabOnline()) {
            return false;
        }
        return true;
    }

    @Override
    public void configureActions(final ActionRegistry registry) {
        // Find Files does not depend on the selection; it only starts a search in the table,
        // relying on the input being a TableActionInput.
        registry.getAction(CoreActionID.FIND_FILES).setCode(SelectionMode.NOT_SELECTION_SENSITIVE,
                new StatusRunnable<ActionInput>() {
                    @Override
                    public Status run(final ActionInput actionInput) {
                        ((TableActionInput)actionInput).getTable().startFileSearch();
                        return Status.COMPLETED;
                    }
                });

        registry.getAction(CoreActionID.REFRESH).setCode(SelectionMode.MULTIPLE_FOLDER_SELECTION_OR_CURRENT_LOCATION,
                new StatusRunnable<ActionInput>() {
                    @Override
                    public Status run(final ActionInput actionInput) {
                        FileTable table = ((TableActionInput)actionInput).getTable();
                        // A parent row index of -1 means the action targets the current location
                        // rather than a folder row, so every expanded context is refreshed;
                        // otherwise only the folder at that row is re-read.
                        int selectedRow = ((TableActionInput)actionInput).getParentRowIndex();
                        if (selectedRow == -1) {
                            table.getGroupingModel().refreshAllExpansionContexts();
                        } else {
                            FileSystemEntry file = table.getRowAt(selectedRow).getItem();
                            table.getGroupingModel().refreshExpansionContext(file);
                        }
                        return Status.COMPLETED;
                    }
                });
        
        // Copy is enabled by CAN_COPY, always listed on the context menu, and hands the work to
        // the table's copy.
        ActionConfiguration copyActionConfiguration = registry.getAction(CoreActionID.COPY);
        copyActionConfiguration.setEnabled(ActionPredicates.CAN_COPY);
        copyActionConfiguration.setVisibleOnContextMenu(ActionConfiguration.ALWAYS);
        copyActionConfiguration.setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION,
                new StatusRunnable<ActionInput>() {
                    @Override
                    public Status run(ActionInput actionInput) {
                        ((TableActionInput)actionInput).getTable().copy();
                        return Status.COMPLETED;
                    }
                });

        registry.getAction(CoreActionID.OPEN)
            .setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(final ActionInput input) {
                return open(input);
            }
        });
        
        // Enabled when the selection is one real file-system location, folder or not, or when it
        // holds no directories at all. Example: two files enable Open and one folder enables it,
        // but a folder plus a file makes both branches false and disables it.
        registry.getAction(CoreActionID.OPEN).setEnabled(
                ActionPredicates.either(
                    ActionPredicates.and(ActionPredicates.SINGLE_SELECTION, ActionPredicates.ALL_REAL_FILE_SYSTEM_LOCATIONS),
                    ActionPredicates.NO_DIRECTORIES)
                );
        
        // Registered with a file-only multiple selection mode, unlike Open, which also accepts
        // folders.
        registry.getAction(CoreActionID.OPEN_AS_TEXT)
            .setCode(SelectionMode.EXPLICIT_MULTIPLE_FILE_SELECTION, new StatusRunnable<ActionInput>() {
                @Override
                public Status run(final ActionInput input) {
                    return openAsText(input);
                }
            });
        
        // Import also uses the file-only selection mode, though importData walks the raw selection
        // rather than its underlying entries.
        registry.getAction(CoreActionID.IMPORT_DATA)
            .setCode(SelectionMode.EXPLICIT_MULTIPLE_FILE_SELECTION, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(final ActionInput actionInput) {
                return importData(actionInput);
            }
        });
    }

    /**
     * Builds one Status per underlying entry and returns them as one composite Status; all of them
     * share a label picked once from the selection through the single or plural progress key.
     * Folders become MATLAB's current folder and complete at once. Other entries are resolved
     * through shortcuts or links to a MATLAB-accessible entry and opened with uiopen, completing
     * when MATLAB reports the command finished.
     */
    private static Status open(final ActionInput actionInput) {
        final List<Status> allStatus = new ArrayList<Status>();
        String status = CoreActionProvider.formatLabel("progress.open", "progress.open.multiple", actionInput.getSelection());
        for (FileSystemEntry aFile : FileSystemUtils.getUnderlyingEntries(actionInput.getSelection())) {

            final Status currentStatus = new Status(status, true);
            allStatus.add(currentStatus);
            FileSystemEntry file = aFile;
            try {
                // A plain folder is made the current folder before any link resolution; the second
                // folder test below catches shortcuts or links that resolve to a folder.
                if(file.isFolder()) {
                    MatlabPath.setCWD(file.getLocation().toString());
                    currentStatus.markCompleted();
                    continue;
                }
                file = file.getSystem().followShortcutOrLink(file);
                file = MLFileSystemUtils.getMatlabAccessibleEntry(file);
                if (file.isFolder()) {
                    MatlabPath.setCWD(file.getLocation().toString());
                    currentStatus.markCompleted();
                }
                else {
                    // The location is placed inside a single-quoted MATLAB string literal after
                    // passing through StringUtils.quoteSingleQuotes.
                    final String command = "uiopen('" + StringUtils.quoteSingleQuotes(file.getLocation().toString()) + "',1)";
                    // The status completes only from MATLAB's completion callback, so the
                    // composite Status stays pending until uiopen has run.
                    new Matlab().evalConsoleOutput(command,
                            new CompletionObserver() {
                                    @Override
                                    public void completed(int i, Object o) {
                                        currentStatus.markCompleted();
                                    }
                                });
                }
            } catch (IOException e) {
                // Resolving a link or an accessible entry can throw IOException. The dialog names
                // file, which by then may be the original or a partly resolved entry, and the
                // status is completed so it is not left pending.
                MJOptionPane.showMessageDialog(((TableActionInput)actionInput).getTable(),
                        MessageFormat.format(ExplorerResources.getString("open.error"), file.getName()),
                        ExplorerResources.getString("open.error.title"), MJOptionPane.ERROR_MESSAGE);
                currentStatus.markCompleted();
            }
        }
        // An empty selection gives an empty list and so a composite of no statuses.
        return new Status(allStatus);
    }
    
    /**
     * Every entry goes to edit after the same link and accessibility resolution as open, with no
     * folder handling. A failed resolution shows no message and only completes that entry's
     * status.
     */
    private static Status openAsText(final ActionInput actionInput) {
        final List<Status> allStatus = new ArrayList<Status>();
        for (FileSystemEntry entry : FileSystemUtils.getUnderlyingEntries(actionInput.getSelection())) {
            final Status currentStatus = new Status();
            allStatus.add(currentStatus);
            try {
                entry = entry.getSystem().followShortcutOrLink(entry);
                entry = MLFileSystemUtils.getMatlabAccessibleEntry(entry);
                final String command = "edit('" + StringUtils.quoteSingleQuotes(entry.getLocation().toString()) + "')";
                // Uses the shared sMatlab; the status completes when MATLAB reports that edit has
                // run.
                sMatlab.evalConsoleOutput(command,
                    new CompletionObserver() {
                            @Override
                            public void completed(int i, Object o) {
                                currentStatus.markCompleted();
                            }
                        }
                    );
            } catch (IOException ignored) {
                currentStatus.markCompleted();
            }
        }
        return new Status(allStatus);
    }
    
    /**
     * Starts at most one import-wizard import per call: the wizard's open state is asked once up
     * front and then tracked locally. Example: given three files that all use the wizard and a
     * closed wizard, the first runs uiimport and sets importWizardOpen, the second and third are
     * skipped with completed statuses, and one warning follows. Files that do not use the wizard
     * go to uiimport whenever MATLAB is available.
     */
    private static Status importData(final ActionInput actionInput) {
        final List<Status> allStatus = new ArrayList<Status>();

        List<FileSystemEntry> selection = actionInput.getSelection();
        boolean importWizardOpen = synchronousIsImportWizardOpen();
        // Set when any entry was skipped because the wizard was already open, so the warning below
        // is shown once rather than per file.
        boolean recipientsOfRageQuitMessage = false;
        
        for (FileSystemEntry entry : selection) {

            final Status currentStatus = new Status();
            allStatus.add(currentStatus);
            try {
                FileSystemEntry fileSystemEntry = getFileSystemEntry(entry);
                boolean importableUsesImportWizard = usesImportWizardForImport(fileSystemEntry);
                
                // Skipped entries get their status completed straight away.
                if (importableUsesImportWizard && importWizardOpen) {
                    recipientsOfRageQuitMessage = true;
                    currentStatus.markCompleted();
                    continue;
                }

                final String command = "uiimport('" + StringUtils.quoteSingleQuotes(fileSystemEntry.getLocation().toString()) + "')";
                // usesImportWizardForImport also returns false without MATLAB, so such entries
                // never count as wizard imports.
                if (Matlab.isMatlabAvailable()) {
                    sMatlab.evalConsoleOutput(command,
                        new CompletionObserver() {
                            @Override
                            public void completed(final int id, final Object ignored) {
                                currentStatus.markCompleted();
                            }
                        }
                );
                }
                
                // Marks the wizard as open right after launching a wizard-based import, so later
                // wizard files in the same selection take the skip branch above.
                if (importableUsesImportWizard) {
                    importWizardOpen = true;
                }                
            } catch (IOException e) {
                currentStatus.markCompleted();
            }
        }
        
        if (recipientsOfRageQuitMessage) {
            // Runs on the event dispatch thread after this method returns. The option dialog
            // returns once dismissed, and only then is the existing wizard brought to the front.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    MJOptionPane.showOptionDialog(
                            MJOptionPane.getRootFrame(),
                            ExplorerResources.getString("import.information"),
                            ExplorerResources.getString("import.information.title"),
                            MJOptionPane.DEFAULT_OPTION,
                            MJOptionPane.WARNING_MESSAGE,
                            null,
                            new Object[]{ExplorerResources.getString("button.ok")},
                            ExplorerResources.getString("button.ok"));

                    new ShowImportWizardWorker().start();
                }
            });
        }
        
        return new Status(allStatus);
    }
    
    /**
     * Evaluates bringImportWizardToFront on the MATLAB thread; the result is always true, and the
     * event dispatch callback does nothing with it.
     */
    private static class ShowImportWizardWorker extends MatlabWorker<Boolean> {
        @Override
        public Boolean runOnMatlabThread() throws Exception {
            Matlab.mtEval("internal.matlab.importtool.ImportableFileIdentifier.bringImportWizardToFront");
            return true;
        }

        @Override
        public void runOnAWTEventDispatchThread(Boolean ignored) { }
    }
    
    /**
     * Asks MATLAB whether importing this file goes through the import wizard, blocking the caller
     * for up to 5000 ms. The answer is false without MATLAB, on timeout or when the future fails.
     * Inside the callable, a reply that is not a one-element boolean array, or an evaluation
     * error, leaves the default true.
     */
    private static boolean usesImportWizardForImport(final FileSystemEntry file) {
        if (!Matlab.isMatlabAvailable()) return false;
        Future<Boolean> future = MatlabEventQueue.invoke(new MatlabCallable<Boolean>() {
            @Override
            public Boolean call() {
                boolean usesImportWizard = true; // Default to true

                try {
                    boolean[] usesImportWizardResponse = (boolean[]) Matlab.mtEval("internal.matlab.importtool.ImportableFileIdentifier.usesImportWizard('" + StringUtils.quoteSingleQuotes(file.getLocation().toString()) + "')", 1);

                    if (usesImportWizardResponse.length == 1) {
                        usesImportWizard = usesImportWizardResponse[0];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return usesImportWizard;
            }

            // The result is read from the returned Future, so nothing is done on the event
            // dispatch thread.
            @Override
            public void callOnEdt(Boolean booleanResult, boolean isError) {
            }
        });

        try {
            return future.get(5000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uses the same query pattern as usesImportWizardForImport to ask whether the import wizard is
     * already open; importData calls it once per invocation, before walking the selection.
     */
    private static boolean synchronousIsImportWizardOpen() {
        if (!Matlab.isMatlabAvailable()) return false;
        Future<Boolean> future = MatlabEventQueue.invoke(new MatlabCallable<Boolean>() {
            @Override
            public Boolean call() {
                boolean isImportWizardOpen = true; // Default to true

                try {
                    boolean[] isImportWizardOpenResponse = (boolean[]) Matlab.mtEval("internal.matlab.importtool.ImportableFileIdentifier.isImportWizardOpen", 1);

                    if (isImportWizardOpenResponse.length == 1) {
                        isImportWizardOpen = isImportWizardOpenResponse[0];
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return isImportWizardOpen;
            }

            @Override
            public void callOnEdt(Boolean booleanResult, boolean isError) {
            }
        });

        try {
            return future.get(5000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Follows a shortcut or link and maps the result to an entry MATLAB can access, the same two
     * steps that open and openAsText do inline. Any IOException reaches importData, which
     * completes that entry's status.
     */
    private static FileSystemEntry getFileSystemEntry(FileSystemEntry file) throws IOException {
        FileSystemEntry fileSystemEntry = file.getSystem().followShortcutOrLink(file);
        fileSystemEntry = MLFileSystemUtils.getMatlabAccessibleEntry(fileSystemEntry);
        return fileSystemEntry;
    }
}
