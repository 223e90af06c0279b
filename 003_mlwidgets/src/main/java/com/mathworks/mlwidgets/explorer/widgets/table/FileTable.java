/*
 * A file-browser table built on the grouping table. It follows a navigation context to show the
 * current location or search results, and turns user gestures into file actions. Navigation and
 * search events reset editing, selection and scrolling and push the context's location entry into
 * the grouping model; a second listener and the selection listener notify the input-change
 * listeners that actions depend on. Creating a file or folder runs off the event dispatch thread,
 * then finishCreation expands the target row if needed and enters rename mode through doWhenReady
 * and rename(int). Most follow-up steps go through continueAfterPendingTransactions, which waits
 * for the model on a new thread and then resumes on the event dispatch thread.
 */
package com.mathworks.mlwidgets.explorer.widgets.table;

import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionInputSource;
import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.CoreFileDecoration;
import com.mathworks.matlab.api.explorer.FileDecoration;
import com.mathworks.matlab.api.explorer.FileDecorationThreadingMode;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.MountLevel;
import com.mathworks.matlab.api.explorer.NewFileTemplate;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.FileDecorationModel;
import com.mathworks.mlwidgets.explorer.model.actions.ActionManager;
import com.mathworks.mlwidgets.explorer.model.actions.TableActionInput;
import com.mathworks.mlwidgets.explorer.model.navigation.InvalidLocationException;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationContext;
import com.mathworks.mlwidgets.explorer.model.navigation.NavigationListener;
import com.mathworks.mlwidgets.explorer.model.table.FileSystemExpansionProvider;
import com.mathworks.mlwidgets.explorer.model.table.UiFileList;
import com.mathworks.mlwidgets.explorer.model.vfs.VirtualFileSystem;
import com.mathworks.mlwidgets.explorer.util.FileSystemUtils;
import com.mathworks.mlwidgets.explorer.util.MLFileSystemUtils;
import com.mathworks.mlwidgets.explorer.util.TransactionLogic;
import com.mathworks.mlwidgets.explorer.util.UiFileSystemUtils;
import com.mathworks.mwswing.CellViewerUtils;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MouseUtils;
import com.mathworks.mwswing.TableCell;
import com.mathworks.util.Converter;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;
import com.mathworks.util.RequestQueue;
import com.mathworks.util.ThreadUtils;
import com.mathworks.widgets.ClosableToolTipData;
import com.mathworks.widgets.WorkMonitor;
import com.mathworks.widgets.grouptable.EditOnClickHandler;
import com.mathworks.widgets.grouptable.ExpansionProvider;
import com.mathworks.widgets.grouptable.Group;
import com.mathworks.widgets.grouptable.GroupingTable;
import com.mathworks.widgets.grouptable.GroupingTableColumn;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.GroupingTableModel;
import com.mathworks.widgets.grouptable.GroupingTableRow;
import com.mathworks.widgets.grouptable.GroupingTableSelectionListener;
import com.mathworks.widgets.grouptable.RightClickSelectionHandler;
import com.mathworks.widgets.grouptable.SelectOnTypeHandler;
import com.mathworks.widgets.grouptable.ToolTipSupport;

import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;

import org.jetbrains.annotations.NotNull;

public class FileTable extends GroupingTable<FileSystemEntry> implements ActionInputSource {
    static {
        MJUtilities.initJIDE();
    }

    /**
     * Source of the current location, search state, file system, extensions and refresh daemon;
     * listeners are attached to it during construction.
     */
    private final NavigationContext fContext;

