/*
 * Defines the file browser's actions as enum constants, each pairing a configure step with a run
 * method that acts on an ActionInput built from a DocumentTable. The configure step records
 * enablement and context-menu predicates, a key binding id, a toolbar icon and a menu section into
 * the constant's ActionProperties. The constructor runs configure once per constant when the enum
 * loads; report constants pass an icon and a script name and fall back on the default configure
 * and run. getInstance lazily wraps a constant in a Swing action for one table, caches it per
 * table, and re-evaluates its enabled state on each call. The static helpers build toolbar maps
 * and menu sections and install key bindings through getInstance, and dispose drops one table's
 * cached actions from every constant.
 */
package com.mathworks.mlwidgets.explorer.actions;

import static com.mathworks.mlwidgets.explorer.actions.ActionPredicates.*;

import com.jidesoft.grid.Expandable;
import com.mathworks.common.icons.CommonIcon;
import com.mathworks.common.icons.DebuggingIcon;
import com.mathworks.common.icons.DocumentIcon;
import com.mathworks.common.icons.FolderIcon;
import com.mathworks.common.icons.ReportIcon;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mlwidgets.explorer.DocumentTable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.util.MatlabUtils;
import com.mathworks.mlwidgets.explorer.control.DocumentActionManager;
import com.mathworks.mlwidgets.explorer.control.DocumentManager;
import com.mathworks.mlwidgets.explorer.control.DocumentUtils;
import com.mathworks.mlwidgets.explorer.control.FileNamespace;
import com.mathworks.mlwidgets.explorer.model.Document;
import com.mathworks.mlwidgets.explorer.model.DocumentLocation;
import com.mathworks.mlwidgets.explorer.model.InvalidLocationException;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.util.AsyncReceiver;
import com.mathworks.util.Log;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.WorkMonitor;
import com.mathworks.widgets.grouptable.GroupingTableRow;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/** Describes actions supported. */
public enum DocumentActions implements ParameterRunnable<ActionInput> {

