/*
 * Shows the documents of the context's current folder, or its search results, in a grouping table,
 * and swaps the model's contents whenever the context navigates or a search starts or ends.
 * Double-clicks open the selection through the action manager. Renaming is done in place in the
 * name column, and it can be started by a click, by creating a new file or folder, or by a direct
 * call. New files and folders are created asynchronously through DocumentManager. On success the
 * table waits on a background thread for the model's pending transactions, then returns to the
 * event dispatch thread, expands the target folder row if needed, and starts the rename. Row
 * lookups that follow a model change go through continueAfterPendingTransactions, so they see the
 * updated rows.
 */
package com.mathworks.mlwidgets.explorer;

import com.mathworks.matlab.api.explorer.CoreActionID;
import com.mathworks.matlab.api.explorer.Document;
import com.mathworks.matlab.api.explorer.DocumentLocation;
import com.mathworks.matlab.api.explorer.NewFileTemplate;
import com.mathworks.mlwidgets.explorer.actions.ActionManager;
import com.mathworks.mlwidgets.explorer.control.DocumentActionManager;
import com.mathworks.mlwidgets.explorer.control.DocumentManager;
import com.mathworks.mlwidgets.explorer.control.DocumentUtils;
import com.mathworks.mlwidgets.explorer.control.FileNamespace;
import com.mathworks.mlwidgets.explorer.model.DocumentContext;
import com.mathworks.mlwidgets.explorer.model.DocumentNavigationListener;
import com.mathworks.mlwidgets.explorer.model.InvalidLocationException;
import com.mathworks.mlwidgets.explorer.model.SearchCriteria;
import com.mathworks.mwswing.CellViewerUtils;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MouseUtils;
import com.mathworks.mwswing.TableCell;
import com.mathworks.util.Converter;
import com.mathworks.util.Log;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.ClosableToolTip;
import com.mathworks.widgets.ClosableToolTipData;
import com.mathworks.widgets.WorkMonitor;
import com.mathworks.widgets.grouptable.EditOnClickHandler;
import com.mathworks.widgets.grouptable.Group;
import com.mathworks.widgets.grouptable.GroupingTable;
import com.mathworks.widgets.grouptable.GroupingTableConfiguration;
import com.mathworks.widgets.grouptable.GroupingTableModel;
import com.mathworks.widgets.grouptable.GroupingTableRow;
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

import javax.swing.Action;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The DocumentTable contains the columns displaying the information for each
 * document.
 */
public class DocumentTable extends GroupingTable<Document> {
    static {
        // Runs once, when the class is first initialized, so both setup calls happen before any
        // table instance is built.
        MJUtilities.initJIDE();
        ClosableToolTip.preInit();
    }

    /**
     * Supplies the current location and the search results, and is where the constructor registers
     * its navigation listener.
     */
    private final DocumentContext fContext;
    /**
     * Run by startFileSearch and nothing else in this class.
     */
    private final Runnable fFileSearchStarter;
    /**
     * Decides which cells get a cell viewer, and getToolTipData suppresses the normal tooltip on
     * exactly those cells.
     */
    private final DocumentCellViewerCustomizer fCellViewerCustomizer;

    /**
     * Stays null until setActionManager is called, and openSelectedDocuments does nothing while it
     * is null.
     */
    private ActionManager fActionManager;

    /**
     * Adjusts every mouse event in processMouseEvent, so it must be set before the table receives
     * mouse input.
     */
    private CellViewerUtils.Context fCellViewerContext;

