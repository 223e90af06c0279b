/*
 * Binds the explorer's core file actions to behaviour: new folder, a new-file submenu, rename,
 * delete, permanent delete, find, refresh, cut, copy, paste, three kinds of open, locate on disk
 * and import. configureActions fetches each action from the registry by CoreActionID or defines
 * it, sets context-menu visibility and enablement predicates, and attaches a StatusRunnable.
 * Actions handled by the table itself return Status.COMPLETED at once. Actions that send MATLAB
 * commands make one Status per document, complete it from a CompletionObserver callback, and
 * return a composite Status built from that list, so callers can follow asynchronous work. File
 * paths are placed in MATLAB string literals through StringUtils.quoteSingleQuotes and in shell
 * strings by escaping quotes.
 */
package com.mathworks.mlwidgets.explorer.providers;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.matlab.api.explorer.ActionComponentProvider;
import com.mathworks.matlab.api.explorer.ActionConfiguration;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.CoreMenuSectionID;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.FileWithAttributes;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.DocumentTable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.MenuUtils;
import com.mathworks.mlwidgets.explorer.actions.ActionInputImpl;
import com.mathworks.mlwidgets.explorer.actions.ActionPredicates;
import com.mathworks.mlwidgets.explorer.model.actions.StatusReceiver;
import com.mathworks.mlwidgets.explorer.control.DocumentActionManager;
import com.mathworks.mlwidgets.explorer.control.DocumentUtils;
import com.mathworks.mlwidgets.explorer.control.FileNamespace;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.util.NativeJava;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;

import java.awt.Component;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

/**
 * Holds no instance state; all helpers are static and share the single Matlab instance below.
 */
public final class CoreActionProvider implements ActionProvider
{
    /**
     * Shared by openAsText, both openOutsideMatlab methods, showInFinder and importData; open
     * creates a new Matlab object for each file instead.
     */
    private static final Matlab sMatlab = new Matlab();

    /**
     * Returns true for any file, so the core actions are registered for every location.
     */
    public boolean isApplicable(FileWithAttributes file)
    {
        return true;
    }

    public void configureActions(ActionRegistry registry)
    {
        ActionConfiguration newFolderAction = registry.getAction(CoreActionID.NEW_FOLDER);
        // New Folder shows on the context menu either with nothing selected, or outside search
        // mode when exactly one selected item is a directory.
        newFolderAction.setVisibleOnContextMenu(ActionPredicates.either(ActionPredicates.EMPTY_SELECTION,
                                                                        ActionPredicates.and(ActionPredicates.NOT_SEARCH_MODE,
                                                                                             ActionPredicates.ANY_DIRECTORIES_SELECTED,
                                                                                             ActionPredicates.SINGLE_SELECTION)));
        // The table decides where the folder goes; the selection mode lets the action run on a
        // single selected folder or on the current location.
        newFolderAction.setCode(SelectionMode.SINGLE_FOLDER_SELECTION_OR_CURRENT_LOCATION, new StatusRunnable<ActionInput>()
        {
            public Status run(ActionInput input)
            {
                ((ActionInputImpl)input).getTable().createNewFolder();
                return Status.COMPLETED;
            }
        });

        // This submenu is defined here rather than fetched by CoreActionID; its label also becomes
        // the menu's text.
        final ActionDefinition newFileSubmenu = new ActionDefinition("newFileSubmenu", //NON-NLS
                                                                     registry.getMenuSection(CoreMenuSectionID.NEW_RENAME_DELETE),
                                                                     ExplorerResources.getString("tooltip.newfile")); //NOI18N
        // A new MJMenu is built on every request, so the new-file options always come from
        // MenuUtils for the current table.
        registry.defineAction(newFileSubmenu).setMenuComponentProvider(SelectionMode.SINGLE_FOLDER_SELECTION_OR_CURRENT_LOCATION,
                                                                       new ActionComponentProvider()
                                                                       {
                                                                           public JComponent getComponent(ActionInput input)
                                                                           {
                                                                               MJMenu newFileFolderMenu = new MJMenu(newFileSubmenu.getLabel());
                                                                               for (MJAbstractAction option : MenuUtils.getNewFileOptions(((ActionInputImpl)input).getTable()))
                                                                               {
                                                                                   newFileFolderMenu.add(option);
                                                                               }
                                                                               return newFileFolderMenu;
                                                                           }
                                                                       });

        registry.getAction(CoreActionID.RENAME).setCode(SelectionMode.EXPLICIT_SINGLE_SELECTION, new StatusRunnable<ActionInput>()
        {
            public Status run(ActionInput input)
            {
                DocumentTable table = ((ActionInputImpl)input).getTable();
                // EXPLICIT_SINGLE_SELECTION is expected to guarantee one selected row, so index 0
                // is that row; an empty selection would throw here.
                table.rename(table.getSelectedRows()[0]);
                return Status.COMPLETED;
            }
        });
        registry.getAction(CoreActionID.DELETE).setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, new StatusRunnable<ActionInput>()
        {
            public Status run(ActionInput input)
            {
                // This Status is returned without being marked; DocumentActionManager receives it
                // wrapped in a StatusReceiver and is left to complete it.
                Status status = new Status();
                // The false flag is the only difference from the permanent-delete action below,
                // which passes true.
                DocumentActionManager.delete(
                                             ((ActionInputImpl)input).getTable(), false, new StatusReceiver<>(status),
                                             input.getSelectionArray());
                return status;
            }
        });