    ///////////////////////////////////////////////////////////////////////////////
    // APPLICATION-SPECIFIC ACTIONS
    ///////////////////////////////////////////////////////////////////////////////
    OPEN("context.open") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("open-selection");
            properties.setContextMenuSection(ContextMenuSections.OPEN);
            // Enabled only when something is selected and either no folders are in it or just one
            // row is selected, so two selected folders cannot be opened together while several
            // plain files can.
            properties.setEnabled(and(NONEMPTY_SELECTION, either(NO_DIRECTORIES, SINGLE_SELECTION)));
            properties.setContextMenuVisible(NONEMPTY_SELECTION);
        }

        @Override
        public void run(ActionInput input) {
            // The table does the opening itself from its own current selection, not from the
            // ActionInput's selection list.
            input.getTable().openSelectedDocuments();
        }
    },

    RUN("context.run") {
        protected void configure(ActionProperties properties) {
            properties.setToolbarIcon(DebuggingIcon.PLAY_DOCUMENT.getIcon());
            properties.setContextMenuSection(ContextMenuSections.OPEN);
            properties.setEnabled(ANY_RUNNABLE_IN_SELECTION);
            properties.setContextMenuVisible(ANY_RUNNABLE_IN_SELECTION);
        }

        @Override
        public void run(ActionInput input) {
            // Each selected document is run in turn, in selection order.
            for (final Document document : input.getSelection()) {
                DocumentActionManager.runDocument(document);
            }
        }
    },

    CD_TO_LOCATION("context.cd.containing") {
        protected void configure(ActionProperties properties) {
            properties.setContextMenuSection(ContextMenuSections.OPEN);
            // Visibility and enablement use the same four conditions, so the item shows only when
            // it can be used: one selected file, in search mode, not already in the current
            // folder.
            properties.setContextMenuVisible(and(SINGLE_SELECTION, NO_DIRECTORIES, IN_SEARCH_MODE, NOT_ALL_IN_CURRENT_DIRECTORY));
            properties.setEnabled(and(SINGLE_SELECTION, NO_DIRECTORIES, IN_SEARCH_MODE, NOT_ALL_IN_CURRENT_DIRECTORY));
        }

        @Override
        public void run(ActionInput input) {
            // Only the first selected document is used; the predicates above make it the sole one.
            // Its file's parent directory is turned into a DocumentLocation through the shared
            // FileNamespace.
            final DocumentLocation location = FileNamespace.getInstance().getLocation(input.getSelection().get(0).getFile().getParentFile());
            try {
                // Changing the location can be refused; the catch below reports it rather than
                // letting the exception escape the Swing event.
                input.getContext().setLocation(location);
            } catch (InvalidLocationException e) {
                // The path is wrapped in single quotes before being put into the message pattern,
                // so a folder at /a/b shows as '/a/b'.
                final String message = MessageFormat.format(ExplorerResources.getString("changedir.error"), "'" + location.getPath() + "'"); //$NON-NLS-1$ //$NON-NLS-2$
                final String title = ExplorerResources.getString("changedir.error.title"); //$NON-NLS-1$
                // A warning rather than an error dialog, parented on the table so it centers over
                // it.
                MJOptionPane.showMessageDialog(input.getTable(), message, title, JOptionPane.WARNING_MESSAGE);
            }
        }
    },

    VIEW_HELP("context.viewHelp") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("help-on-selection");
            properties.setContextMenuSection(ContextMenuSections.OPEN);
            properties.setEnabled(ANY_HELP_ON_SELECTION);
            properties.setContextMenuVisible(ANY_HELP_ON_SELECTION);
        }

        @Override
        public void run(ActionInput input) {
            // Help is opened for each selected document separately, so selecting three documents
            // gives three help requests.
            for (final Document document : input.getSelection()) {
                DocumentActionManager.openDocumentHelp(document);
            }
        }
    },

    OPEN_AS_TEXT("context.openAsText") {
        protected void configure(ActionProperties properties) {
            properties.setContextMenuSection(ContextMenuSections.OPEN);
            // Shown and enabled only when at least one selected row is not a folder.
            properties.setEnabled(and(NONEMPTY_SELECTION, NOT_ALL_DIRECTORIES_SELECTED));
            properties.setContextMenuVisible(and(NONEMPTY_SELECTION, NOT_ALL_DIRECTORIES_SELECTED));
        }

        @Override
        public void run(ActionInput input) {
            for (final Document document : input.getSelection()) {
                DocumentActionManager.openDocumentAsText(document);
            }
        }
    },

    OPEN_IN_GUIDE("context.openInGuide") {
        protected void configure(ActionProperties properties) {
            properties.setContextMenuSection(ContextMenuSections.OPEN);
            properties.setEnabled(and(NONEMPTY_SELECTION, ALL_FIGURE_FILES));
            properties.setContextMenuVisible(and(NONEMPTY_SELECTION, ALL_FIGURE_FILES));
        }

        @Override
        public void run(ActionInput input) {
            for (final Document document : input.getSelection()) {
                // The progress message is fetched from resources each time round the loop, so it
                // is the same text for every document.
                final String message = ExplorerResources.getString("progress.open.guide");
                // A separate progress task is started for each selected document and handed to
                // openInGuide along with it, so progress is tracked per figure file.
                final WorkMonitor.Task task = input.getWorkMonitor().startTask(message, true);
                DocumentActionManager.openInGuide(document, task);
            }
        }
    },

    OPEN_OUTSIDE_MATLAB("context.openOutsideMatlab") {
        protected void configure(ActionProperties properties) {
            properties.setContextMenuSection(ContextMenuSections.OPEN);
            // Disabled and hidden when running under X Windows, as is the locate action below.
            properties.setEnabled(and(NONEMPTY_SELECTION, NOT_X_WINDOWS));
            properties.setContextMenuVisible(and(NONEMPTY_SELECTION, NOT_X_WINDOWS));
        }

        @Override
        public void run(final ActionInput input) {
            for (final Document document : input.getSelection()) {
                // The table is passed along so that any dialog raised while opening has a parent
                // component.
                DocumentActionManager.openDocumentOutsideMatlab(input.getTable(), document);
            }
        }
    },

    LOCATE_ON_DISK("context.locate") {
        protected void configure(ActionProperties properties) {
            properties.setContextMenuSection(ContextMenuSections.MISC);
            properties.setEnabled(NOT_X_WINDOWS);
            properties.setContextMenuVisible(and(NOT_X_WINDOWS));
        }

        @Override
        public void run(final ActionInput input) {
            if (input.getSelection().isEmpty()) {
                // With nothing selected the current folder itself is located: its location is
                // turned into a File, looked up as a Document, and opened outside MATLAB.
                DocumentActionManager.openDocumentOutsideMatlab(input.getTable(), DocumentManager.retrieveDocument(DocumentUtils.getFile(input.getContext().getLocation())));
            } else {
                final List<Document> selection = input.getSelection();
                if (selection.isEmpty()) {
                    return;
                }
                Document document = null;
                // The document name is only used for the message when exactly one row is selected;
                // with two or more rows document stays null.
                if (selection.size() == 1) {
                    document = selection.get(0);
                }
                final String baseName = document != null ? document.getName() : null;
                // For a single selection such as "data.mat" the name is put into the locating
                // message, otherwise the generic multiple-items message is used.
                final String message = baseName != null ? MessageFormat.format(ExplorerResources.getString("progress.locating"), baseName) : ExplorerResources.getString("progress.locating.multiple"); //$NON-NLS-1$
                final WorkMonitor.Task task = input.getWorkMonitor().startTask(message, true);
                // One progress task covers the whole selection; the receiver accepts every
                // document it is given and ends the task when finished is called.
                DocumentActionManager.openParentOutsideMatlab(selection, new AsyncReceiver<Document>() {
                    public boolean receive(Document document) {
                        return true;
                    }

                    public void finished() {
                        // Ending the task here clears the progress display started above once all
                        // parents have been handled.
                        task.finished();
                    }
                });
            }
        }
    },

    IMPORT_DATA("context.importData") {
        protected void configure(ActionProperties properties) {
            properties.setContextMenuSection(ContextMenuSections.MISC);
            // Enabled only for a single non-folder selection, which is why run can take element 0
            // without checking the size.
            properties.setEnabled(and(SINGLE_SELECTION, NOT_ALL_DIRECTORIES_SELECTED));
            properties.setContextMenuVisible(and(SINGLE_SELECTION, NOT_ALL_DIRECTORIES_SELECTED));
        }

        @Override
        public void run(ActionInput input) {
            DocumentActionManager.importData(input.getSelection().get(0));
        }
    },

    RENAME("context.rename") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("rename");
            properties.setContextMenuSection(ContextMenuSections.NEW_RENAME_DELETE);
            properties.setEnabled(SINGLE_SELECTION);
            // The item is shown for any nonempty selection but enabled only for a single one, so
            // with several rows it appears greyed out.
            properties.setContextMenuVisible(NONEMPTY_SELECTION);
        }

        @Override
        public void run(ActionInput input) {
            // Renaming starts on the first selected row index; the single-selection predicate
            // keeps that the only row.
            input.getTable().rename(input.getSelectedRows()[0]);
        }
    },

    DELETE("context.delete") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("delete-next");
            properties.setToolbarIcon(CommonIcon.DELETE.getIcon());
            properties.setContextMenuSection(ContextMenuSections.NEW_RENAME_DELETE);
            properties.setEnabled(NONEMPTY_SELECTION);
            properties.setContextMenuVisible(NONEMPTY_SELECTION);
        }

        @Override
        public void run(ActionInput input) {

            // The false flag is the only difference from permanent delete below; the receiver
            // accepts every deleted document and reacts to nothing else.
            DocumentActionManager.delete(input.getTable(), false, new DummyReceiver(), input.getSelectionArray());
        }
    },

    PERMANENT_DELETE("context.delete.permanent") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("permanent-delete");
            // No context menu section is set, so this action never appears in getActions; it is
            // reached through its key binding, which installKeyBindings routes through a key
            // listener.
            properties.setEnabled(NONEMPTY_SELECTION);
        }

        @Override
        public void run(ActionInput input) {
            // Same call as DELETE with the flag set to true.
            DocumentActionManager.delete(input.getTable(), true, new DummyReceiver(), input.getSelectionArray());
        }
    },

    NEW_FOLDER("context.newfolder") {
        protected void configure(ActionProperties properties) {
            properties.setToolbarIcon(DocumentIcon.NEW_FOLDER.getIcon());
            properties.setContextMenuSection(ContextMenuSections.NEW_RENAME_DELETE);
            // Shown with nothing selected, or outside search mode when exactly one folder is
            // selected.
            properties.setContextMenuVisible(either(EMPTY_SELECTION, and(NOT_SEARCH_MODE, ANY_DIRECTORIES_SELECTED, SINGLE_SELECTION)));
        }

        @Override
        public void run(ActionInput input) {
            input.getTable().createNewFolder();
        }
    },

    ///////////////////////////////////////////////////////////////////////////////
    // HISTORY ACTIONS
    ///////////////////////////////////////////////////////////////////////////////
    BACK("context.back") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("jump-list-prev");
            // Bound to all components, so installKeyBindings also installs it when asked for
            // ancestor-of-focused bindings.
            properties.setBoundToAllComponents(true);
            properties.setToolbarIcon(DocumentIcon.BACK.getIcon());
            properties.setContextMenuSection(ContextMenuSections.MISC);
            properties.setEnabled(HAS_PREVIOUS_LOCATION);
            properties.setContextMenuVisible(EMPTY_SELECTION);
        }

        @Override
        public void run(ActionInput input) {
            // Does nothing when there is no previous location, even though the action is normally
            // disabled in that case.
            if (input.getContext().getLastLocation() != null) {
                boolean success = false;
                // The previous folder may have been deleted since it was visited; going back is
                // only tried if it still exists on disk.
                if (DocumentUtils.getFile(input.getContext().getLastLocation()).exists()) {
                    // Go to top history item (not applicable if history item has been removed)
                    try {
                        input.getContext().goBack();
                        success = true;
                    } catch (InvalidLocationException ignored) {
                        // ignored because if there is an exception success will be false anyway
                    }
                }
                // Both a missing folder and a refused location end up here; the folder's absolute
                // path becomes the {0} argument of the error message.
                if (!success) {
                    // Attempt failed, so report the location that could not be reached
                    error(input, "backForward.error", "backForward.error.title", DocumentUtils.getFile(input.getContext().getLastLocation()).getAbsolutePath());
                }
            }
        }
    },

    FORWARD("context.forward") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("jump-list-next");
            properties.setBoundToAllComponents(true);
            properties.setToolbarIcon(DocumentIcon.FORWARD.getIcon());
            properties.setContextMenuSection(ContextMenuSections.MISC);
            properties.setEnabled(HAS_NEXT_LOCATION);
            properties.setContextMenuVisible(EMPTY_SELECTION);
        }

        @Override
        public void run(ActionInput input) {
            if (input.getContext().getNextLocation() != null) {
                boolean success = false;
                // Mirrors BACK, but moves by setting the next location directly instead of through
                // a history call.
                if (DocumentUtils.getFile(input.getContext().getNextLocation()).exists()) {
                    // Go to requested next item (item has not been removed)
                    try {
                        input.getContext().setLocation(input.getContext().getNextLocation());
                        success = true;
                    } catch (InvalidLocationException ignored) {
                        // ignored because if there is an exception success will be false anyway
                    }
                }

                if (!success) {
                    // Attempt failed, so report the location that could not be reached
                    error(input, "backForward.error", "backForward.error.title", DocumentUtils.getFile(input.getContext().getNextLocation()).getAbsolutePath());
                }
            }
        }
    },

    ///////////////////////////////////////////////////////////////////////////////
    // NAVIGATION ACTIONS
    ///////////////////////////////////////////////////////////////////////////////
    SELECT_TO_BEGINNING("context.selectToBeginning") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("selection-begin");
        }

        @Override
        public void run(ActionInput input) {
            // The anchor is where the selection started; -1 means there is none, and then nothing
            // changes.
            int row = input.getTable().getSelectionModel().getAnchorSelectionIndex();
            if (row > -1) {
                input.getTable().clearSelection();
                // Selecting from the anchor down to row 0 keeps the anchor at the original row;
                // with anchor 5 this selects rows 0 to 5 and the lead moves to 0.
                input.getTable().getSelectionModel().setSelectionInterval(row, 0);
                // scroll the table so that the first row is visible
                input.getTable().scrollRowToVisible(0);
            }
        }
    },

    SELECT_TO_END("context.selectToEnd") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("selection-end");
        }

        @Override
        public void run(ActionInput input) {
            // Same as SELECT_TO_BEGINNING but toward the last row.
            int row = input.getTable().getSelectionModel().getAnchorSelectionIndex();
            if (row > -1) {
                // With 10 rows lastRow is 9, so an anchor at row 3 selects rows 3 to 9.
                int lastRow = input.getTable().getRowCount() - 1;
                input.getTable().clearSelection();
                // clearSelection above drops any rows selected outside the new range before the
                // interval is set.
                input.getTable().getSelectionModel().setSelectionInterval(row, lastRow);
                // scroll the table so that the last row is visible
                input.getTable().scrollRowToVisible(lastRow);
            }
        }
    },

    MOVE_TO_BEGINNING("context.moveToBeginning") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("caret-begin");
        }

        @Override
        public void run(ActionInput input) {
            // The row count guard matters: on an empty table the interval and scroll calls would
            // get an invalid row.
            if (input.getTable().getRowCount() > 0) {
                input.getTable().getSelectionModel().setSelectionInterval(0, 0);
                // scroll the table so that the first row is visible
                input.getTable().scrollRowToVisible(0);
            }
        }
    },

    MOVE_TO_END("context.moveToEnd") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("caret-end");
        }

        @Override
        public void run(ActionInput input) {
            if (input.getTable().getRowCount() > 0) {
                // With 10 rows the last index is 9; a single-row interval moves both anchor and
                // lead there.
                int lastRow = input.getTable().getRowCount() - 1;
                input.getTable().getSelectionModel().setSelectionInterval(lastRow, lastRow);
                // scroll the table so that the last row is visible
                input.getTable().scrollRowToVisible(lastRow);
            }
        }
    },

    ///////////////////////////////////////////////////////////////////////////////
    // ADD TO PATH ACTIONS
    ///////////////////////////////////////////////////////////////////////////////
    ADD_CURRENT_FOLDER_TO_PATH("context.submenu.addtopath.currentfolder") {
        protected void configure(ActionProperties properties) {
            properties.setContextMenuSection(ContextMenuSections.ADD_TO_PATH);
            properties.setContextMenuVisible(EMPTY_SELECTION);
        }

        @Override
        public void run(ActionInput input) {
            // The current folder is added, not the selection, which is why the item is shown only
            // on an empty selection.
            DocumentActionManager.addToPath(true, false, null, input.getContext().getLocation());
        }

    },

    ADD_CONTAINING_FOLDER_TO_PATH("context.submenu.addtopath.containing") {
        protected void configure(ActionProperties properties) {
            properties.setContextMenuSection(ContextMenuSections.ADD_TO_PATH);
            properties.setEnabled(NONEMPTY_SELECTION);
            properties.setContextMenuVisible(NONEMPTY_SELECTION);
        }

        @Override
        public void run(ActionInput input) {
            // The parents of all selected items are gathered into an array;
            // DocumentUtils.getParents decides how shared parents are handled.
            DocumentActionManager.addToPath(true, false, null, DocumentUtils.getParents(Arrays.asList(input.getSelectionArray())).toArray(new DocumentLocation[0]));
        }

    },

    ADD_SELECTED_FOLDERS_TO_PATH("context.submenu.addtopath.selected") {
        protected void configure(ActionProperties properties) {
            properties.setContextMenuSection(ContextMenuSections.ADD_TO_PATH);
            properties.setEnabled(ANY_DIRECTORIES_SELECTED);
            properties.setContextMenuVisible(NONEMPTY_SELECTION);
        }

        @Override
        public void run(ActionInput input) {
            // Passes the whole selection, files included; the enablement only requires at least
            // one folder in it.
            DocumentActionManager.addToPath(true, false, null, input.getSelectionArray());
        }

    },

    ADD_SELECTED_FOLDERS_RECURSIVE("context.submenu.addtopath.selected.recursive") {
        protected void configure(ActionProperties properties) {
            properties.setContextMenuSection(ContextMenuSections.ADD_TO_PATH);
            properties.setEnabled(ANY_DIRECTORIES_SELECTED);
            properties.setContextMenuVisible(NONEMPTY_SELECTION);
        }

        @Override
        public void run(ActionInput input) {
            // Same call as the non-recursive variant above except that the second flag is true.
            DocumentActionManager.addToPath(true, true, null, input.getSelectionArray());
        }

    },

    ///////////////////////////////////////////////////////////////////////////////
    // FIND FILES ACTION
    ///////////////////////////////////////////////////////////////////////////////
    FIND_FILES("context.FindinFiles") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("find-files");
            properties.setBoundToAllComponents(true);
            properties.setToolbarIcon(CommonIcon.FIND_FILES.getIcon());
            properties.setContextMenuSection(ContextMenuSections.MISC);
            properties.setContextMenuVisible(EMPTY_SELECTION);
        }

        @Override
        public void run(ActionInput input) {
            input.getTable().startFileSearch();
        }
    },

    ///////////////////////////////////////////////////////////////////////////////
    // REPORT ACTIONS
    ///////////////////////////////////////////////////////////////////////////////
    REPORTS_MLINT("context.submenu.reports.mlint", ReportIcon.MLINT, "mlintrpt") {
        @Override
        public void run(ActionInput input) {
            // The active lint configuration file is looked up on every run, so a configuration
            // change takes effect on the next report.
            String cfgFilePath = MLintPrefsUtils.getActiveConfiguration().getFile().getAbsolutePath();
            // The path is placed inside a single-quoted MATLAB string, so any single quotes in it
            // are escaped first; the report runs on the current folder.
            MatlabUtils.getMatlab().eval("mlintrpt(cd, 'dir', '" + StringUtils.quoteSingleQuotes(cfgFilePath) + "')", ignoreResult());
        }
    },

    /**
     * These report constants have no body; they take the default configure and run, which use the
     * icon and script passed here.
     */
    REPORTS_TODO("context.submenu.reports.todo", ReportIcon.TODO, "dofixrpt"),

    REPORTS_HELP("context.submenu.reports.help", ReportIcon.HELP, "helprpt"),

    REPORTS_CONTENTS("context.submenu.reports.contents", ReportIcon.CONTENTS, "contentsrpt"),

    REPORTS_DEPEND("context.submenu.reports.depen", ReportIcon.DEPENDENCY, "deprpt"),

    REPORTS_COV("context.submenu.reports.cov", ReportIcon.PROFILER, "coveragerpt"),

    ///////////////////////////////////////////////////////////////////////////////
    // REFRESH ACTIONS
    ///////////////////////////////////////////////////////////////////////////////
    REFRESH("context.refresh") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("refresh");
            properties.setBoundToAllComponents(true);
            properties.setContextMenuSection(ContextMenuSections.REFRESH);
        }

        @Override
        public void run(ActionInput input) {
            // The parent row index decides the scope: -1 means the whole table is refreshed.
            final int parentRowIndex = input.getParentRowIndex();

            if (parentRowIndex == -1) {
                // no selection, or top-level selection
                input.getTable().getGroupingModel().refreshAllExpansionContexts();
            } else {
                // currently we only support refreshing one selected node
                final GroupingTableRow row = input.getTable().getRowAt(parentRowIndex);
                // Only the expansion context of the selected row's parent is refreshed, not the
                // rest of the table.
                input.getTable().getGroupingModel().refreshExpansionContext(row);
            }
        }
    },

    UP_ONE_LEVEL("context.up") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("up-one-level");
            properties.setToolbarIcon(FolderIcon.DIR_UP.getIcon());
            properties.setContextMenuSection(ContextMenuSections.MISC);
            // Enabled only when the current location has a parent, which is what lets the catch
            // below treat the exception as impossible.
            properties.setEnabled(HAS_PARENT_LOCATION);
            properties.setContextMenuVisible(EMPTY_SELECTION);
        }

        @Override
        public void run(ActionInput input) {
            try {
                // Moves to the parent of the current location; a refused location turns into an
                // IllegalStateException.
                input.getContext().setLocation(input.getContext().getLocation().getParent());
            } catch (InvalidLocationException e) {
                // can't be thrown since this code is only run if the location has a parent
                throw new IllegalStateException(e);
            }
        }
    },

    ///////////////////////////////////////////////////////////////////////////////
    // CLIPBOARD ACTIONS
    ///////////////////////////////////////////////////////////////////////////////
    CUT("context.cut") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("cut-to-clipboard");
            properties.setToolbarIcon(CommonIcon.CUT.getIcon());
            properties.setContextMenuSection(ContextMenuSections.DATA_TRANSFER);
            // Enabled state comes from CAN_CUT, while the menu entry is shown whenever something
            // is selected.
            properties.setEnabled(CAN_CUT);
            properties.setContextMenuVisible(NONEMPTY_SELECTION);
        }

        @Override
        public void run(ActionInput input) {
            input.getTable().cut();
        }
    },

    COPY("context.copy") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("copy-to-clipboard");
            properties.setToolbarIcon(CommonIcon.COPY.getIcon());
            properties.setContextMenuSection(ContextMenuSections.DATA_TRANSFER);
            properties.setEnabled(CAN_COPY);
            properties.setContextMenuVisible(NONEMPTY_SELECTION);
        }

        @Override
        public void run(ActionInput input) {
            input.getTable().copy();
        }
    },

    PASTE("context.paste") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("paste-from-clipboard");
            properties.setToolbarIcon(CommonIcon.PASTE.getIcon());
            properties.setContextMenuSection(ContextMenuSections.DATA_TRANSFER);
            // In search mode results come from many folders, so pasting needs exactly one selected
            // folder as the target; outside search mode only CAN_PASTE is required.
            properties.setEnabled(either(and(IN_SEARCH_MODE, CAN_PASTE, SINGLE_SELECTION, ANY_DIRECTORIES_SELECTED),
                    and(NOT_SEARCH_MODE, CAN_PASTE)));
        }

        @Override
        public void run(ActionInput input) {
            input.getTable().paste();
        }
    },

    EXPAND("Action.expand.Label") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("expand");
        }

        @Override
        public void run(ActionInput input) {
            // getSelectedRow gives the first selected row, or -1 when nothing is selected.
            final int row = input.getTable().getSelectedRow();
            if (row > -1) {
                // The true flag expands the row; COLLAPSE calls the same method with false.
                input.getTable().expandRow(row, true);
            }
        }
    },

    COLLAPSE("Action.collapse.Label") {
        protected void configure(ActionProperties properties) {
            properties.setKeyBindingId("collapse");
        }

        @Override
        public void run(ActionInput input) {
            final int row = input.getTable().getSelectedRow();

            if (row > -1) {
                // determine if node is collapsable
                final GroupingTableRow tableRow = input.getTable().getRowAt(row);
                // A row counts as leaf or collapsed when it is present and either cannot expand or
                // is not expanded; a null row counts as neither and so takes the collapse branch.
                final boolean isLeafOrCollapsed = (tableRow != null) && (!(tableRow instanceof Expandable) || !((Expandable) tableRow).isExpanded());

                // Pressing collapse on a collapsed or leaf row moves the selection to its parent
                // group, as in a tree view.
                if (isLeafOrCollapsed) {
                    // If the row is already collapsed, move up to the parent group
                    final int parentIndex = input.getParentRowIndex();
                    // At the top level there is no parent (-1), so the selection stays as it is.
                    if (parentIndex > -1) {
                        input.getTable().getSelectionModel().setSelectionInterval(parentIndex, parentIndex);
                        // scroll the table so that the row is visible
                        input.getTable().scrollRowToVisible(parentIndex);
                    }
                } else {
                    // Otherwise, collapse the currently-selected row
                    input.getTable().expandRow(row, false);
                }
            }
        }
    },

    COLLAPSE_ALL("context.collapseAll") {
        protected void configure(ActionProperties properties) {
            properties.setContextMenuSection(ContextMenuSections.REFRESH);
            // Enabled only with nothing selected and at least one row expanded.
            properties.setEnabled(and(ANYTHING_EXPANDED, EMPTY_SELECTION));
            properties.setContextMenuVisible(EMPTY_SELECTION);
        }

        @Override
        public void run(ActionInput input) {
            // Only the first level is collapsed, which hides everything nested under it.
            input.getTable().collapseFirstLevel();
        }
    };

    ///////////////////////////////////////////////////////////////////////////////
    // ACTION STATE
    ///////////////////////////////////////////////////////////////////////////////

    private ActionProperties fProperties;

    /** Resources key for the action's name. */
    private String fKey;

    /**
     * Per-table instances of this action, reused across calls
     */
    private final Map<DocumentTable, MJAbstractAction> fInstances = new HashMap<DocumentTable, MJAbstractAction>();

    /**
     * Exceptions are sent to the log and every throwable is printed; runtime exceptions and errors
     * are then rethrown, while checked exceptions return normally.
     */
    public static void forceLogging(final Throwable throwable) {
        if (throwable instanceof Exception) {
            Log.logException((Exception) throwable);
        }
        // Printing happens for every throwable, so errors are visible on the console even though
        // they are not Exceptions.
        throwable.printStackTrace();
        if (throwable instanceof RuntimeException) {
            throw (RuntimeException) throwable;
        }
        if (throwable instanceof Error) {
            // Rethrowing from the enum constructor makes class initialization fail instead of
            // leaving a constant half set up.
            throw (Error) throwable;
        }
    }

    DocumentActions(final String name) {
        // Non-report constants pass null for icon and script, so the default configure and run
        // treat them as needing their own overrides.
        this(name, null, null);
    }

    DocumentActions(final String name, final ReportIcon reportIcon, final String reportScript) {
        try {
            this.fKey = name;
            // A fresh properties object per constant, filled by configure and then only read.
            fProperties = new ActionProperties();
            fReportIcon = reportIcon;
            // The report fields must be set before configure runs, because the default configure
            // checks fReportCommand to choose between the report setup and throwing.
            fReportCommand = reportScript;
            // Runs the constant's configure override, or the default one for report constants.
            configure(fProperties);
        } catch (Throwable ex) {
            // A constant without a configure override and without a report script throws
            // IllegalStateException; this logs and rethrows it, so the enum fails to load.
            DocumentActions.forceLogging(ex);
        }
    }

    /**
     * Call this when a table goes away: the cached actions hold the table through their
     * ActionInput, and every constant keeps its own map.
     */
    public static void dispose(final DocumentTable receiver) {
        for (final DocumentActions value : values()) {
            // Removing a table that was never cached is harmless, so this may be called more than
            // once.
            value.fInstances.remove(receiver);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    // STATE VALIDATORS
    ///////////////////////////////////////////////////////////////////////////////

    public boolean isContextMenuVisible(ActionInput input) {
        // Evaluated against the given input each time; nothing is cached here.
        return fProperties.isContextMenuVisible(input);
    }

    /**
     * Retrieves the instance of the action to use for the specified component.
     * The instance will be stored in a map for later use.
     *
     * @param receiver context receiver to use for this instance
     * @return action
     */
    public MJAbstractAction getInstance(final DocumentTable receiver) {
        // We create the action only when it is necessary
        MJAbstractAction action = fInstances.get(receiver);
        // The first request for a table builds the action and registers its key binding; later
        // requests reuse it, so the binding is added once per table.
        if (action == null) {
            action = new MJAbstractAction(ExplorerResources.getString(fKey)) {
                public void actionPerformed(ActionEvent e) {
                    // A new ActionInput is built from the table on each activation, so run sees
                    // the selection at the moment of the event.
                    DocumentActions.this.run(new ActionInput(receiver));
                }
            };

            if (fProperties.getKeyBindingId() != null) {
                // Actions without a key binding id are not registered with the key-binding
                // manager.
                MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("Explorer", fProperties.getKeyBindingId(), action);
            }
            if (fProperties.getToolbarIcon() != null) {
                action.setButtonOnlyIcon(fProperties.getToolbarIcon());
            } else {
                // Clearing the icon explicitly keeps the toolbar from showing one for actions that
                // have no toolbar icon.
                action.setButtonOnlyIcon(null);
            }
            action.setName(ExplorerResources.getString(fKey));

            // Stored only after setup is complete.
            fInstances.put(receiver, action);
        }
        // Enabled state is recomputed on every call, not only on creation, so callers that fetch
        // the action before showing a menu or toolbar get the current state.
        action.setEnabled(fProperties.isEnabled(new ActionInput(receiver)));
        return action;
    }

    public ContextMenuSections getContextMenuSection() {
        return fProperties.getContextMenuSection();
    }

    protected void configure(ActionProperties properties) {
        // The default setup is for report constants only: report icon, reports menu section, and
        // shown only when nothing is selected.
        if (fReportCommand != null) {
            properties.setToolbarIcon(fReportIcon.getIcon());
            properties.setContextMenuSection(ContextMenuSections.REPORTS);
            properties.setContextMenuVisible(EMPTY_SELECTION);
        } else {
            // Non-report constants must override configure; this throws during construction
            // otherwise.
            throw new IllegalStateException("The configure method needs to be implemented in " + this);
        }
    }

    public void run(final ActionInput input) {
        if (fReportCommand != null) {
            // The report script name is placed in a single-quoted MATLAB command, so REPORTS_TODO
            // evaluates runreport('dofixrpt'); the result is discarded.
            MatlabUtils.getMatlab().eval("runreport('" + fReportCommand + "')", ignoreResult());
        } else {
            throw new IllegalStateException("The run method needs to be implemented in " + this);
        }
    }

    private static void error(final ActionInput actionReceiver,
                              final String messageKey,
                              final String titleKey,
                              final Object... params) {
        // The params fill the {n} placeholders of the message pattern; the dialog is an error
        // dialog parented on the table.
        MJOptionPane.showMessageDialog(
                actionReceiver.getTable(),
                MessageFormat.format(ExplorerResources.getString(messageKey), params),
                ExplorerResources.getString(titleKey),
                JOptionPane.ERROR_MESSAGE);
    }

    private static CompletionObserver ignoreResult() {
        // An observer that ignores the completion code and result of an evaluated MATLAB command,
        // used for fire-and-forget report commands.
        return new CompletionObserver() {
            public void completed(int i, Object o) {
            }
        };
    }

    private static class DummyReceiver extends AsyncReceiver<Document> {
        public boolean receive(Document document) {
            // Accepts every document it receives.
            return true;
        }
    }

    /**
     * Report script name; null for constants that are not reports, which switches the default
     * configure and run to throwing.
     */
    private String fReportCommand;

    /**
     * Only read when fReportCommand is non-null.
     */
    private ReportIcon fReportIcon;

    public String getKey() {
        // The same key serves as the resource key for the action name and as the key in the
        // toolbar maps.
        return fKey;
    }

    /**
     * @param table table the actions act on
     * @return Map from string identifiers to Action objects in appearance order.
     */
    public static LinkedHashMap<String, Action> getActionsAllowedOnToolbar(final DocumentTable table) {
        // A LinkedHashMap keeps the enum declaration order, which is the order the toolbar shows.
        LinkedHashMap<String, Action> actionMap = new LinkedHashMap<String, Action>();
        final ActionInput input = new ActionInput(table);
        for (final DocumentActions actions : DocumentActions.values()) {
            // Both a toolbar icon and a true toolbar-visibility predicate for the current table
            // state are needed; getInstance also refreshes each included action's enabled state.
            if (actions.fProperties.getToolbarIcon() != null && actions.fProperties.isToolbarVisible(input)) {
                actionMap.put(actions.getKey(), actions.getInstance(table));
            }
        }
        return actionMap;
    }

    public static LinkedHashMap<String, Action> getDefaultToolbarActions(final DocumentTable table) {
        LinkedHashMap<String, Action> actionMap = new LinkedHashMap<String, Action>();
        for (final DocumentActions actions : DocumentActions.values()) {
            // Unlike the method above, this ignores toolbar visibility and returns every action
            // that has a toolbar icon.
            if (actions.fProperties.getToolbarIcon() != null) {
                actionMap.put(actions.getKey(), actions.getInstance(table));
            }
        }
        return actionMap;
    }

    public static List<Action> getActions(ContextMenuSections section, DocumentTable table) {
        List<Action> actionMap = new ArrayList<Action>();
        for (final DocumentActions actions : DocumentActions.values()) {
            // Actions with no section, such as PERMANENT_DELETE and the navigation actions, never
            // appear in a context menu.
            if (actions.fProperties.getContextMenuSection() != null) {
                if (actions.fProperties.getContextMenuSection() == section) {
                    // Results follow enum declaration order within the section.
                    actionMap.add(actions.getInstance(table));
                }
            }
        }
        return actionMap;
    }

    public static void installKeyBindings(final DocumentTable table,
                                          final JComponent component,
                                          final boolean allComponents) {
        // Wrap the component's existing input map in an MInputMap holding the Explorer bindings
        final int type = allComponents ? JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT : JComponent.WHEN_FOCUSED;
        // The component's own input map for the chosen condition becomes the parent of the new
        // map, so lookups not found in the Explorer map fall back to the existing bindings.
        final InputMap localMap = component.getInputMap(type);
        final MInputMap focusedMap = new MInputMap();
        focusedMap.setParent(localMap);
        for (final DocumentActions action : values()) {
            final String keyBindingId = action.fProperties.getKeyBindingId();
            // For the ancestor-of-focused map only actions marked bound to all components are
            // installed: BACK, FORWARD, FIND_FILES and REFRESH; the focused map takes every action
            // with a key binding id.
            if (keyBindingId != null && (!allComponents || action.fProperties.isBoundToAllComponents())) {
                // PERMANENT_DELETE is not bound to all components, so this listener is added only
                // when installing focused bindings.
                if (keyBindingId.equals("permanent-delete")) {
                    // Shift+Delete is handled by a key listener on the component itself
                    component.addKeyListener(new KeyAdapter() {
                        public void keyPressed(KeyEvent e) {
                            if (e.getKeyCode() == KeyEvent.VK_DELETE && e.isShiftDown()) {
                                // getInstance recomputes the enabled state before the check, so
                                // Shift+Delete with an empty selection does nothing.
                                if (PERMANENT_DELETE.getInstance(table).isEnabled()) {
                                    // Runs the action directly with a new input rather than
                                    // through the Swing action.
                                    PERMANENT_DELETE.run(new ActionInput(table));
                                }
                            }
                        }
                    });
                } else {
                    // The action map links the binding id to this table's cached action, and the
                    // manager puts the id's key strokes into the new input map.
                    component.getActionMap().put(keyBindingId, action.getInstance(table));
                    MatlabKeyBindings.getManager().addKeyBindings("Explorer", keyBindingId, focusedMap);
                }
            }
        }
        // The wrapped map replaces the component's map only after every binding is added.
        component.setInputMap(type, focusedMap);
    }
}
