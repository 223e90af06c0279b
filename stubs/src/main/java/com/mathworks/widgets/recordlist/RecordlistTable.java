// Stand-in for the platform's record-list table widget (com.mathworks.widgets.recordlist), written from its callers.
package com.mathworks.widgets.recordlist;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJPopupMenu;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.TableColumn;

/**
 * A table of records: one row per record of an IRecordlistModel. It offers the model's
 * operations (open, create, duplicate, delete, copy, rename) as actions, shows and hides fields,
 * sorts by a field, and remembers the shown fields and their widths under its name.
 */
public class RecordlistTable extends JTable implements IActionProvider, com.mathworks.widgets.spreadsheet.IUndoOpProvider
{
    private static final Map<String, int[]> sInitialColumns = new HashMap<String, int[]>();
    private static final Map<String, int[]> sInitialWidths = new HashMap<String, int[]>();

    protected final RecordlistTableModel fRLTM;
    protected final IRecordlistModel fModel;
    protected boolean fEditable = true;
    protected MJAbstractAction fCreationAction;
    protected MJAbstractAction fOpeningAction;
    protected MJAbstractAction fDeletionAction;
    protected MJAbstractAction fDuplicationAction;
    protected MJAbstractAction fCopyingAction;
    protected MJAbstractAction fSelectAllAction;
    protected MJAbstractAction fRefreshAction;
    protected MJAbstractAction fRenameAction;
    protected MJPopupMenu fSelectionPopupMenu;
    private MJPopupMenu fNoSelectionPopupMenu;
    private MJAbstractAction fDefaultAction;
    private final List<MJAbstractAction> fEditingActions = new ArrayList<MJAbstractAction>();

    private final String fPrefKey;
    private boolean fAutoSaveColumnPrefs;
    private IDeletionObserver fDeletionObserver;
    private final ObserverAdapter fObserver = new ObserverAdapter(null);
    private IEditingObserver fEditingObserver;
    private final LinkedHashSet<Integer> fChronSelection = new LinkedHashSet<Integer>();
    private final List<ChangeListener> fChronListeners = new ArrayList<ChangeListener>();
    private final TableColumn[] fAllColumns;
    private final boolean[] fShown;

    public RecordlistTable(IRecordlistModel model)
    {
        this(new RecordlistTableModel(model), null);
    }

    public RecordlistTable(IRecordlistModel model, String name)
    {
        this(new RecordlistTableModel(model), name);
    }

    public RecordlistTable(RecordlistTableModel model, String name)
    {
        super(model);
        fRLTM = model;
        fModel = model.getRecordlistModel();
        fPrefKey = name;
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        setShowGrid(false);
        setFillsViewportHeight(true);

        int n = fModel.getFieldCount();
        fAllColumns = new TableColumn[n];
        fShown = new boolean[n];
        for (int i = 0; i < n; i++) {
            fAllColumns[i] = getColumnModel().getColumn(i);
            fShown[i] = true;
        }
        restoreColumns();
        fRLTM.setEditingObserver(fObserver);

        createActions();
        installMouseAndKeys();
    }

    // ------------------------------------------------------------------ columns

    /** The fields that a table of this name shows until the user chooses others. */
    public static void setInitialShownColumns(String key, int[] fields, int fieldCount)
    {
        sInitialColumns.put(key, fields.clone());
    }

    public static void setInitialShownColumnWidths(String key, int[] widths)
    {
        sInitialWidths.put(key, widths.clone());
    }

    private void restoreColumns()
    {
        int[] shown = sInitialColumns.get(fPrefKey);
        int[] widths = sInitialWidths.get(fPrefKey);
        String saved = fPrefKey == null ? null : com.mathworks.services.Prefs.getStringPref("recordlist." + fPrefKey + ".columns", null);
        if (saved != null) {
            String[] parts = saved.isEmpty() ? new String[0] : saved.split(",");
            shown = new int[parts.length];
            widths = new int[parts.length];
            for (int i = 0; i < parts.length; i++) {
                String[] fw = parts[i].split(":");
                shown[i] = Integer.parseInt(fw[0]);
                widths[i] = Integer.parseInt(fw[1]);
            }
        }
        if (shown == null)
            return;
        for (int i = 0; i < fShown.length; i++)
            setFieldShown(i, false);
        for (int i = 0; i < shown.length; i++) {
            if (shown[i] < 0 || shown[i] >= fShown.length)
                continue;
            setFieldShown(shown[i], true);
            if (widths != null && i < widths.length)
                fAllColumns[shown[i]].setPreferredWidth(widths[i]);
        }
    }

