package com.mathworks.mlwidgets.explorertree;

import com.mathworks.mlwidgets.explorertree.control.ActionController;
import com.mathworks.mlwidgets.explorertree.control.AppearanceController;
import com.mathworks.mlwidgets.explorertree.control.AutoExpansionController;
import com.mathworks.mlwidgets.explorertree.control.ContextMenuController;
import com.mathworks.mlwidgets.explorertree.control.DaemonController;
import com.mathworks.mlwidgets.explorertree.control.FileDetailController;
import com.mathworks.mlwidgets.explorertree.control.FileMapperController;
import com.mathworks.mlwidgets.explorertree.control.FilterController;
import com.mathworks.mlwidgets.explorertree.control.ItemListenerController;
import com.mathworks.mlwidgets.explorertree.control.TransferController;
import com.mathworks.mlwidgets.explorertree.transfer.ExplorerTreeTransferType;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;
import com.mathworks.util.Wrapper;
import com.mathworks.matlab.api.explorer.MenuSection;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * A tree whose model is always wrapped by the filter controller, with per-tree controllers wired
 * to a shared extension scope; selection is restored by row after deletes empty it.
 */
public final class ExplorerTree extends MJTree {
    private final Comparator<MenuSection> fMenuSectionComparator;
    private final ExplorerTreeFileManager fFileManager;
    private final ExplorerTreeItemContext fItemContext;

    // controllers in charge of various explorer tree functions
    private final TransferController fTransferController;
    private final DaemonController fDaemonController;
    private final FileDetailController fFileDetailController;
    private final AutoExpansionController fAutoExpanderController;
    private final FileMapperController fFileMapperController;
    private final AppearanceController fAppearanceController;
    private final ActionController fActionController;
    private final FilterController fFilterController;

    private final ExplorerTreeExtensions fExtensions;
    private final TreeModelListener fModelListener;
    private final ExplorerTreeExtensionScope fGlobalExtensionScope;
    private final TreeModelEventTrigger fEventTrigger;
    private ExplorerTreeModel fModel;
    /**
     * Row to reselect when the selection becomes empty; -1 turns restoring off. Only
     * deleteSelectedItems sets a row, and clearSelectionByUser resets it so a deliberate clear
     * stays empty.
     */
    private int fRestoreSelectionRow;
    private final Object fPendingRestoreLock;
    /**
     * At most one restore job waits here; it is retried after each model change until it reports
     * completion. Guarded by fPendingRestoreLock.
     */
    private ExplorerTreeState.RestoreJob fPendingRestoreJob;

    /**
     * Construct an explorer tree with a default DefaultFileManager and no menu comparator. Consumers
     * should use the constructor that takes and explorer tree model, a file manager and a menu comparator.
     *
     * @param pModel what model to put in the explorer tree.
     */
    public ExplorerTree(final ExplorerTreeModel pModel) {
        this(pModel, new DefaultFileManager(), null);
    }

    /**
     * Construct an explorer tree by specifying model, file manager and menu comparator.
     *
     * @param pModel what model to put in the explorer tree.
     * @param pFileManager how to manage system files.
     * @param pMenuSectionComparator how to sort menu sections. If null items of the context menu will not be sorted.
     */
    public ExplorerTree(final ExplorerTreeModel pModel, final ExplorerTreeFileManager pFileManager, final Comparator<MenuSection> pMenuSectionComparator) {
        this(new ExplorerTreeExtensionScope(), pModel, pFileManager, pMenuSectionComparator);
    }