    public DocumentTable(final DocumentContext context,
                         WorkMonitor monitor,
                         Runnable fileSearchStarter,
                         GroupingTableConfiguration<Document> configuration) {
        // The model is built from the supplied configuration and work monitor, and getWorkMonitor
        // later starts the create tasks on that monitor.
        super(new GroupingTableModel(configuration, monitor));
        fFileSearchStarter = fileSearchStarter;
        fContext = context;

        // This reads fContext, so it has to follow the field assignments above.
        setLocationNowAndOnChange();
        openSelectedDocumentsOnDoubleClick();
        // Turns off editing on plain typing, so typed keys reach the select-on-type handler and
        // editing starts only through rename.
        putClientProperty("JTable.autoStartsEdit", false);
        // Type-to-select matches the typed text against each document's name.
        new SelectOnTypeHandler(this,
                                new Converter<Document, String>() {
                                    public String convert(Document arg) {
                                        return arg.getName();
                                    }
                                });
        // A click that starts an edit goes through rename(row), so it gets the same selection of
        // the name's base part.
        setEditOnClickHandler(new EditOnClickHandler(this, new ParameterRunnable<Integer>() {
            @Override
            public void run(Integer row) {
                rename(row);
            }
        }));
        new RightClickSelectionHandler(this);
        fCellViewerCustomizer = new DocumentCellViewerCustomizer(this);
        // The customizer has to exist before it is installed, and the returned context is what
        // processMouseEvent later uses.
        fCellViewerContext = CellViewerUtils.installCellViewer(this, fCellViewerCustomizer);
        // This must come after setEditOnClickHandler, because it adds its focus listener only when
        // a handler is already installed.
        suppressAutoRenameOnFocusGained();
    }

    @Override
    public ClosableToolTipData getToolTipData(MouseEvent event) {
        // rowAtPoint and columnAtPoint return -1 outside the table's cells, and in that case the
        // default tooltip is used.
        int row = rowAtPoint(event.getPoint());
        int column = columnAtPoint(event.getPoint());
        if (row > -1 && column > -1 && fCellViewerCustomizer.shouldShowCellViewer(new TableCell(row, column))) {
            return null;
        } else {
            return super.getToolTipData(event);
        }
    }