    private void setFieldShown(int field, boolean show)
    {
        if (fShown[field] == show)
            return;
        fShown[field] = show;
        if (!show) {
            getColumnModel().removeColumn(fAllColumns[field]);
            return;
        }
        getColumnModel().addColumn(fAllColumns[field]);
        // keep the columns in field order
        int from = getColumnModel().getColumnCount() - 1;
        int to = 0;
        for (int f = 0; f < field; f++)
            if (fShown[f])
                to++;
        getColumnModel().moveColumn(from, to);
    }

    public void createDefaultColumnsFromModel()
    {
        // the columns are made once; hidden fields keep their TableColumn
        if (getColumnModel().getColumnCount() == 0)
            super.createDefaultColumnsFromModel();
    }

    public void setAutoSaveColumnPrefs(boolean autoSave)
    {
        fAutoSaveColumnPrefs = autoSave;
    }

    /** Stores the shown fields and their widths under the table's name. */
    public void savePrefs()
    {
        if (fPrefKey == null)
            return;
        StringBuilder sb = new StringBuilder();
        for (int c = 0; c < getColumnModel().getColumnCount(); c++) {
            TableColumn col = getColumnModel().getColumn(c);
            if (sb.length() > 0)
                sb.append(',');
            sb.append(col.getModelIndex()).append(':').append(col.getWidth());
        }
        com.mathworks.services.Prefs.setStringPref("recordlist." + fPrefKey + ".columns", sb.toString());
    }

    public MJCheckBoxMenuItem[] getShowHideMenuItems()
    {
        MJCheckBoxMenuItem[] items = new MJCheckBoxMenuItem[fAllColumns.length];
        for (int i = 0; i < items.length; i++) {
            final int field = i;
            items[i] = new MJCheckBoxMenuItem(fModel.getFieldName(i));
            items[i].setName(fModel.getFieldName(i));
            items[i].setSelected(fShown[i]);
            items[i].setEnabled(i != fModel.getPrimaryFieldIndex());
            items[i].addActionListener(e -> {
                setFieldShown(field, ((MJCheckBoxMenuItem) e.getSource()).isSelected());
                if (fAutoSaveColumnPrefs)
                    savePrefs();
            });
        }
        return items;
    }

    public MJCheckBoxMenuItem[] getSortMenuItems()
    {
        List<MJCheckBoxMenuItem> items = new ArrayList<MJCheckBoxMenuItem>();
        for (int i = 0; i < fAllColumns.length; i++) {
            if (!fShown[i] || !fRLTM.isSortable(i))
                continue;
            final int field = i;
            MJCheckBoxMenuItem item = new MJCheckBoxMenuItem(fModel.getFieldName(i));
            item.setSelected(fRLTM.getSortField() == i);
            item.addActionListener(e -> sortBy(field, fRLTM.isAscending()));
            items.add(item);
        }
        return items.toArray(new MJCheckBoxMenuItem[items.size()]);
    }

    public MJCheckBoxMenuItem[] getSortDirectionMenuItems()
    {
        MJCheckBoxMenuItem up = new MJCheckBoxMenuItem(RecordlistResources.getBundle().getString("sort.ascending"));
        MJCheckBoxMenuItem down = new MJCheckBoxMenuItem(RecordlistResources.getBundle().getString("sort.descending"));
        up.setSelected(fRLTM.isAscending());
        down.setSelected(!fRLTM.isAscending());
        up.addActionListener(e -> sortBy(fRLTM.getSortField(), true));
        down.addActionListener(e -> sortBy(fRLTM.getSortField(), false));
        return new MJCheckBoxMenuItem[] { up, down };
    }

    public void setColumnComparator(int field, Comparator comparator)
    {
        fRLTM.setColumnComparator(field, comparator);
    }

    private void sortBy(int field, boolean ascending)
    {
        int[] records = fRLTM.convertRowsToUnderlyingModel(getSelectedRows());
        fRLTM.sort(field, ascending);
        clearSelection();
        for (int r : records) {
            int row = fRLTM.convertRecordToRow(r);
            if (row >= 0)
                addRowSelectionInterval(row, row);
        }
    }