    /**
     * Construct an {@link ExplorerTree} attached to the provided extension scope.
     *
     * @param pExtensionScope scope to attach this {@link ExplorerTree} too.
     * @param pModel model for this {@link ExplorerTree} to use.
     * @param pFileManager file manager for this {@link ExplorerTree} to use.
     * @param pMenuSectionComparator comparator for sorting menus.
     *
     * @see ExplorerTreeExtensionScope ExplorerTreeExtensionScope for more information.
     */
    public ExplorerTree(final ExplorerTreeExtensionScope pExtensionScope, final ExplorerTreeModel pModel, final ExplorerTreeFileManager pFileManager, final Comparator<MenuSection> pMenuSectionComparator) {
        // Pass in a global extension manager
        fGlobalExtensionScope = pExtensionScope;
        // Created before setModel runs below, because setModel calls treeChanged, whose queued
        // task reads this lock.
        fPendingRestoreLock = new Object();
        fEventTrigger = new TreeModelEventTrigger();

        fModelListener = new TreeModelListener() {
            public void treeNodesChanged(final TreeModelEvent e) {
                treeChanged();
            }

            public void treeNodesInserted(final TreeModelEvent e) {
                treeChanged();
            }

            public void treeNodesRemoved(final TreeModelEvent e) {
                treeChanged();
            }

            public void treeStructureChanged(final TreeModelEvent e) {
                treeChanged();
            }
        };

        fItemContext = new ExplorerTreeItemContext() {
            public ExplorerTreeFileManager getFileManager() {
               return fFileManager;
            }

            public ExplorerTree getComponent() {
                return ExplorerTree.this;
            }
        };

        // Assigned before setModel so that setModel unhooks the listener and event trigger from
        // this model before hooking them again, leaving one registration.
        fModel = pModel;
        setLargeModel(true);
        // The controllers are still null here, so this first call skips filtering and the
        // refreshes; their null checks in setModel exist for this call.
        setModel(pModel);

        setDragEnabled(true);
        fFileManager = pFileManager;
        fMenuSectionComparator = pMenuSectionComparator;

        fExtensions = new ExplorerTreeExtensions(fGlobalExtensionScope);

        fTransferController = new TransferController(this, fGlobalExtensionScope);
        fDaemonController = new DaemonController(this);
        fFileDetailController = new FileDetailController(this, fGlobalExtensionScope);
        fAutoExpanderController = new AutoExpansionController(this, fGlobalExtensionScope);
        fFileMapperController = new FileMapperController(this);
        fAppearanceController = new AppearanceController(this, fGlobalExtensionScope);
        fActionController = new ActionController(this, fGlobalExtensionScope);
        fFilterController = new FilterController(this);

        // Kept by nothing here; these controllers are expected to attach themselves to the tree in
        // their constructors.
        new ItemListenerController(this, fGlobalExtensionScope);
        new ContextMenuController(this, fGlobalExtensionScope);

        // Make the context provider
        fGlobalExtensionScope.setContextProvider(new ExplorerTreeExtensionScope.ContextProvider() {
            public void registerDaemon(final ExplorerTreeDaemon pDaemon) {
                fDaemonController.registerDaemon(pDaemon);
            }

            public void unregisterDaemon(final ExplorerTreeDaemon pDaemon) {
                fDaemonController.unregisterDaemon(pDaemon);
            }

            public void registerAutoExpander(final AutoExpander pAutoExpander) {
                fAutoExpanderController.registerAutoExpander(pAutoExpander);
            }

            public void unregisterAutoExpander(final AutoExpander pAutoExpander) {
                fAutoExpanderController.unregisterAutoExpander(pAutoExpander);
            }

            public void registerFileMapper(final ExplorerTreeFileMapper pMapper) {
                fFileMapperController.registerFileMapper(pMapper);
            }

            public void unregisterFileMapper(final ExplorerTreeFileMapper pMapper) {
                fFileMapperController.unregisterFileMapper(pMapper);
            }

            public <T> void addFileMappedItem(final ExplorerTreeFileMapper pMapper, final File pFile, final Wrapper<T, ExplorerTreeItem> pItemMaker, final T pTag) {
                fFileMapperController.addFileMappedItem(pMapper, pFile, pItemMaker, pTag);
            }

            public <T> void removeFileMappedItem(final ExplorerTreeFileMapper pMapper, final File pFile, final Wrapper<T, ExplorerTreeItem> pItemMaker, final T pTag) {
                fFileMapperController.removeFileMappedItem(pMapper, pFile, pItemMaker, pTag);
            }

            public <T> void editFileMappedItem(Wrapper<T, ExplorerTreeItem> pItemMaker, T pTag, ExplorerTreeItem pReplace) {
                fFileMapperController.editFileMappedItem(pItemMaker, pTag, pReplace);
            }

            public <T> void refreshFileMappedItem(ExplorerTreeFileMapper pMapper, File pFile, Wrapper<T, ExplorerTreeItem> pItemMaker, T pTag) {
                fFileMapperController.refreshFileMappedItem(pMapper, pFile, pItemMaker, pTag);
            }
        });
        // Runs after all controllers exist; setFont calls made by the superclass constructor skip
        // this because the controller field is still null there.
        fAppearanceController.updateDefaultAppearances();
        addTreeSelectionListener(new TreeSelectionListener() {
               @Override
               public void valueChanged(TreeSelectionEvent pSelEvent) {
                 // If a later event empties the selection while a restore row is set, reselect
                 // that row rather than leaving nothing selected.
                 if (fRestoreSelectionRow > -1) {
                    int[] selectedRows = getSelectionRows();
                    if (selectedRows == null || selectedRows.length == 0) {
                      restoreSelection();
                    }
                 }
               }
        });
    }
    