    /**
     * Run as is by startFileSearch; the table itself does not know how a search is begun.
     */
    private final Runnable fFileSearchStarter;
    private final FileCellViewerCustomizer fCellViewerCustomizer;
    private final GroupingTableColumn<FileSystemEntry> fNameColumn;
    /**
     * Serves decoration requests only when no FileSystemExpansionProvider is configured (see
     * getDecorationAsynchronously).
     */
    private final RequestQueue fRequestQueue;
    /**
     * Fan-out point for the ActionInputSource change notifications raised on navigation, search
     * and selection changes.
     */
    private final MulticastChangeListener fInputChangeListeners;
    private final SelectOnTypeHandler<FileSystemEntry> fSelectOnTypeHandler;
    /**
     * Set after construction through setActionManager, so it may be null; dispose and double-click
     * opening both check for that.
     */
    private ActionManager fActionManager;
    /**
     * Returned by installCellViewer and used to adjust every incoming mouse event in
     * processMouseEvent.
     */
    private CellViewerUtils.Context fCellViewerContext;

    public FileTable(final NavigationContext argContext, final WorkMonitor argWorkMonitor, Runnable argStarter, GroupingTableConfiguration<FileSystemEntry> argConfig) {
        // Builds a fresh grouping model from the configuration and work monitor, then delegates to
        // the model-based constructor.
        this(argContext, argStarter, new GroupingTableModel<FileSystemEntry>(argConfig, argWorkMonitor));
    }
    
    public FileTable(final NavigationContext argContext, Runnable argStarter, GroupingTableModel<FileSystemEntry> argModel) {
        super(argModel);
        fFileSearchStarter = argStarter;
        fContext = argContext;
        fInputChangeListeners = new MulticastChangeListener();
        fRequestQueue = new RequestQueue("FileTable request queue for decorations not obtained via FileList");
        // Looked up by the "name" key so rename(int) can find the editable name column wherever it
        // is displayed.
        fNameColumn = this.getGroupingModel().getConfiguration().getColumnByKey("name");

        // Pushes the current location into the model before the handlers below are installed, and
        // keeps it in step with later navigation.
        setLocationNowAndOnChange();

        openSelectedFileSystemEntrysOnDoubleClick();
        // Stops JTable from starting a cell edit when the user types, so keystrokes reach the
        // select-on-type handler instead; editing starts only through the rename paths.
        putClientProperty("JTable.autoStartsEdit", Boolean.valueOf(false));

        // Typing jumps to an entry by matching against each entry's name as produced by this
        // converter.
        fSelectOnTypeHandler = new SelectOnTypeHandler<FileSystemEntry>(this, new Converter<FileSystemEntry, String>() {
            @Override
            public String convert(FileSystemEntry argFileSystemEntry) {
                return argFileSystemEntry.getName();
            }
        });

        // A click on an already selected name cell starts renaming that row through rename(int).
        setEditOnClickHandler(new EditOnClickHandler(this, new ParameterRunnable<Integer>() {
            @Override
            public void run(Integer argRow) {
                rename(argRow.intValue());
            }
        }));
        new RightClickSelectionHandler(this);
        fCellViewerCustomizer = new FileCellViewerCustomizer(this);
        fCellViewerContext = CellViewerUtils.installCellViewer(this, fCellViewerCustomizer);
        suppressAutoRenameOnFocusGained();
        configureInputChangeEvents();
        configureMountLevelChanger();
    }

    @Override
    public ClosableToolTipData getToolTipData(MouseEvent argEvent) {
        final int row = rowAtPoint(argEvent.getPoint());
        final int column = columnAtPoint(argEvent.getPoint());
        ClosableToolTipData toReturn = null;
        // We shouldn't show any information about text truncation if we're going to show our cell value anyway.
        if (row > -1 && column > -1 && fCellViewerCustomizer.shouldShowCellViewer(new TableCell(row, column))) {
            return toReturn;
        }
        return super.getToolTipData(argEvent);
    }