    /** Renderers for printing (plain) and back for the screen: this table uses the same ones. */
    public void usePrintingRenderers()
    {
    }

    public void useStandardRenderers()
    {
    }

    // ------------------------------------------------------------------ selection

    public int getPrimaryFieldIndex()
    {
        return fModel.getPrimaryFieldIndex();
    }

    public int convertRowIndexToUnderlyingModel(int row)
    {
        return fRLTM.convertRowIndexToUnderlyingModel(row);
    }

    /** The selected rows, in the order the user selected them. */
    public int[] getSelectedRowsChron()
    {
        int[] rows = new int[fChronSelection.size()];
        int i = 0;
        for (Integer r : fChronSelection)
            rows[i++] = r;
        return rows;
    }

    public void addChronSelectionChangeListener(ChangeListener listener)
    {
        fChronListeners.add(listener);
    }

    public void valueChanged(ListSelectionEvent e)
    {
        super.valueChanged(e);
        if (fChronSelection == null)
            return;
        fChronSelection.retainAll(toList(getSelectedRows()));
        fChronSelection.addAll(toList(getSelectedRows()));
        updateActionStates();
        ChangeEvent ce = new ChangeEvent(this);
        for (ChangeListener l : new ArrayList<ChangeListener>(fChronListeners))
            l.stateChanged(ce);
    }

    public void tableChanged(javax.swing.event.TableModelEvent e)
    {
        super.tableChanged(e);
        if (fChronSelection != null) {
            fChronSelection.clear();
            updateActionStates();
        }
    }

    private static List<Integer> toList(int[] a)
    {
        List<Integer> l = new ArrayList<Integer>();
        for (int x : a)
            l.add(x);
        return l;
    }

    private int[] selectedRecords()
    {
        return fRLTM.convertRowsToUnderlyingModel(getSelectedRowsChron());
    }

    // ------------------------------------------------------------------ popups and mouse

    public void setSelectionPopupMenu(MJPopupMenu menu)
    {
        fSelectionPopupMenu = menu;
    }

    public MJPopupMenu getSelectionPopupMenu()
    {
        return fSelectionPopupMenu;
    }

    public void setNoSelectionPopupMenu(MJPopupMenu menu)
    {
        fNoSelectionPopupMenu = menu;
    }

    /** Ends editing and clears the selection when the empty area beside the rows is clicked. */
    public MouseListener getOffTableMouseListener()
    {
        return new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (isEditing())
                    getCellEditor().stopCellEditing();
                clearSelection();
                maybePopup(e, false);
            }