    /**
     * Clears the selection without triggering the restore behaviour of the selection listener.
     */
    public void clearSelectionByUser() {
      fRestoreSelectionRow = -1;
      getSelectionModel().clearSelection();
    }

    public TreeModel getRealModel() {
        return fFilterController.getRealModel();
    }

    public void addFilter(Predicate<ExplorerTreeItem> filter) {
        fFilterController.addFilter(filter);
    }

    public void removeFilter(Predicate<ExplorerTreeItem> filter) {
        fFilterController.removeFilter(filter);
    }

    public void filterUpdate() {
        fFilterController.filterUpdate();
    }

    public boolean canStartTransfer(final ExplorerTreeTransferType pTransferType) {
        return fTransferController.canStartTransfer(pTransferType);
    }

    public boolean canFinishTransfer(final Transferable pTransferable) {
        return fTransferController.canFinishTransfer(pTransferable);
    }

    public void finishTransfer(final Transferable pTransferable) {
        fTransferController.finishTransfer(pTransferable);
    }

    public Transferable startTransfer(final ExplorerTreeTransferType pTransferType) {
        return fTransferController.startTransfer(pTransferType);
    }

    /**
     * Every model event lands here. The restore job is advanced later on the event dispatch thread
     * so that it sees the tree after the change is processed.
     */
    private void treeChanged() {
        revalidate();
        repaint();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Null only if an event arrives while the constructor is still running.
                if (fPendingRestoreLock != null) {
                    synchronized (fPendingRestoreLock) {
                        if (fPendingRestoreJob != null) {
                            // The job is dropped only once it reports it has finished; otherwise
                            // it is tried again on the next model change.
                            if (fPendingRestoreJob.continueRestoring()) {
                                fPendingRestoreJob = null;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Drops the waiting restore job so later model changes no longer advance it.
     */
    public void cancelPendingRestore() {
        synchronized (fPendingRestoreLock) {
            fPendingRestoreJob = null;
        }
    }

    /**
     * Schedule a job to perform restoring in the background.
     *
     * @param pJob the job to perform the restore.
     */
    void scheduleRestore(final ExplorerTreeState.RestoreJob pJob) {
        synchronized (fPendingRestoreLock) {
            // A job that is already waiting wins; a new one is ignored until the current one
            // finishes or is cancelled.
            if (fPendingRestoreJob == null) {
                fPendingRestoreJob = pJob;
            }
        }
    }

    /**
     * Retrieve the global extension scope for this tree.
     *
     * @return the {@link ExplorerTreeExtensionScope} for this tree.
     *
     * @see ExplorerTreeExtensionScope ExplorerTreeExtensionScope for more information.
     */
    ExplorerTreeExtensionScope getGlobalExtensionScope() {
        return fGlobalExtensionScope;
    }

    @Override
    public void setFont(final Font pFont) {
        super.setFont(pFont);
        // Null while the superclass constructor runs, which can call setFont before the fields are
        // assigned.
        if (fAppearanceController != null) {
            fAppearanceController.updateDefaultAppearances();
        }
    }

    public ExplorerTreeItemContext getItemContext() {
        return fItemContext;
    }

    /**
     * Get the visible items for optimizing display.
     *
     * @return the visible items in the {@link ExplorerTree}.
     */
    public ExplorerTreeItem[] getVisibleItems() {
        final java.awt.Rectangle visible = getVisibleRect();
        // The row nearest each edge counts, even when the edge falls in the indent beside a row;
        // -1 comes back only on an empty tree.
        int firstRow = getClosestRowForLocation((int) visible.getX(), (int) visible.getY());
        if (firstRow == -1) {
            // No rows; start from the first row.
            firstRow = 0;
        }
        int lastRow = getClosestRowForLocation((int) visible.getX(), (int) (visible.getY() + visible.getHeight() - 1));
        if (lastRow == -1) {
            // No rows, so this gives -1 and the array length is -1 - 0 + 1 = 0.
            lastRow = getRowCount() - 1;
        }
        // Example: rows 4 to 9 visible gives 9 - 4 + 1 = 6 items.
        final ExplorerTreeItem[] result = new ExplorerTreeItem[lastRow - firstRow + 1];
        for (int row = firstRow; row <= lastRow; row++) {
            TreePath path = getPathForRow(row);
            result[row - firstRow] = (ExplorerTreeItem) path.getLastPathComponent();
        }
        return result;
    }

    /**
     * Get the section comparator for the tree.
     *
     * @return the comparator which will set the ordering of each section in the context menu.
     */
    public Comparator<MenuSection> getMenuSectionComparator() {
        return fMenuSectionComparator;
    }
 
    /**
     * Retrieve the explorer tree extensions for this {@link ExplorerTree}. These extensions
     * are the local extension sets for this component only, and are not shared. Any components
     * set on these will not get shared with other components (though listeners will still
     * be called).
     *
     * @return the explorer tree extensions for this component.
     */
    public ExplorerTreeExtensions getExtensions() {
        return fExtensions;
    }

    /**
     * Creates a tree extension branch. This will allow you to create a new branch of extensions
     * which can be destroyed when the component is no longer being used. This can be done without
     * polluting the parent extensions.
     *
     * <p><strong>Use with caution, this will not support
     * any shared or proxy components that will persistent beyond this branch.</strong></p>
     *
     * @return the branch of extensions that won't effect the parents.
     */
    public ExplorerTreeExtensions createExtensionsBranch() {
        return new ExplorerTreeExtensions(fGlobalExtensionScope);
    }

    @Override
    public String getToolTipText(final MouseEvent evt) {
        return fAppearanceController.getToolTipText(evt);
    }

    /**
     * Set the model for the Explorer Tree. Only ExplorerTreeModels are applicable in
     * this case.
     *
     * @param pModel the new model for the tree.
     */
    @Override
    public void setModel(TreeModel pModel) {
        // Models passed in are wrapped so that the current filters apply; fModel then holds the
        // wrapped model.
        if (fFilterController != null && pModel != null && pModel instanceof ExplorerTreeModel) {
            pModel = fFilterController.applyFilters((ExplorerTreeModel) pModel);
        }
        setLargeModel(true);
        // Detach from the old model first so it stops notifying this tree and stops using its
        // event trigger.
        if (fModel != null) {
            fModel.removeTreeModelListener(fModelListener);
            fModel.setEventTrigger(null);
        }
        // A non-explorer model or null leaves fModel pointing at the previous model, which the
        // listener is then added back to.
        if (pModel != null && pModel instanceof ExplorerTreeModel) {
            fModel = (ExplorerTreeModel) pModel;
            fModel.setEventTrigger(fEventTrigger);
        }
        if (fModelListener != null && fModel != null) {
            fModel.addTreeModelListener(fModelListener);
        }
        // Runs after the listener is attached, so events fired while the superclass installs the
        // model reach treeChanged.
        super.setModel(pModel);

        if (fFileDetailController != null) {
            fFileDetailController.refresh();
        }

        if (fAutoExpanderController != null) {
            fAutoExpanderController.refresh();
        }

        // Lets a pending restore job continue against the new model.
        treeChanged();
    }

    /**
     * Retrieve the root of the explorer tree.
     *
     * @return the root explorer tree. This may not be null.
     */
    public ExplorerTreeItem getRootItem() {
        // Returns the root of the model as stored in fModel, which may be the filtered wrapper.
        return fModel.getRoot();
    }

    /**
     * Whether the selection containes only one.
     *
     * @return whether or not only one item is selected.
     */
    public boolean hasSingleSelection() {
        // getSelectionPaths returns null, not an empty array, when nothing is selected.
        return getSelectionPaths() != null && getSelectionPaths().length == 1;
    }

    /**
     * Whether the a folder is currently selected.
     *
     * @return true if a folder is selected. False otherwise.
     */
    public boolean isFolderSelected() {
        final File[] selectedFiles = getSelectedFiles();
        for (File file : selectedFiles) {
            if (file.isDirectory()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the root is currently selected.
     *
     * @return whether the tree root is selected.
     */
    public boolean isRootSelected() {
        if (getSelectionPaths() == null) {
            return false;
        }
        final TreePath[] paths = getSelectionPaths();
        for (TreePath path : paths) {
            // Compared by identity with the current model root.
            if (path.getLastPathComponent() == fModel.getRoot()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Retrieve the selected files.
     *
     * @return the set of selected files in this tree. May be zero length
     * if no file is selected.
     */
    public File[] getSelectedFiles() {
        final List<File> selectedFiles = new LinkedList<File>();

        if (getSelectionPaths() == null) {
            return new File[0];
        }

        final TreePath[] paths = getSelectionPaths();
        for (TreePath path : paths) {
            final ExplorerTreeItem item = (ExplorerTreeItem) path.getLastPathComponent();
            // Selected items that are not FileTreeItem instances are skipped, so the result can be
            // shorter than the selection.
            if (item instanceof FileTreeItem) {
                final FileTreeItem fileItem = (FileTreeItem) item;
                selectedFiles.add(fileItem.getFile());
            }
        }
        return selectedFiles.toArray(new File[selectedFiles.size()]);
    }

    /**
     * Retrieve just the selected folders. There's no guarantee you'll get
     * each folder with a different name.
     *
     * @return the selected folders of the tree.
     * @see #getSelectedFiles()
     */
    public File[] getSelectedFolders() {
        final List<File> folders = new LinkedList<File>();
        for (File file : getSelectedFiles()) {
            if (file.isDirectory()) {
                folders.add(file);
            }
        }
        return folders.toArray(new File[folders.size()]);
    }

    public ExplorerTreeFileManager getFileManager() {
        return fFileManager;
    }

    public boolean canInvoke(final Object pAction, final ExplorerTreeItem pItem) {
        return fActionController.canInvoke(pAction, pItem);
    }

    public void invoke(final Object pAction, final ExplorerTreeItem pItem) {
        fActionController.invoke(pAction, pItem);
    }

    public Object getDefaultAction(final ExplorerTreeItem pItem) {
        return fActionController.getDefaultAction(pItem);
    }

    public void deleteSelectedItems(final boolean shiftIsDown) {
        final ExplorerTreeItem[] selectedItems = getSelectedItems();
        // Remembers the row of the first selected item so the selection can return to that
        // position once the deleted rows are gone; -1 if nothing was selected.
        fRestoreSelectionRow = selectedItems.length > 0 ? getRowForPath(ExplorerTreeUtils.getPath(selectedItems[0])) : -1;
        // Selection is read a second time here; it is the same selection as above because nothing
        // has changed it in between.
        delete(shiftIsDown, getSelectedItems());
        restoreSelection();
    }

    /**
     * Delete files and folders. Shift is provided to allow permanent deletion or not.
     * Multiple types of file may be selected for deletion and the manager will
     * split up the calls into various managers as necessary.
     *
     * @param pPermanent whether or not to permanently delete the files.
     * @param pItems what items to delete from the choice of roots.
     * @see ExplorerTreeUtils#getItemsByManager(ExplorerTreeItem...) ExplorerTreeUtils.getItemsByManager(ExplorerTreeItem...) for more information on multiple types of files.
     */
    public void delete(final boolean pPermanent, final ExplorerTreeItem... pItems) {
        final List<File> filesToDelete = new LinkedList<File>();

        // Items are grouped by their manager; each manager gets only its own items and queues the
        // files it wants removed.
        for (final Map.Entry<ExplorerTreeItemManager, ExplorerTreeItem[]> entry : ExplorerTreeUtils.getItemsByManager(pItems).entrySet()) {
            // Each manager deletes its own items and reports the files to remove.
            entry.getKey().delete(getItemContext(), new ExplorerTreeDeleteTransaction() {
                public ExplorerTreeItem[] getItems() {
                    return entry.getValue();
                }

                public boolean isPermanentDeleteForced() {
                    return pPermanent;
                }

                public void deleteFile(final java.io.File pFileToDelete) {
                    filesToDelete.add(pFileToDelete);
                }
            });
        }

        final ParameterRunnable<File> deletedFileCallback = new ParameterRunnable<File>() {
            public void run(final File pDeletedFile) {
                // The file manager may report deletions from another thread; the tree node is
                // removed on the event dispatch thread.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        final FileTreeItem node = ExplorerTreeUtils.findFileNode(ExplorerTree.this, pDeletedFile);
                        // The file may have no node, or be the root with no parent; both are
                        // skipped.
                        if (node != null && node.getParent() != null) {
                            node.getParent().removeChild(node);
                        }
                    }
                });
            }
        };

        // Every queued file from all managers goes to the file manager in one call.
        getFileManager().delete(this, pPermanent, deletedFileCallback, filesToDelete.toArray(new File[filesToDelete.size()]));
        restoreSelection();
    }
  
    /**
     * Deferred so it runs after the pending removals and model events. Only reselects when nothing
     * is selected; if the saved row is past the end, the last row is chosen, and an empty tree
     * stays unselected.
     */
    private void restoreSelection() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (fRestoreSelectionRow > -1) {
                    int[] selectedRows = getSelectionRows();
                    if (selectedRows == null || selectedRows.length == 0) {
                        if (fRestoreSelectionRow < getRowCount()) {
                            setSelectionRow(fRestoreSelectionRow);
                        } else {
                            if (getRowCount() > 0) {
                                setSelectionRow(getRowCount() - 1);
                            }
                        }
                    }
                }
            }
        });
    }

    public ExplorerTreeItem[] getSelectedItems() {
        return ExplorerTreeUtils.getItems(getSelectionPaths());
    }
}