    private void openSelectedFileSystemEntrysOnDoubleClick() {
        // Only double-clicks that land past the row's indentation open the selection.
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent argE) {
                if (MouseUtils.isDoubleClickEvent(argE) && isRightOfIndentation(argE.getPoint())) {
                    openSelectedFileSystemEntrys();
                }
            }
        });
    }

    private void suppressAutoRenameOnFocusGained() {
        // Disables click-to-edit while focus is being gained and re-enables it on a later
        // event-queue turn, so the click that focuses the table does not also start a rename.
        this.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent argE) {
                getEditOnClickHandler().setEnabled(false);

                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        getEditOnClickHandler().setEnabled(true);
                    }
                });
            }
        });
    }

    private void setLocationNowAndOnChange() {
        // Every navigation change below re-reads fContext.getLocationEntry() rather than trusting
        // the event arguments, so the model always shows what the context reports.
        this.getGroupingModel().setLocation(fContext.getLocationEntry());

        fContext.addNavigationListener(new NavigationListener() {
            @Override
            public void navigationChange(FileLocation argOldLocation, final FileLocation argNewLocation) {
                // Order matters: clear the message, end any edit, drop the selection and scroll to
                // the top before the model is pointed at the new location.
                setMessageText(null);
                // Tries to commit a pending rename first; if the editor refuses, the edit is
                // cancelled so no editor stays open over rows of the old location.
                if (getCellEditor() != null && !getCellEditor().stopCellEditing()) {
                    getCellEditor().cancelCellEditing();
                }
                clearSelection();
                scrollRectToVisible(new Rectangle(0, 0, 1, 1));

                getGroupingModel().setLocation(fContext.getLocationEntry());

                // The predicate accepts each auto-mounted location that does not have the new
                // location as a prefix; only virtual file systems get this call.
                if (fContext.getSystem() instanceof VirtualFileSystem) {
                    ((VirtualFileSystem) fContext.getSystem()).garbageCollectAutoMounts(new Predicate<FileLocation>() {
                        @Override
                        public boolean accept(FileLocation x) {
                            return !x.hasPrefix(argNewLocation);
                        }
                    });
                }
            }

            @Override
            public void searchStarted(SearchCriteria tuple) {
                clearSelection();
                setMessageText(null);
                scrollRectToVisible(new Rectangle(0, 0, 1, 1));

                getGroupingModel().setLocation(fContext.getLocationEntry());
            }

            @Override
            public void searchEnded() {
                navigationChange(fContext.getLocation(), fContext.getLocation());
            }
        });
    }

    @Override
    public void dispose() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                FileTable.super.dispose();
                getContext().getList().close();
                if (fActionManager != null) {
                    fActionManager.dispose();
                }
                fSelectOnTypeHandler.destroy();
                fContext.getRefreshDaemon().dispose();
            }
        });
    }

    public void startFileSearch() {
        fFileSearchStarter.run();
    }
    
    @Override
    protected void processMouseEvent(MouseEvent e) {
        // Every mouse event is passed through the cell viewer context before normal table
        // handling, so clicks over the cell viewer are mapped back onto the table.
        super.processMouseEvent(fCellViewerContext.adjustMouseEvent(e));
    }

    public void setActionManager(ActionManager argActionManager) {
        fActionManager = argActionManager;
    }

    public ActionManager getActionManager() {
        return fActionManager;
    }

    public NavigationContext getContext() {
        return fContext;
    }

    /**
     * A null template tells renameNewFile to only start rename mode, with no default content
     * written afterwards.
     */
    private void renameNewDirectory(FileSystemEntry argDir) {
        renameNewFile(argDir, null);
    }

    /**
     * Starts rename mode for the new entry; when a template is given, its default content is
     * written once the user's rename edit completes, using the entry under its final name.
     */
    public void renameNewFile(final FileSystemEntry argFile, final NewFileTemplate argTemplate) {
        startRenameMode(argFile);

        if (argTemplate != null) {
            runAfterNextEdit(new ParameterRunnable<FileSystemEntry>(){
                @Override
                public void run(@NotNull final FileSystemEntry x) {
                    // The write runs on its own single daemon thread; shutdown below lets the
                    // submitted task finish and then lets the thread end.
                    ExecutorService executorService = ThreadUtils.newSingleDaemonThreadExecutor("FileTable_renameNewFile");
                    executorService.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FileSystemUtils.withTransaction(x.getSystem(),
                                        new TransactionLogic() {
                                            @Override
                                            public void run(FileSystemTransaction t) throws IOException {
                                                argTemplate.writeDefaultContent(t, x.getLocation());
                                            }
                                        });

                            }
                            catch (IOException e) {
                                // If writing default content fails, the user is told, the file is
                                // renamed back to the name it was created with, and that entry is
                                // reselected once the model has settled.
                                MJOptionPane.showMessageDialog(FileTable.this,
                                        ExplorerResources.getString("newfile.rename.error"),
                                        ExplorerResources.getString("rename.error.title"),
                                        JOptionPane.ERROR_MESSAGE);
    
                                try {
                                    MLFileSystemUtils.rename(FileTable.this, x, argFile.getName());
                                    continueAfterPendingTransactions(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    int row = getGroupingModel().rowIndexOf(argFile);
                                                    if (row > -1) getSelectionModel().setSelectionInterval(row, row);
                                                }
                                            });
                                }
                                catch (IOException e1) {
                                }
                            }
                        }
                    });
                    executorService.shutdown();
                }
            });
        }

    }

    public void rename(FileSystemEntry argFile) {
        startRenameMode(argFile);
    }

    /**
     * Makes sure an entry has a row before acting on it. It refreshes the entry's list, queues a
     * request that fetches the icon decoration on a background thread, and once the icon arrives
     * waits for the model, expands the entry's group, waits again and calls argCode with the
     * entry's row. If no list exists for the entry, or the entry still has no row, argCode is
     * never called.
     */
    public void doWhenReady(final FileSystemEntry entry, final ParameterRunnable<Integer> argCode) {
        final UiFileList list = getList(entry);
        if (list == null) return;
        list.refresh();
        list.getRequestQueue().request(new Runnable() {
            public void run() {
                list.getDecorations(entry, fContext.getExtensions()).get(CoreFileDecoration.ICON, false,
                        new ParameterRunnable<Icon>() {
                            public void run(Icon icon) {
                                continueAfterPendingTransactions(new Runnable() {
                                    public void run() {
                                        Group group = getGroupingModel().getGroup(entry);
                                        if (group != null) {
                                            // Expanding the group makes the entry a visible row;
                                            // the second wait below lets that expansion reach the
                                            // model before the row is looked up.
                                            getConfiguration().setExpanded(group, true);
                                        }

                                        continueAfterPendingTransactions(new Runnable() {
                                            public void run() {
                                                int row = getGroupingModel().rowIndexOf(entry);
                                                if (row >=0) argCode.run(row);
                                            }
                                        });
                                    }
                                });
                            }
                        }, FileDecorationThreadingMode.BACKGROUND_THREAD);
            }
        });
    }

    /**
     * Rename mode waits through doWhenReady so the entry has a row before the editor opens.
     */
    protected void startRenameMode(FileSystemEntry argFile) {
        doWhenReady(argFile, new ParameterRunnable<Integer>() {
            public void run(Integer argRow) {
                rename(argRow.intValue());
            }
        });
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void rename(final int argRow) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                ToolTipSupport.hideTip(FileTable.this);
                
                final FileSystemEntry item = FileTable.this.getItem(argRow);

                FileTable.this.getSelectionModel().setSelectionInterval(argRow, argRow);

                // Turns the name column's place among the visible columns into a view index, so
                // the edit still lands on the name after columns are reordered.
                final int nameColumn = FileTable.this.convertColumnIndexToView(
                    getConfiguration().getVisibleColumns().indexOf(fNameColumn));
                FileTable.this.scrollRowToVisible(argRow);
                FileTable.this.editCellAt(argRow, nameColumn);
                final JTextField field = getEditorTextField();

                // Text and selection are set on a later event-queue turn, after editCellAt has
                // returned and the editor field is in place.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Removes a trailing dirty marker so it is not saved as part of the new
                        // name.
                        field.setText(trimDirtyFlag(field.getText(), item));
                        int i = field.getText().lastIndexOf('.');

                        // Double extension case: for "data.tar.gz" (length 11) the cut point
                        // becomes 11 - 7 = 4, so only "data" is selected instead of "data.tar".
                        if (field.getText().toLowerCase(Locale.getDefault()).endsWith(".tar.gz")) {
                            i = field.getText().length() - 7;
                        }

                        // Select the part of the text except for the extension, if there is
                        // one, and this name represents a file.
                        if (i != -1 && (item == null || !VirtualFileSystem.getUnderlyingEntryIfMountPoint(item).isFolder())) {
                            field.setCaretPosition(i);
                            field.setSelectionStart(0);
                            field.setSelectionEnd(i);
                        }
                        else {
                            // Folders and names with no dot get the whole text selected with the
                            // caret at the end.
                            field.setCaretPosition(field.getText().length());
                            field.selectAll();
                        }
                        field.requestFocus();
                    }
                });
            }
        });
    }

    /**
     * Strips one trailing '*' only when the name is not empty and the entry's IS_DIRTY_FLAG
     * decoration is true; for example "script.m*" becomes "script.m". A '*' elsewhere in the name,
     * or on an entry that is not dirty, is left as it is.
     */
    private String trimDirtyFlag(String nameToEdit, FileSystemEntry item) {
        if (!nameToEdit.isEmpty() && this.getDecoration(item, CoreFileDecoration.IS_DIRTY_FLAG)) {
            if (nameToEdit.lastIndexOf('*') == nameToEdit.length() - 1) {
                nameToEdit = (String)nameToEdit.subSequence(0, nameToEdit.length() - 1);
            }
        }

        return nameToEdit;
    }

    private void openSelectedFileSystemEntrys() {
        // Does nothing until an action manager is set, or while the open action is disabled.
        if (fActionManager != null) {
            final Action openAction = fActionManager.getAction(CoreActionID.OPEN);
            if (openAction.isEnabled()) {
                openAction.actionPerformed(null);
            }
        }
    }

    /**
     * The target for new files and folders is the selected folder when exactly one folder is
     * selected; otherwise, including with no selection or several items selected, it is the
     * current location.
     */
    private FileSystemEntry getTargetedDirectory() {
        final List<FileSystemEntry> selected = getSelectedItems();
        if (selected.size() == 1 && selected.get(0).isFolder()) {
            return selected.get(0);
        }

        return fContext.getLocationEntry();
    }

    /**
     * Same rule as getTargetedDirectory, but gives the selected folder's row, and null when the
     * current location is the target, so creation then skips expanding a row.
     */
    private GroupingTableRow<FileSystemEntry> getTargetedDirectoryRow() {
        final List<FileSystemEntry> selected = getSelectedItems();
        if (selected.size() == 1 && selected.get(0).isFolder()) {
            return getRowAt(getSelectedRows()[0]);
        }

        return null;
    }

    /**
     * Ends the active search only when its criteria reject the new entry, so a newly created item
     * is not hidden from the results.
     */
    private void stopSearchingIfNecessaryToShow(FileSystemEntry argNewEntry) {
        SearchCriteria criteria = null;
        if ( fContext.isSearching() ) {
            criteria = fContext.getSearchCriteria();
        }

        if (criteria != null && !criteria.accept(argNewEntry)) {
            try {
                fContext.endSearch();
            }
            catch (InvalidLocationException ile) {
            }
        }
    }

    public void createNewFile(final NewFileTemplate argTemplate) {
        // The task is started before any file work, and both the success path (through
        // finishCreation) and the error path mark it finished.
        final WorkMonitor.Task task = getWorkMonitor().startTask(
                MessageFormat.format(ExplorerResources.getString("progress.newfile"), argTemplate.getName()), true);
        // Row and parent are captured now, on the calling thread, before the selection can change
        // during the asynchronous creation.
        final GroupingTableRow<FileSystemEntry> rowToExpand = getTargetedDirectoryRow();
        final FileSystemEntry parent = getTargetedDirectory();
        UiFileSystemUtils.createNewFile(argTemplate, parent.getSystem(), parent.getLocation(),
                new ParameterRunnable<FileSystemEntry>() {
                    @Override
                    public void run(FileSystemEntry argResult) {
                        finishCreation(task, argResult, argTemplate, rowToExpand);
                    }
                },
                new ParameterRunnable<IOException>() {
                    @Override
                    public void run(IOException argError) {
                        task.finished();
                        MJOptionPane.showMessageDialog(FileTable.this, ExplorerResources.getString("newfile.error"),
                                ExplorerResources.getString("newfile.error.title"), JOptionPane.ERROR_MESSAGE);
                    }
                });
    }

    public void createNewFolder() {
        final WorkMonitor.Task task =
                getWorkMonitor().startTask(ExplorerResources.getString("progress.newfolder"), true);
        FileSystemEntry parent = getTargetedDirectory();
        final GroupingTableRow<FileSystemEntry> rowToExpand = getTargetedDirectoryRow();
        final FileSystem system = parent.getSystem();
        final FileLocation location = parent.getLocation();
        // Name probing and the transaction run on a new thread to keep file-system calls off the
        // event dispatch thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Picks the first free name: if "New Folder" and "New Folder (2)" exist, the loop
                // yields "New Folder (3)". The counter stops at Integer.MAX_VALUE, so i++ cannot
                // overflow.
                String folderName = "New Folder";
                int i = 2;
                while (system.exists(new FileLocation(location, folderName))) {
                    if (i < Integer.MAX_VALUE) {
                        folderName = "New Folder (" + i + ")";
                        i++;
                    }
                    else {
                        break;
                    }
                }
                final FileLocation newFolder = new FileLocation(location, folderName);
                try {
                    FileSystemUtils.withTransaction(system,
                            new TransactionLogic() {
                                @Override
                                public void run(FileSystemTransaction t) throws IOException {
                                    t.createDirectory(newFolder);
                                }
    
                                // After the transaction closes, the created entry is fetched and
                                // handed to finishCreation on the event dispatch thread, with a
                                // null template to mark it as a folder.
                                public void afterClose() throws IOException {
                                    MJUtilities.runOnEventDispatchThread(new ParameterRunnable<FileSystemEntry>() {
                                        public void run(FileSystemEntry argParam) {
                                            finishCreation(task, argParam, null, rowToExpand);
                                        }
                                    }, system.getEntry(newFolder));
                                }
                            });
                }
                catch (final IOException ioe) {
                    // On failure the task is closed and the error dialog shown on the event
                    // dispatch thread.
                    MJUtilities.runOnEventDispatchThread(new ParameterRunnable<IOException>() {
                        @Override
                        public void run(IOException argParam1) {
                            task.finished();
                            MJOptionPane.showMessageDialog(FileTable.this,
                                    ExplorerResources.getString("newfolder.error"),
                                    ExplorerResources.getString("newfolder.error.title"), JOptionPane.ERROR_MESSAGE);
                        }
                    }, ioe);
                }
            }
        }).start();
    }

    /**
     * Selects an entry once the model has settled. With reconfigureToShow it may end a search that
     * would hide the entry, and it expands a collapsed group holding the entry and then reruns
     * itself so the second pass finds the row. If the group is already expanded and the row is
     * still missing, nothing is selected and no retry happens.
     */
    public void selectNewFile(final FileSystemEntry file, final boolean clearPriorSelection, final boolean reconfigureToShow) {
        if (reconfigureToShow) stopSearchingIfNecessaryToShow(file);

        continueAfterPendingTransactions(new Runnable() {
            public void run() {
                int row = getGroupingModel().rowIndexOf(file);
                scrollRowToVisible(row);
                if (row < 0 && reconfigureToShow) {
                    final Group g = getGroupingModel().getGroup(file);
                    if (g != null && !getConfiguration().isGroupExpanded(g)) {
                        getConfiguration().setExpanded(g, true);
                        continueAfterPendingTransactions(this);
                    }
                }

                if (row >= 0) {
                    // With clearPriorSelection false the row is added to the existing selection
                    // rather than replacing it.
                    if (clearPriorSelection) {
                        clearSelection();
                    }
                    getSelectionModel().addSelectionInterval(row, row);
                }
            }
        });
    }

    /**
     * Shared end of file and folder creation: ends the search if needed, waits for the model,
     * closes the task and then enters rename mode, choosing the file or folder path by whether
     * template is null.
     */
    private void finishCreation(final WorkMonitor.Task task, final FileSystemEntry file, final NewFileTemplate template,
                                final GroupingTableRow<FileSystemEntry> rowToExpand) {
        stopSearchingIfNecessaryToShow(file);

        continueAfterPendingTransactions(new Runnable() {
            @Override
            public void run() {
                task.finished();
                final Runnable afterExpansion = new Runnable() {
                    @Override
                    public void run() {
                        if (template != null) {
                            renameNewFile(file, template);
                        }
                        else {
                            renameNewDirectory(file);
                        }
                    }
                };
                // A collapsed target folder is expanded first, so the new child has a row before
                // rename mode starts; otherwise rename starts on a later event-queue turn.
                if (rowToExpand != null && !rowToExpand.isExpanded()) {
                    expandAndContinueLater(rowToExpand, afterExpansion);
                }
                else {
                    SwingUtilities.invokeLater(afterExpansion);
                }
            }
        });
    }

    protected void expandAndContinueLater(
            final GroupingTableRow<FileSystemEntry> rowToExpand, final Runnable afterExpansion) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                rowToExpand.setExpanded(true);
                continueAfterPendingTransactions(afterExpansion);
            }
        });
    }

    /**
     * Each call starts a new thread, so callers may be on any thread; the runnable always runs
     * later on the event dispatch thread.
     */
    public void continueAfterPendingTransactions(final Runnable argRunnable) {
        // Waits for the model off the EDT, then runs the continuation on the EDT.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getGroupingModel().waitForPendingTransactions();
                SwingUtilities.invokeLater(argRunnable);
            }
        }).start();
    }

    /**
     * Returns the first configured expansion provider of this type, or null when the configuration
     * has none.
     */
    protected FileSystemExpansionProvider getFileSystemExpansionProvider() {
        for (ExpansionProvider p : getConfiguration().getExpansionProviders()) {
            if (p instanceof FileSystemExpansionProvider) {
                return (FileSystemExpansionProvider)p;
            }
        }

        return null;
    }

    /**
     * Null when no FileSystemExpansionProvider is configured; doWhenReady then does nothing.
     */
    public UiFileList getList(FileSystemEntry argEntry) {
        FileSystemExpansionProvider provider = getFileSystemExpansionProvider();
        return provider == null ? null : provider.getList(argEntry);
    }

    /**
     * Without an expansion provider, a one-off FileDecorationModel fetches the decoration through
     * this table's own request queue on a background thread; with one, the provider serves the
     * request.
     */
    public <T> void getDecorationAsynchronously(final FileSystemEntry argFile,
                                                final FileDecoration<T> argDecoration,
                                                final ParameterRunnable<T> argCallback) {
        FileSystemExpansionProvider provider = getFileSystemExpansionProvider();
        if (provider == null) {
            new FileDecorationModel(fContext.getExtensions(), fRequestQueue, argFile)
                    .getDecorations().get(argDecoration, false, argCallback,
                            FileDecorationThreadingMode.BACKGROUND_THREAD);
        }
        else {
            provider.getDecorationAsynchronously(argFile, argDecoration, argCallback);
        }
    }

    /**
     * Without an expansion provider the decoration is always fetched synchronously and
     * argForceSynchronous has no effect; with one, the flag is passed on to the provider.
     */
    public <T> T getDecoration(final FileSystemEntry argFile,
                               final boolean argForceSynchronous,
                               final FileDecoration<T> argDecoration) {
        FileSystemExpansionProvider provider = getFileSystemExpansionProvider();
        return provider == null ? UiFileSystemUtils.getDecorationSynchronously(argFile, argDecoration, fContext.getExtensions())
                : provider.getDecoration(argFile, argForceSynchronous, argDecoration);
    }

    /**
     * Convenience form that always forces a synchronous result, as trimDirtyFlag needs when it
     * checks the dirty flag.
     */
    public <T> T getDecoration(final FileSystemEntry argFile,
                               final FileDecoration<T> argDecoration) {
        return getDecoration(argFile, true, argDecoration);
    }

    @Override
    public JComponent getDefaultComponent() {
        return this;
    }

    /**
     * Each call builds a new input from the table's state at that moment.
     */
    @Override
    public TableActionInput getCurrentInput() {
        return new TableActionInput(this);
    }

    @Override
    public ActionInput createInput(List<FileSystemEntry> files) {
        return new TableActionInput(this, files);
    }

    @Override
    public void notifyActionPerformed(ActionDefinition definition, Status status) {
        addToWorkMonitor(status);
    }

    @Override
    public void addInputChangeListener(ChangeListener l) {
        fInputChangeListeners.addChangeListener(l);
    }

    @Override
    public void removeInputChangeListener(ChangeListener l) {
        fInputChangeListeners.removeChangeListener(l);
    }


    @Override
    public boolean prepareToShowContextMenu(JComponent invoker, MouseEvent event) {
        stopOrCancelEditing();
        return !getGroupingModel().getGroupRows().keySet().contains(rowAtPoint(event.getPoint()));
    }
    
    /**
     * Action inputs depend on location, search state and selection, so each of these changes fires
     * a change event to the registered listeners.
     */
    private void configureInputChangeEvents() {
        fContext.addNavigationListener(new NavigationListener() {
            public void navigationChange(FileLocation oldLocation, FileLocation newLocation) {
                fInputChangeListeners.stateChanged(new ChangeEvent(this));
            }

            @Override
            public void searchStarted(SearchCriteria criteria) {
                fInputChangeListeners.stateChanged(new ChangeEvent(this));
            }

            @Override
            public void searchEnded() {
                fInputChangeListeners.stateChanged(new ChangeEvent(this));
            }
        });

        addSelectionListener(new GroupingTableSelectionListener<FileSystemEntry>() {
            public void valueChanged(List<FileSystemEntry> arrayValues) {
                // The repaint refreshes cells whose look depends on the selection.
                fInputChangeListeners.stateChanged(new ChangeEvent(this));
                repaint();
            }
        });
    }

    /**
     * Adds an expansion listener which raises the mount level of rows being expanded
     * and lowers it for rows being collapsed.
     */
    private void configureMountLevelChanger() {
        addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(TreeExpansionEvent treeExpansionEvent) throws ExpandVetoException {
                changeMountLevelForPath(treeExpansionEvent, MountLevel.LOCK_ALLOWED);
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent treeExpansionEvent) throws ExpandVetoException {
                changeMountLevelForPath(treeExpansionEvent, MountLevel.LOCK_FREE);
            }

            @SuppressWarnings({"unchecked"})
            private void changeMountLevelForPath(
                TreeExpansionEvent treeExpansionEvent,
                MountLevel level) {
                final GroupingTableRow<FileSystemEntry> groupingTableRow =
                    (GroupingTableRow)treeExpansionEvent.getPath().getLastPathComponent();
                FileSystem system = getContext().getSystem();
                if (groupingTableRow.getItem() != null && system instanceof VirtualFileSystem) {
                    ((VirtualFileSystem)system).changeMountLevel(
                        groupingTableRow.getItem().getLocation(),
                        level);
                    groupingTableRow.reset();
                }
            }
        });
    }
}