            public void mouseReleased(MouseEvent e) {
                maybePopup(e, false);
            }
        };
    }

    /** Shows the selection or no-selection popup menu on a popup click on the table. */
    protected void processPossiblePopup(MouseEvent e)
    {
        maybePopup(e, true);
    }

    private void maybePopup(MouseEvent e, boolean onTable)
    {
        if (!e.isPopupTrigger())
            return;
        MJPopupMenu menu = onTable && getSelectedRowCount() > 0 ? fSelectionPopupMenu : fNoSelectionPopupMenu;
        if (menu != null)
            menu.show(e.getComponent(), e.getX(), e.getY());
    }

    public void enableDragHandling(boolean enable)
    {
        setDragEnabled(enable);
    }

    private void installMouseAndKeys()
    {
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    int row = rowAtPoint(e.getPoint());
                    if (row >= 0 && !isRowSelected(row))
                        setRowSelectionInterval(row, row);
                }
                processPossiblePopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                processPossiblePopup(e);
            }

            public void mouseClicked(MouseEvent e) {
                MJAbstractAction action = fDefaultAction != null ? fDefaultAction : fOpeningAction;
                if (e.getClickCount() == 2 && !e.isPopupTrigger() && action != null && action.isEnabled())
                    action.actionPerformed(new ActionEvent(RecordlistTable.this, 0, "open"));
            }
        });
        bind(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), fOpeningAction);
        bind(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), fDeletionAction);
        bind(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), fRenameAction);
    }

    private void bind(KeyStroke ks, MJAbstractAction action)
    {
        if (action == null)
            return;
        getInputMap(JComponent.WHEN_FOCUSED).put(ks, action.getName());
        getActionMap().put(action.getName(), action);
    }

    // ------------------------------------------------------------------ the model's operations

    public void setDeletionObserver(IDeletionObserver observer)
    {
        fDeletionObserver = observer;
    }

    public void setEditingObserver(IEditingObserver observer)
    {
        fEditingObserver = observer;
        fRLTM.setEditingObserver(observer != null ? observer : fObserver);
    }

    private String label(String key)
    {
        return RecordlistResources.getBundle().getString(key);
    }

    private void createActions()
    {
        fSelectAllAction = new MJAbstractAction(label("Action.select-all.Label")) {
            public void actionPerformed(ActionEvent e) {
                selectAll();
            }
        };
        fSelectAllAction.setComponentName("SelectAll");
        if (fModel instanceof IRecordlistRefresher) {
            fRefreshAction = new MJAbstractAction(label("Action.refresh.Label")) {
                public void actionPerformed(ActionEvent e) {
                    ((IRecordlistRefresher) fModel).refresh();
                }
            };
            fRefreshAction.setComponentName("Refresh");
        }
        if (fModel instanceof IRecordOpener) {
            fOpeningAction = new MJAbstractAction(label("Action.open-record.Label")) {
                public void actionPerformed(ActionEvent e) {
                    openRecords(getSelectedRowsChron());
                }
            };
            fOpeningAction.setComponentName("Open");
        }
        if (fModel instanceof IRecordCreator) {
            fCreationAction = new MJAbstractAction(label("Action.new-record.Label")) {
                public void actionPerformed(ActionEvent e) {
                    if (((IRecordCreator) fModel).areRecordsCreatable())
                        ((IRecordCreator) fModel).createRecord(fObserver);
                }
            };
            fCreationAction.setComponentName("New");
        }
        if (fModel instanceof IRecordDuplicator) {
            fDuplicationAction = new MJAbstractAction(label("Action.duplicate-record.Label")) {
                public void actionPerformed(ActionEvent e) {
                    int[] recs = selectedRecords();
                    if (recs.length > 0 && ((IRecordDuplicator) fModel).areRecordsDuplicatable(recs))
                        ((IRecordDuplicator) fModel).duplicateRecords(recs, fObserver);
                }
            };
            fDuplicationAction.setComponentName("Duplicate");
        }
        if (fModel instanceof IRecordDeleter) {
            fDeletionAction = new MJAbstractAction(label("Action.delete-record.Label")) {
                public void actionPerformed(ActionEvent e) {
                    int[] recs = selectedRecords();
                    if (recs.length == 0 || !((IRecordDeleter) fModel).areRecordsDeletable(recs))
                        return;
                    if (fDeletionObserver instanceof ObserverAdapter
                            && !((ObserverAdapter) fDeletionObserver).confirmDeletion(recs.length))
                        return;
                    ((IRecordDeleter) fModel).deleteRecords(recs, fDeletionObserver != null ? fDeletionObserver : fObserver);
                }
            };
            fDeletionAction.setComponentName("Delete");
        }
        if (fModel instanceof IRecordCopier) {
            fCopyingAction = new MJAbstractAction(label("Action.copy-record.Label")) {
                public void actionPerformed(ActionEvent e) {
                    int[] recs = selectedRecords();
                    if (recs.length > 0 && ((IRecordCopier) fModel).areRecordsCopyable(recs))
                        ((IRecordCopier) fModel).copyRecords(recs, fObserver);
                }
            };
            fCopyingAction.setComponentName("Copy");
        }
        if (fModel instanceof IRecordEditor) {
            fRenameAction = new MJAbstractAction(label("Action.rename-record.Label")) {
                public void actionPerformed(ActionEvent e) {
                    int row = getSelectedRow();
                    int col = convertColumnIndexToView(getPrimaryFieldIndex());
                    if (row >= 0 && col >= 0)
                        editCellAt(row, col);
                }
            };
            fRenameAction.setComponentName("Rename");
            // One editing action per editable field, named by the model's description of it.
            String[] names = ((IRecordEditor) fModel).getEditingDescriptions();
            int[] fields = ((IRecordEditor) fModel).getEditableFields();
            for (int i = 0; i < Math.min(names.length, fields.length); i++) {
                final int field = fields[i];
                fEditingActions.add(new MJAbstractAction(names[i]) {
                    public void actionPerformed(ActionEvent e) {
                        int row = getSelectedRow();
                        int col = convertColumnIndexToView(field);
                        if (row >= 0 && col >= 0)
                            editCellAt(row, col);
                    }
                });
            }
        }
        updateActionStates();
    }

    private void updateActionStates()
    {
        if (fAllColumns == null)
            return;
        int[] recs = selectedRecords();
        boolean any = recs.length > 0;
        if (fOpeningAction != null)
            fOpeningAction.setEnabled(any && ((IRecordOpener) fModel).areRecordsOpenable(recs));
        if (fDeletionAction != null)
            fDeletionAction.setEnabled(fEditable && any && ((IRecordDeleter) fModel).areRecordsDeletable(recs));
        if (fDuplicationAction != null)
            fDuplicationAction.setEnabled(fEditable && any && ((IRecordDuplicator) fModel).areRecordsDuplicatable(recs));
        if (fCopyingAction != null)
            fCopyingAction.setEnabled(any && ((IRecordCopier) fModel).areRecordsCopyable(recs));
        if (fCreationAction != null)
            fCreationAction.setEnabled(fEditable && ((IRecordCreator) fModel).areRecordsCreatable());
        if (fRenameAction != null)
            fRenameAction.setEnabled(fEditable && recs.length == 1
                    && ((IRecordEditor) fModel).areRecordsEditable(recs, getPrimaryFieldIndex()));
        for (MJAbstractAction a : fEditingActions)
            a.setEnabled(fEditable && recs.length == 1);
    }

    /** Opens the records that the given rows show. */
    public void openRecords(int[] rows)
    {
        int[] recs = fRLTM.convertRowsToUnderlyingModel(rows);
        if (recs.length > 0 && fModel instanceof IRecordOpener && ((IRecordOpener) fModel).areRecordsOpenable(recs))
            ((IRecordOpener) fModel).openRecords(recs, fObserver);
    }

    public void setEditable(boolean editable)
    {
        fEditable = editable;
        updateActionStates();
    }

    /** Binds an action's accelerator to it in this table's input and action maps. */
    public void registerWithInputAndActionMaps(MJAbstractAction action)
    {
        if (action.getAccelerator() != null)
            bind(action.getAccelerator(), action);
        else
            getActionMap().put(action.getName(), action);
    }

    /** Where a double-click opens the record, editing starts from the rename and editing actions, not from the mouse. */
    public boolean editCellAt(int row, int column, java.util.EventObject e)
    {
        return !(e instanceof MouseEvent && (fDefaultAction != null || fOpeningAction != null)) && super.editCellAt(row, column, e);
    }

    public boolean isCellEditable(int row, int column)
    {
        return fEditable && super.isCellEditable(row, column);
    }

    /**
     * Ids: 0 copy, 10 select all, 15 refresh, 20 delete, 30 duplicate, 40 open, 45 default (double-click),
     * 60 new record. Null where the model does not support the operation.
     */
    public MJAbstractAction getAction(int id)
    {
        switch (id) {
            case 0: return fCopyingAction;
            case 10: return fSelectAllAction;
            case 15: return fRefreshAction;
            case 20: return fDeletionAction;
            case 30: return fDuplicationAction;
            case 40: return fOpeningAction;
            case 45: return fDefaultAction;
            case 60: return fCreationAction;
            default: return null;
        }
    }

    /** The model's editing operations, one per editable field (e.g. rename, edit value). */
    public MJAbstractAction[] getEditingActions()
    {
        return fEditingActions.toArray(new MJAbstractAction[fEditingActions.size()]);
    }

    /** A record list keeps no undo history: no undo or redo actions. */
    public javax.swing.Action getUndoAction()
    {
        return null;
    }

    public javax.swing.Action getRedoAction()
    {
        return null;
    }

    public MJAbstractAction[] getInsertActions()
    {
        return new MJAbstractAction[0];
    }

    public void cleanup()
    {
        if (fAutoSaveColumnPrefs)
            savePrefs();
        fModel.removeRecordlistListener(fRLTM);
    }

    /** Selection is by whole rows here, whatever is asked. */
    public void setFullCellSelection(boolean full) {
        setRowSelectionAllowed(true);
    }

    /** The header fills the width anyway (the table fills its viewport). */
    public void setFillEmptyColumnHeader(boolean fill) {
    }

    /** Sorts by a field: direction 0 ascending, otherwise descending. */
    public void sortByColumn(int field, int direction) {
        sortBy(field, direction == 0);
    }

    /** The action that a double click or Enter runs; the open action when none is set. */
    public void setDefaultAction(MJAbstractAction action) {
        fDefaultAction = action;
    }
}