    private void openSelectedDocumentsOnDoubleClick() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                // Only double-clicks to the right of the row's indentation open documents, and
                // double-clicks inside the indentation are ignored.
                if (MouseUtils.isDoubleClickEvent(e) && isRightOfIndentation(e.getPoint())) {
                    openSelectedDocuments();
                }
            }
        });
    }

    private void suppressAutoRenameOnFocusGained() {
        if (getEditOnClickHandler() != null) {
            addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    // Keep edit-on-click disabled until the focus event has been
                    // processed, so gaining focus does not start a rename.
                    getEditOnClickHandler().setEnabled(false);
                    // The handler is switched back on in a later pass of the event queue, after
                    // the click that caused the focus change has been handled.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                             getEditOnClickHandler().setEnabled(true);
                        }
                    });
                }
            });
        }
    }

    private void setLocationNowAndOnChange() {
        // The table starts out showing the directory document for the context's location.
        getGroupingModel().setLocation(DocumentUtils.getDirectoryDocument(fContext.getLocation()));
        fContext.addNavigationListener(new DocumentNavigationListener() {
            public void navigationChange(DocumentLocation previous, DocumentLocation newLocation) {
                // Finish any edit in progress, or cancel it if it cannot be stopped.
                if(getCellEditor() != null) {
                    if(! getCellEditor().stopCellEditing()) {
                        getCellEditor().cancelCellEditing();
                    }
                }
                // The selection is cleared before the model switches, so old row indices do not
                // select rows in the new listing.
                clearSelection();
                getGroupingModel().setLocation(DocumentUtils.getDirectoryDocument(fContext.getLocation()));
                // Scroll back to the top-left position.
                scrollRectToVisible(new Rectangle(0, 0, 1, 1));
            }

            public void searchStarted(SearchCriteria criteria) {
                clearSelection();
                // While a search runs, the model shows the context's search results in place of
                // the directory listing.
                getGroupingModel().setLocation(fContext.getSearchResults());
            }

            public void searchEnded() {
                // Reuses navigationChange with the current location as both arguments, which ends
                // any edit, restores the directory listing and scrolls to the top.
                navigationChange(fContext.getLocation(), fContext.getLocation());
            }
        });
    }

    public void startFileSearch() {
        fFileSearchStarter.run();
    }

    protected void processMouseEvent(MouseEvent event) {
        // Each mouse event is passed through the cell viewer context before the default table
        // handling sees it.
        super.processMouseEvent(fCellViewerContext.adjustMouseEvent(event));
    }

    /**
     * Set the ActionManager to use for actions made on this table.
     *
     * @param manager the action manager
     */
    public void setActionManager(ActionManager manager) {
        fActionManager = manager;
    }

    /**
     * Get the {@link ActionManager}
     *
     * @return The set ActionManager, or <code>null</code>
     */
    public ActionManager getActionManager() {
        return fActionManager;
    }

    public DocumentContext getContext() {
        return fContext;
    }

    public void renameNewDirectory(final Document newFile) {
        // A null template means no template update is made once the rename finishes.
        renameNewFile(newFile, null);
    }

    /**
     * Expands the document's group, scrolls to its row and starts the rename. When a template is
     * given, it also applies the template to the renamed file after the edit. If applying the
     * template fails, it shows an error, renames the file back to its original name and selects it
     * again.
     */
    public void renameNewFile(final Document newFile, final NewFileTemplate argTemplate) {
        GroupingTableModel model = getGroupingModel();
        Group group = model.getGroup(newFile);
        if (group != null) {
            getConfiguration().setExpanded(group, true);
        }
        // rowIndexOf gives a negative index when the document is not in the model, and then
        // nothing further happens.
        final int row = model.rowIndexOf(newFile);
        if (row >= 0) {
            scrollRectToVisible(getCellRect(row, 1, true));
            rename(row);
            if (argTemplate != null) {
                // The callback gets the document the edit produced, which is null when the name
                // editor's rename failed, so that case is skipped.
                runAfterNextEdit(new ParameterRunnable<Document>() {
                    public void run(final Document newDocument) {
                        try {
                            if (newDocument != null &&
                                newDocument.exists()) {
                                DocumentManager.updateNewFile(newDocument, argTemplate);
                            }
                        } catch (IOException e) {
                            Log.logException(e);
                            MJOptionPane.showMessageDialog(DocumentTable.this,
                                                           ExplorerResources.getString("newfile.rename.error"),
                                                           ExplorerResources.getString("newfile.error.title"),
                                                           MJOptionPane.ERROR_MESSAGE);
                            try {
                                // The rollback restores the name newFile had before the user's
                                // edit.
                                DocumentActionManager.rename(DocumentTable.this, newDocument, newFile.getName());
                                // The row is looked up only after the model has taken in the
                                // rollback rename, so the index matches the restored document.
                                continueAfterPendingTransactions(new Runnable() {
                                    public void run() {
                                        int row = getGroupingModel().rowIndexOf(newFile);
                                        if (row > -1) {
                                            getSelectionModel().setSelectionInterval(row, row);
                                        }
                                    }
                                });
                            } catch (IOException ioe) {
                                // Failure in rollback, so there isn't anything else we can do.  The user at least got
                                // the error dialog
                                Log.logException(ioe);
                            }
                        }
                    }
                });
            }
        }
    }

    public void rename(Document document) {
        rename(getGroupingModel().rowIndexOf(document));
    }

    /**
     * Runs on the event dispatch thread. It selects the row, finds the name column's view index,
     * starts the edit and focuses the editor's text field, and then selects the part of the name
     * before the extension.
     */
    public void rename(final int row) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                ToolTipSupport.hideTip(DocumentTable.this);
                final Document item = getItem(row);
                getSelectionModel().setSelectionInterval(row, row);
                // indexOf gives the name column's position among the visible columns, and
                // convertColumnIndexToView maps it to the position the user currently sees after
                // any column reordering.
                int columnIndex = getConfiguration().getVisibleColumns().indexOf(DocumentTableColumns.NAME.getColumn());
                columnIndex = convertColumnIndexToView(columnIndex);
                scrollRowToVisible(row);
                editCellAt(row, columnIndex);
                final JTextField field = getEditorTextField();
                field.requestFocus();

                // The selection is deferred to a later event, after the editor's text and focus
                // are in place.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // For "report.m", lastIndexOf gives 6 and "report" is selected. For
                        // "data.tar.gz", the length 11 minus 7 gives 4, so "data" is selected. For
                        // "notes" (-1) or any directory, the whole text is selected.
                        int selectionEndPoint = field.getText().lastIndexOf('.');
                        if (field.getText().toLowerCase().endsWith(".tar.gz")) {
                          selectionEndPoint = field.getText().length() - ".tar.gz".length();
                        }
                        if (selectionEndPoint != -1 && (item == null || !item.isDirectory())) {
                            field.setCaretPosition(selectionEndPoint);
                            field.setSelectionStart(0);
                            field.setSelectionEnd(selectionEndPoint);
                        } else {
                            field.setCaretPosition(field.getText().length());
                            field.selectAll();
                        }
                    }
                });
            }
        });
    }

    public void openSelectedDocuments() {
        // Nothing happens without an action manager, or when the OPEN action is disabled. The
        // action is run with a null event.
        if (fActionManager != null) {
            Action open = fActionManager.getAction(CoreActionID.OPEN);
            if (open.isEnabled()) {
                open.actionPerformed(null);
            }
        }
    }

    /**
     * Exactly one selected directory gives that directory's location. No selection, several items
     * or a single file gives the context's current location.
     */
    public DocumentLocation getTargetedDirectory() {
        List<Document> selectedItems = getSelectedItems();
        if (selectedItems.size() == 1 && selectedItems.get(0).isDirectory()) {
            return FileNamespace.getInstance().getLocation(selectedItems.get(0).getFile());
        } else {
            return fContext.getLocation();
        }
    }

    /**
     * Uses the same rule as getTargetedDirectory, returning the selected directory's row, or null
     * whenever getTargetedDirectory falls back to the context location.
     */
    public GroupingTableRow<Document> getTargetedDirectoryRow() {
        List<Document> selectedItems = getSelectedItems();
        if (selectedItems.size() == 1 && selectedItems.get(0).isDirectory()) {
            return getRowAt(getSelectedRows()[0]);
        } else {
            return null;
        }
    }

    /**
     * The search ends only when a search is active and its criteria reject the document. Otherwise
     * the current listing stays as it is.
     */
    public void stopSearchingIfNecessaryToShow(Document document) {
        SearchCriteria criteria = null;
        if (fContext.getSearchResults() != null) {
            criteria = fContext.getSearchResults().getCriteria();
        }

        if (criteria != null && !criteria.accept(document)) {
            try {
                fContext.endSearch();
            } catch (InvalidLocationException e) {
                Log.logException(e);
            }
        }
    }

    /**
     * Runs the process of creating a new file.
     * 
     * @param template The template for the new file.
     */
    public void createNewFile(final NewFileTemplate template) {
        // The task is started before the asynchronous create, and it is finished in either
        // callback.
        final WorkMonitor.Task task = getWorkMonitor().startTask(MessageFormat.format(ExplorerResources.getString("progress.newfile"),
                                                                          template.getName()),
                                                     true);
        // Captured now, so a selection change while the file is being created cannot change which
        // row gets expanded.
        final GroupingTableRow<Document> rowToExpand = getTargetedDirectoryRow();

        // Success goes to finishCreation with the template. Failure finishes the task and shows an
        // error dialog.
        DocumentManager.createNewFile(template,
                                      this.getTargetedDirectory(),
                                      new ParameterRunnable<Document>() {
                                          public void run(final Document argDocument) {
                                              finishCreation(task, argDocument, template, rowToExpand);
                                          }
                                      },
                                      new ParameterRunnable<IOException>() {
                                          public void run(IOException argException) {
                                              task.finished();
                                              MJOptionPane.showMessageDialog(DocumentTable.this,
                                                                             ExplorerResources.getString("newfile.error"),
                                                                             ExplorerResources.getString("newfile.error.title"),
                                                                             MJOptionPane.ERROR_MESSAGE);
                                          }
                                      });
    }

    /**
     * Runs the process of creating a new directory.
     */
    public void createNewFolder() {
        final WorkMonitor.Task task = getWorkMonitor().startTask(ExplorerResources.getString("progress.newfolder"),
                                                     true);
        // The target location and the row are captured before the asynchronous call, for the same
        // reason as in createNewFile.
        final DocumentLocation location = this.getTargetedDirectory();
        final GroupingTableRow<Document> rowToExpand = getTargetedDirectoryRow();

        DocumentManager.createNewDirectory(location,
                                           new ParameterRunnable<Document>() {
                                               public void run(final Document argDocument) {
                                                   finishCreation(task, argDocument, null, rowToExpand);
                                               }
                                           },
                                           new ParameterRunnable<IOException>() {
                                               public void run(IOException argException) {
                                                   task.finished();
                                                   MJOptionPane.showMessageDialog(DocumentTable.this,
                                                                                  ExplorerResources.getString("newfolder.error"),
                                                                                  ExplorerResources.getString("newfolder.error.title"),
                                                                                  MJOptionPane.ERROR_MESSAGE);
                                               }
                                           });
    }

    /**
     * Selects a document once the model has settled, optionally ending a search or expanding a
     * collapsed group so that the document gets a row.
     */
    public void selectNewFile(final Document document, final boolean clearPriorSelection, final boolean reconfigureToShow) {

        // Ensures that the new document is visible if possible, by ending an in
        // progress search if necessary
        if (reconfigureToShow) {
            stopSearchingIfNecessaryToShow(document);
        }

        continueAfterPendingTransactions(new Runnable() {
            public void run() {
                int row = getGroupingModel().rowIndexOf(document);
                // Scroll to the row of the document
                scrollRowToVisible(row);

                // If the document has no row because its group is collapsed, the group is expanded
                // and this same Runnable runs again once the model settles. If the group is
                // missing or already expanded, it does not try again.
                if (row < 0 && reconfigureToShow) {
                    Group group = getGroupingModel().getGroup(document);
                    if (group != null && !getConfiguration().isGroupExpanded(group)) {
                        getConfiguration().setExpanded(group, true);
                        // Here this refers to the anonymous Runnable, so the whole lookup and
                        // selection runs again after the expansion.
                        continueAfterPendingTransactions(this);
                    }
                }
                if (row >= 0) {
                    if (clearPriorSelection) {
                        clearSelection();
                    }
                    // addSelectionInterval keeps any existing selection unless clearPriorSelection
                    // cleared it.
                    getSelectionModel().addSelectionInterval(row, row);
                }
            }
        });
    }

    /**
     * Finishes the creation of a new item: waits for pending transactions of
     * the table model and then starts renaming the new item in place.
     */
    private void finishCreation(final WorkMonitor.Task finisher,
                                final Document argDocument,
                                final NewFileTemplate template,
                                final GroupingTableRow<Document> rowToExpand) {

        // Ensures that the new item is visible if possible, by ending an in
        // progress search if necessary
        stopSearchingIfNecessaryToShow(argDocument);

        continueAfterPendingTransactions(new Runnable() {
            public void run() {
                // The progress task ends once the model contains the new item, before the rename
                // begins.
                finisher.finished();
                Runnable doRename = new Runnable() {
                    public void run() {
                        if (template != null) {
                            renameNewFile(argDocument, template);
                        } else {
                            renameNewDirectory(argDocument);
                        }
                    }
                };
                // rowToExpand is the folder row that was selected when the create started. A
                // collapsed folder has to be expanded before its new child has a row to rename.
                if (rowToExpand != null && !rowToExpand.isExpanded()) {
                    // The rename shouldn't occur until after the expansion is
                    // finished.
                    expandAndContinueLater(rowToExpand, doRename);
                } else {
                    // Rename later on the event dispatch thread
                    SwingUtilities.invokeLater(doRename);
                }
            }
        });
    }

    private void expandAndContinueLater(final GroupingTableRow<Document> rowToExpand,
                                        final Runnable continuation) {
        // The row is expanded on the event dispatch thread, then the method waits for the model
        // again, so the new child's row exists before the continuation runs.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                rowToExpand.setExpanded(true);
                continueAfterPendingTransactions(continuation);
            }
        });
    }

    /**
     * Waits on a background thread for the pending transactions of the table
     * model to finish and then runs its argument on the event dispatch thread.
     */
    public void continueAfterPendingTransactions(final Runnable continuation) {
        // Each call starts its own thread, because waitForPendingTransactions blocks and must not
        // hold up the event dispatch thread. The continuation itself always runs on the event
        // dispatch thread.
        new Thread(new Runnable() {
            public void run() {
                getGroupingModel().waitForPendingTransactions();
                SwingUtilities.invokeLater(continuation);
            }
        }).start();

    }

}