        ActionConfiguration permanentDeleteAction = registry.getAction(CoreActionID.PERMANENT_DELETE);
        // Permanent delete is never shown on the context menu, but its code is still bound so the
        // action can be invoked by other means.
        permanentDeleteAction.setVisibleOnContextMenu(ActionConfiguration.NEVER);
        permanentDeleteAction.setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, new StatusRunnable<ActionInput>()
        {
            public Status run(ActionInput input)
            {
                Status status = new Status();
                DocumentActionManager.delete(
                                             ((ActionInputImpl)input).getTable(), true, new StatusReceiver<>(status),
                                             input.getSelectionArray());
                return status;
            }
        });

        registry.getAction(CoreActionID.FIND_FILES).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>()
        {
            public Status run(ActionInput input)
            {
                ((ActionInputImpl)input).getTable().startFileSearch();
                return Status.COMPLETED;
            }
        });

        registry.getAction(CoreActionID.REFRESH).setCode(SelectionMode.MULTIPLE_FOLDER_SELECTION_OR_CURRENT_LOCATION, new StatusRunnable<ActionInput>()
        {
            public Status run(ActionInput input)
            {
                DocumentTable table = ((ActionInputImpl)input).getTable();
                int parentRow = ((ActionInputImpl)input).getParentRowIndex();
                // A parent index of -1 stands for the location folder itself, so every expansion
                // context is refreshed; otherwise only the context of the parent row is refreshed.
                if (parentRow == -1)
                {
                    // Location folder
                    table.getGroupingModel().refreshAllExpansionContexts();
                }
                else
                {
                    table.getGroupingModel().refreshExpansionContext(table.getRowAt(parentRow));
                }
                return Status.COMPLETED;
            }
        });

        ActionConfiguration cutAction = registry.getAction(CoreActionID.CUT);
        // Cut, copy and paste are always listed on the context menu, and their enabled state comes
        // only from the predicates.
        cutAction.setEnabled(ActionPredicates.CAN_CUT);
        cutAction.setVisibleOnContextMenu(ActionConfiguration.ALWAYS);
        cutAction.setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, new StatusRunnable<ActionInput>()
        {
            public Status run(ActionInput input)
            {
                ((ActionInputImpl)input).getTable().cut();
                return Status.COMPLETED;
            }
        });

        ActionConfiguration copyAction = registry.getAction(CoreActionID.COPY);
        copyAction.setEnabled(ActionPredicates.CAN_COPY);
        copyAction.setVisibleOnContextMenu(ActionConfiguration.ALWAYS);
        copyAction.setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, new StatusRunnable<ActionInput>()
        {
            public Status run(ActionInput input)
            {
                ((ActionInputImpl)input).getTable().copy();
                return Status.COMPLETED;
            }
        });

        ActionConfiguration pasteAction = registry.getAction(CoreActionID.PASTE);
        // Paste is enabled only when CAN_PASTE holds and either search mode is off, or search mode
        // is on with a non-empty selection.
        pasteAction.setEnabled(ActionPredicates.and(ActionPredicates.CAN_PASTE,
                                                    ActionPredicates.either(ActionPredicates.and(ActionPredicates.IN_SEARCH_MODE, ActionPredicates.NONEMPTY_SELECTION),
                                                                            ActionPredicates.NOT_SEARCH_MODE)));
        pasteAction.setVisibleOnContextMenu(ActionConfiguration.ALWAYS);
        // Paste accepts one selected item or, with nothing selected, the current location.
        pasteAction.setCode(SelectionMode.SINGLE_SELECTION_OR_CURRENT_LOCATION, new StatusRunnable<ActionInput>()
        {
            public Status run(ActionInput input)
            {
                ((ActionInputImpl)input).getTable().paste();
                return Status.COMPLETED;
            }
        });

        //Open Actions
        registry.getAction(CoreActionID.OPEN).setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, new StatusRunnable<ActionInput>()
        {
            public Status run(ActionInput input)
            {
                return open(input);
            }
        });

        registry.getAction(CoreActionID.OPEN_AS_TEXT).setCode(SelectionMode.EXPLICIT_MULTIPLE_FILE_SELECTION, new StatusRunnable<ActionInput>()
        {
            public Status run(ActionInput input)
            {
                return openAsText(input);
            }
        });

        // Open Outside MATLAB is disabled under X Windows, matching the helper, which handles only
        // Windows and macOS.
        registry.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB).setEnabled(ActionPredicates.NOT_X_WINDOWS);
        registry.getAction(CoreActionID.OPEN_OUTSIDE_MATLAB).setCode(SelectionMode.EXPLICIT_MULTIPLE_SELECTION, new StatusRunnable<ActionInput>()
        {
            public Status run(ActionInput input)
            {
                return openOutsideMatlab(input);
            }
        });

        // Locate on Disk can run with no selection, and then it falls back to the current folder
        // through getSelectionOrCurrentLocation.
        registry.getAction(CoreActionID.LOCATE_ON_DISK).setCode(SelectionMode.MULTIPLE_SELECTION_OR_CURRENT_LOCATION, new StatusRunnable<ActionInput>()
        {
            public Status run(ActionInput input)
            {
                return locateOnDisk(input);
            }
        });

        registry.getAction(CoreActionID.IMPORT_DATA).setCode(SelectionMode.EXPLICIT_MULTIPLE_FILE_SELECTION, new StatusRunnable<ActionInput>()
        {
            public Status run(ActionInput input)
            {
                return importData(input);
            }
        });
    }

    /**
     * Picks the progress caption from the selection size. One document gives the singleKey pattern
     * with its name filled into {0}, for example "a.m". An empty or multi-item selection gives the
     * plain multipleKey string.
     */
    static String formatLabel(String singleKey, String multipleKey, java.util.List<Document> selection)
    {
        if (selection.size() == 1)
        {
            return MessageFormat.format(ExplorerResources.getString(singleKey),
                                        selection.get(0).getName());
        }
        else
        {
            return ExplorerResources.getString(multipleKey);
        }
    }

    /**
     * Falls back to the current location when nothing is selected, so callers always receive at
     * least one document.
     */
    private static java.util.List<Document> getSelectionOrCurrentLocation(ActionInput input)
    {
        java.util.List<Document> selection = input.getSelection();
        if (selection.isEmpty())
        {
            // Arrays.asList wraps the single location document in a fixed-size list.
            selection = Arrays.asList(DocumentUtils.getDirectoryDocument(input.getLocation()));
        }
        return selection;
    }

    private static Status open(ActionInput input)
    {
        java.util.List<Status> statuses = new ArrayList<Status>();
        // One caption is computed for the whole selection and shared by every per-document Status.
        String runningMessage = formatLabel("progress.open", "progress.open.multiple", input.getSelection());

        for (Document doc : input.getSelection())
        {
            final Status currentStatus = new Status(runningMessage, true);
            statuses.add(currentStatus);

            // Shortcuts are resolved first, so a shortcut to a folder is treated as that folder.
            FileWithAttributes file = FileNamespace.followShortcut(doc.getFileWithAttributes());

            // A folder becomes MATLAB's current folder and completes at once, while any other file
            // is handed to uiopen and completes only when MATLAB reports back.
            if (file.isDirectory())
            {
                MatlabPath.setCWD(file.getAbsolutePath());
                currentStatus.markCompleted();
            }
            else
            {
                // Quoting keeps a single quote inside the path from ending the MATLAB string
                // literal.
                String command = "uiopen('" + StringUtils.quoteSingleQuotes(file.getAbsolutePath()) + "',1)";
                // currentStatus is final so the callback can capture it; each file's status is
                // completed independently of the others.
                new Matlab().evalConsoleOutput(command, new CompletionObserver()
                {
                    public void completed(int result, Object obj)
                    {
                        currentStatus.markCompleted();
                    }
                });
            }
        }

        // The composite status wraps every per-document status created above.
        return new Status(statuses);
    }

    private static Status openAsText(ActionInput input)
    {
        java.util.List<Status> statuses = new ArrayList<Status>();
        for (Document doc : input.getSelection())
        {
            final Status status = new Status();
            statuses.add(status);
            // Unlike open, this uses doc.getFile() directly and does not follow shortcuts.
            String command = "edit('" + StringUtils.quoteSingleQuotes(doc.getFile().getAbsolutePath()) + "')";
            sMatlab.evalConsoleOutput(command, new CompletionObserver()
            {
                public void completed(int i, Object o)
                {
                    status.markCompleted();
                }
            });
        }
        return new Status(statuses);
    }

    private static Status openOutsideMatlab(final ActionInput input)
    {
        java.util.List<Status> statuses = new ArrayList<Status>();
        // With no selection, the current folder itself is opened outside MATLAB.
        final List<Document> selection = getSelectionOrCurrentLocation(input);
        final String caption = formatLabel("progress.open", "progress.open.multiple", selection);
        for (final Document document : selection)
        {
            final Status status = new Status(caption, true);
            statuses.add(status);
            // The helper may complete the status from an asynchronous MATLAB callback, and the
            // status is also marked here as soon as the call returns.
            openOutsideMatlab(input.getComponent(), document.getFile(), status);
            status.markCompleted();
        }
        return new Status(statuses);
    }

    private static Status locateOnDisk(ActionInput input)
    {
        ArrayList<Status> statuses = new ArrayList<Status>();
        final List<Document> selection = getSelectionOrCurrentLocation(input);

        String caption = formatLabel("progress.locating", "progress.locating.multiple", selection);
        for (Document document : selection)
        {
            Status status = new Status(caption, true);
            // The platform decides the method: macOS goes through showInFinder, and Windows calls
            // the native shell explorer and completes at once.
            if (PlatformInfo.isMacintosh())
            {
                showInFinder(document, status);
            }
            else if (PlatformInfo.isWindows())
            {
                NativeJava.shellExecuteExplore(document.getFile().getAbsolutePath());
                status.markCompleted();
            }
            else
            {
                // On other platforms the first document throws, so the loop stops and no Status is
                // returned.
                throw new IllegalStateException("locate on disk is not supported on this platform.");
            }
        }

        return new Status(statuses);
    }

    /**
     * Opens one file with the operating system. A file that does not exist completes the status at
     * once with no message. On platforms other than Windows and macOS neither branch runs, and the
     * status is left for the caller to mark.
     */
    private static void openOutsideMatlab(final Component parent, final File file, final Status actionStatus)
    {
        if(!file.exists())
        {
            actionStatus.markCompleted();
            return;
        }

        if (PlatformInfo.isWindows())
        {
            final String command = "winopen('" + StringUtils.quoteSingleQuotes(file.getAbsolutePath()) + "')";
            // winopen is run through eval, and the callback checks the result before the status is
            // completed.
            sMatlab.eval(command, new CompletionObserver()
            {
                public void completed(int i, Object o)
                {
                    // Execution statuses 1 and 2 are treated as failure and show the error dialog
                    // naming the file; the status is completed in either case.
                    if (Matlab.getExecutionStatus(i) == 2 || Matlab.getExecutionStatus(i) == 1)
                    {
                        MJOptionPane.showMessageDialog(parent, MessageFormat.format(ExplorerResources.getString("open.outside.error"), file.getName()),
                                                       ExplorerResources.getString("open.outside.error.title"), MJOptionPane.ERROR_MESSAGE);
                    }
                    actionStatus.markCompleted();
                }
            });
        }
        else if (PlatformInfo.isMacintosh())
        {
            // Escape single quotes for the shell's single-quoted argument
            final String[] aCommand = {"open '" + file.getAbsolutePath().replace("'", "'\\''") + "'"};
            // The path is wrapped in shell single quotes, and each inner quote becomes '\'' to
            // close, escape and reopen the quote. For example, /a/b's.txt becomes open
            // '/a/b'\''s.txt'. feval asks unix for two outputs.
            sMatlab.feval("unix", aCommand, 2, new CompletionObserver() // NOI18N
            {
                public void completed(int i, Object o)
                {
                    // The result is an Object array whose first element is a double array holding
                    // the shell exit code; any code other than 0 shows the error dialog.
                    final double status = (((double[])((Object[])o)[0]))[0];
                    if (status != 0.0)
                    {
                        MJOptionPane.showMessageDialog(parent, MessageFormat.format(ExplorerResources.getString("open.outside.error"), file.getName()),
                                                       ExplorerResources.getString("open.outside.error.title"), MJOptionPane.ERROR_MESSAGE);
                    }
                    actionStatus.markCompleted();
                }
            });
        }
    }

    /**
     * Reveals the document in Finder in two steps: an AppleScript selects the file, and only after
     * that command finishes a second one brings Finder to the front; the status is completed after
     * the second step. Backslashes are escaped before double quotes so the backslashes added for
     * quotes are not doubled. For example, /x/a"b becomes /x/a\"b inside the AppleScript string.
     */
    private static void showInFinder(final Document document, final Status status)
    {
        // This check runs only when Java assertions are enabled; locateOnDisk already calls this
        // on macOS only.
        assert PlatformInfo.isMacintosh();
        // open the Finder and make it the frontmost app
        final String scriptPath = document.getFile().getAbsolutePath().replace("\\", "\\\\").replace("\"", "\\\"");
        final String script = "tell app \"Finder\" to select file \"" + scriptPath + "\" as POSIX file"; //NOI18N
        // After AppleScript escaping, the whole script is wrapped in shell single quotes with the
        // same '\'' replacement used for open.
        final String[] revealCommand = {"osascript -e '" + script.replace("'", "'\\''") + "'"}; //NOI18N
        sMatlab.feval("unix", revealCommand, 2, // NOI18N
                     new CompletionObserver()
                     {
                         public void completed(int resultCode, Object obj)
                         {
                             // In MATLAB command syntax the doubled single quotes yield osascript
                             // -e 'tell app "Finder" to activate' as the shell command.
                             final String activate = "unix 'osascript -e ''tell app \"Finder\" to activate'''"; //NOI18N
                             sMatlab.evalNoOutput(activate, new CompletionObserver()
                             {
                                 public void completed(int resultCode, Object obj)
                                 {
                                     status.markCompleted();
                                 }
                             });
                         }
                     });
    }

    /**
     * Each selected file gets its own uiimport call and Status; the composite completes as each
     * MATLAB callback fires.
     */
    private static Status importData(ActionInput input)
    {
        java.util.List<Status> statuses = new ArrayList<Status>();
        for (Document doc : input.getSelection())
        {
            final String command = "uiimport('" + StringUtils.quoteSingleQuotes(doc.getFile().getAbsolutePath()) + "')";
            final Status status = new Status();
            statuses.add(status);
            sMatlab.evalConsoleOutput(command, new CompletionObserver()
            {
                public void completed(int i, Object o)
                {
                    status.markCompleted();
                }
            });
        }
        return new Status(statuses);
    }
}
