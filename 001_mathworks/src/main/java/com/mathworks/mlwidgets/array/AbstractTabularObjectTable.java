/*
 * Spreadsheet-style table over a TabularObjectTableModel. Subclasses supply sorting, inserting,
 * naming the selection and building selection strings through abstract hooks. Row and column
 * selection changes reach SelListener, then handleSelectionValueChanged. That method notifies the
 * graphing and variable-identifier listeners, lets the subclass refresh menus, and enables cut
 * only when whole rows or whole columns, but not both, are selected. Data changes other than
 * structural ones are applied with that listener detached, so they trigger no menu or listener
 * updates. setupInsertActions and setupDeleteActions must run before getInsertAction and
 * getDeleteAction return anything but null. cleanup detaches the listener and clears the listener
 * lists.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlwidgets.graphics.IPlotPickerDisplayTrigger;
import com.mathworks.mlwidgets.graphics.PlotCatalog;
import com.mathworks.mlwidgets.graphics.PlotPickerOpener;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mlwidgets.workspace.graphics.IGraphingActionListener;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.widgets.datatransfer.VariableIdentifier;
import com.mathworks.widgets.datatransfer.VariableIdentifierProvider;
import com.mathworks.widgets.spreadsheet.AbstractSpreadsheetTable;
import com.mathworks.widgets.spreadsheet.IRegionOpProvider;
import com.mathworks.widgets.spreadsheet.SpreadsheetTableEvent;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public abstract class AbstractTabularObjectTable extends AbstractMatlabTable
                                                 implements VariableIdentifierProvider,
                                                            IGraphableInfoProvider,
                                                            IGraphingActionListener,
                                                            IPlotPickerDisplayTrigger {
    /**
     * Empty array that getGraphableNames returns in minimal-menu mode, so callers get an empty
     * result rather than null.
     */
    protected final static String[] STRINGS = new String[]{};
    
    protected PlotCatalog fMorePlotsDlg = null;
    protected MJAbstractAction fCatalogAction;
    /**
     * Receives every non-adjusting selection event first, before the variable-identifier
     * listeners; cleanup sets it to null, and handleSelectionValueChanged checks for that.
     */
    protected List<ListSelectionListener> fGraphicListener = new Vector<ListSelectionListener>();
    /**
     * Listeners added through addVariableIdentifierListener; notified after fGraphicListener on
     * each settled selection change.
     */
    protected List<ListSelectionListener> fSimpleVariableListener = new Vector<ListSelectionListener>();
    protected int fSPItemsAddedCount = 0;
    /**
     * The one listener attached to both the row and the column selection models;
     * tableChangedWithoutSelectionUpdate detaches and reattaches it, and cleanup leaves it null.
     */
    protected ListSelectionListener fLSL;
    protected MJAbstractAction fPlotPickerAction = null;
    /**
     * Openers called, in the order they were added, when the plot picker action fires.
     */
    protected final Collection<PlotPickerOpener> fPlotPickerOpeners = new ArrayList<PlotPickerOpener>();

    protected MJAbstractAction fInsertColumnAction;
    protected MJAbstractAction fInsertColumnRightAction;
    protected MJAbstractAction fInsertRowAction;
    protected MJAbstractAction fInsertRowBelowAction;
    protected MJAbstractAction fDeleteRowAction;
    protected MJAbstractAction fDeleteColumnAction;

    // Sort API's
    protected MJAbstractAction fSortAscendingAction = new SortAscendingAction();;
    /**
     * Created in the constructor; the ascending action is built by its field initializer, which
     * runs right after super(model).
     */
    protected MJAbstractAction fSortDescendingAction;  
    
    public AbstractTabularObjectTable(TabularObjectTableModel model) {
        super(model);
        
        fSortAscendingAction.setComponentName("SortAscending");  //NOI18N
        
        fSortDescendingAction = new SortDescendingAction();
        fSortDescendingAction.setComponentName("SortDescending");  //NOI18N
        
        // The label comes from the "menu.picker" resource; triggering it calls every registered
        // PlotPickerOpener.
        fPlotPickerAction = new MJAbstractAction(ArrayUtils.getResource("menu.picker")) {
            public void actionPerformed(ActionEvent e) {
                firePlotPickerRequested();
            }
        };
        
        // Attached to both selection models, so a change on either axis reaches
        // handleSelectionValueChanged.
        fLSL = new SelListener();
        addListSelectionListener(fLSL);
        // JTable reads this client property to stop an active cell edit when the table loses
        // focus.
        putClientProperty("terminateEditOnFocusLost", true);
    }

    private void setListSelectionListener(ListSelectionListener aLSL){
    	fLSL = aLSL;
    }
    
    /**
     * Adds the listener to the row selection model and to the column model's selection model, so
     * cell selection along either axis is observed.
     */
    protected void addListSelectionListener(ListSelectionListener aLSL) {
    	getSelectionModel().addListSelectionListener(aLSL);
        getColumnModel().getSelectionModel().addListSelectionListener(aLSL);
    }

    private void removeListSelectionListener(ListSelectionListener aLSL){
    	getSelectionModel().removeListSelectionListener(aLSL);
        getColumnModel().getSelectionModel().removeListSelectionListener(aLSL);
    }

    @Override
    public void tableChanged(TableModelEvent e) {
    	// Only events from the spreadsheet model marked with STRUCTURE scope go straight to the
    	// superclass with the selection listener active. Every other change, including plain
    	// TableModelEvents, goes through tableChangedWithoutSelectionUpdate.
    	if ((e instanceof SpreadsheetTableEvent) &&
    		(((SpreadsheetTableEvent)e).getScope() == SpreadsheetTableEvent.SCOPE.STRUCTURE)) {
    		super.tableChanged(e);
    	} else {
    		tableChangedWithoutSelectionUpdate(e);
    	}
    }

    protected void tableChangedWithoutSelectionUpdate(TableModelEvent e) {
    	// remove the listener while super.tableChanged runs, then reinstall it.
    	if (fLSL != null) {
    		removeListSelectionListener(fLSL);
    	}

    	super.tableChanged(e);

    	if (fLSL != null) {
    		addListSelectionListener(fLSL);
    	}
    }

    // Test if all rows are selected for a tabular objects.
    public boolean isAllTabularObjectRowsSelected() {
        // The grid size is read as {rows, columns}; a null or one-element result means the
        // question cannot be answered, so false.
        int[] dims = ((TabularObjectTableModel)getModel()).getVariableGridSize();
        if (dims == null || dims.length < 2) {
            return false;
        }
        // Both ends must be selected and the count must reach the row total. For a 5-row grid,
        // rows 0 and 4 must be selected and at least 5 rows in all.
        return isRowSelected(0) && isRowSelected(dims[0] - 1) &&
            getSelectedRowCount() >= dims[0];
    }

    // Test if all columns are selected for a tabular objects.
    protected boolean isAllTabularObjectColumnsSelected() {
        int[] dims = ((TabularObjectTableModel)getModel()).getVariableGridSize();
        if (dims == null || dims.length < 2) {
            return false;
        }
        // Same test on columns, against dims[1]. For 3 columns, columns 0 and 2 plus a
        // selected-column count of at least 3.
        return isColumnSelected(0) && isColumnSelected(dims[1] - 1) &&
            getSelectedColumnCount() >= dims[1];
    }

    /**
     * Override of AbstractMatlabTable method - disable the insert and delete actions and
     * enable undo and redo.
     */
    protected void reexamineEditingActions(){
    	getInsertAction().setEnabled(false);
    	getDeleteAction().setEnabled(false);
    	getUndoAction().setEnabled(true);
    	getRedoAction().setEnabled(true);
    }

    /**
     * Override of AbstractMatlabTable method - does nothing for this class.
     */
    protected void reexamineInsertDeleteEnablement() {}

    /**
     * Skips events whose value is still adjusting, so a drag selection causes one update when it
     * settles rather than one per intermediate step.
     */
    protected class SelListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent lse) {
            // only respond when the event is not still in progress (adjusting)
            if (!lse.getValueIsAdjusting()) {
                handleSelectionValueChanged(lse);
            }
        }
    }

    /**
     * Order matters. Listeners hear the raw event first, then registered observers get the
     * "Started" and "Done" messages around the subclass menu refresh and the cut-action update.
     */
    protected void handleSelectionValueChanged(ListSelectionEvent lse) {
        if (fGraphicListener != null) {
            Iterator<ListSelectionListener> it = fGraphicListener.iterator();
            while (it.hasNext()) {
                ListSelectionListener l = it.next();
                l.valueChanged(lse);
            }
        }
        if (fSimpleVariableListener != null) {
            Iterator<ListSelectionListener> it = fSimpleVariableListener.iterator();
            while (it.hasNext()) {
                ListSelectionListener l = it.next();
                l.valueChanged(lse);
            }
        }
        fObservable.notifyRegisteredObservers("Menu Update: Started");
        updateForSelectionChange(getSelectionVariableStrings());
        // Runs on every settled selection change and attaches a fresh LoggingActionListener to the
        // selection popup menu each time.
        UserActionLogger.addLoggingActionListener(fSelectionPopupMenu, new LoggingActionListener());
        
        // Enable the cut action for Tabular objects only if fully row or column selected 
        boolean entireRowsSelected = isAllTabularObjectRowsSelected();
        boolean entireColumnSelected = isAllTabularObjectColumnsSelected();
        // Cut is enabled when exactly one of the two is true. Whole rows or whole columns qualify;
        // the entire table (both true) or a partial block (neither) disables it.
        getCutAction().setEnabled(((entireRowsSelected || entireColumnSelected) &&
                                   !(entireColumnSelected && entireRowsSelected))); 

        fObservable.notifyRegisteredObservers("Menu Update: Done");
    }
    
    /**
     * Convenience method to convert an array of zero-based selected indices
     * into a matlab-style string of one-based indices with ':' & ',' separators
     * @param indices   The selected indices
     * @param size      The size of the array containing the selected indices;
     *                  the last index is written as "end" when it reaches the size.
     * @return  A matlab-style String representation of the index numbers
     */
    static String arrayToMatlabString(int[] indices, int size)
    {
        // Expects ascending, distinct indices. A count equal to size means everything is selected,
        // so an empty string is returned, as it is for no selection.
        if (indices == null || indices.length == 0 || indices.length == size)
        {
            return "";
        }
        else
        {
            final StringBuilder sb = new StringBuilder();
            int rangeStart = indices[0];
            int segments = 0;
            
            // First index is special case - no separator
            sb.append(Integer.toString(rangeStart + 1));

            // A single index is just that number, e.g. {4} gives "5", even if it is the last
            // element.
            if (indices.length == 1)
            {
                return sb.toString();
            }

            // Iterate from the second to the second from last element
            for (int i = 1; i <= indices.length - 2; i++)
            {
                // A jump of more than one closes the current run. A run longer than one element
                // gets ":" and its last value, then a comma starts the next run. Trace for
                // {0,1,2,5,6}, size 10: at i=3 the gap 2→5 yields "1:3,6".
                if (indices[i] - indices[i - 1] > 1)
                {
                    if (indices[i - 1] > rangeStart) {
                        sb.append(":");
                        sb.append(Integer.toString(indices[i - 1] + 1));
                    }
                    sb.append(",");
                    segments++;
                    rangeStart = indices[i];
                    sb.append(Integer.toString(rangeStart + 1));
                }
            }

            // Final index value has special case logic
            if ((indices[indices.length - 1] - indices[indices.length - 2]) > 1)
            {
                sb.append(":");
                sb.append(Integer.toString(indices[indices.length - 2] + 1));
                sb.append(",");
                segments++;
            }
            else
            {
                sb.append(":");
            }
            // Counts the final segment, so for {0,1,2,5,6} segments ends at 2.
            segments++;

            // Close with the last index, or "end" if it reaches the size.
            if (indices[indices.length-1] + 1 < size)
            {
                sb.append(Integer.toString(indices[indices.length - 1] + 1));
            }
            else
            {
                sb.append("end");  // MATLAB's alias for the last element
            }

            // Two or more segments need MATLAB vector brackets. The trace above becomes
            // "[1:3,6:7]", while a single run like "1:2" stays bare.
            if (segments >= 2)
            {
                return "[" + sb + "]";
            }
            else
            {
                return sb.toString();
            }
        }
    }

    /**
     * Detaches the selection listener from both models and unregisters from graphing action
     * notifications before the superclass cleanup. Afterwards the listener lists and the catalog
     * action are null.
     */
    public void cleanup() {
        getSelectionModel().removeListSelectionListener(fLSL);
        getColumnModel().getSelectionModel().removeListSelectionListener(fLSL);
        fLSL = null;
        GraphingActionFactory.removeGraphingActionListener(this);
        fGraphicListener = null;
        fSimpleVariableListener = null;
        fCatalogAction = null;
        super.cleanup();
    }
    
    /**
     * Builds the four insert actions. Labels come from resources keyed by actionID plus a suffix.
     * Each passes a different PasteType to the abstract doColumnInsert or doRowInsert.
     */
    protected void setupInsertActions(String actionID) {
        fInsertColumnAction = new MJAbstractAction(ArrayUtils.getResource(actionID
                + ".insertnewcol")) {
            public void actionPerformed(ActionEvent ppt) {
                doColumnInsert(TabularObjectTableModel.PasteType.INSERTCOLUMNS);
            }
        };
        fInsertColumnRightAction = new MJAbstractAction(ArrayUtils.getResource(actionID
                + ".insertnewcolright")) {
            public void actionPerformed(ActionEvent ppt) {
                doColumnInsert(TabularObjectTableModel.PasteType.INSERTCOLUMNS_RIGHT);
            }
        };
        fInsertRowAction = new MJAbstractAction(ArrayUtils.getResource(actionID
                + ".insertnewrow")) {
            public void actionPerformed(ActionEvent ppt) {
                doRowInsert(TabularObjectTableModel.PasteType.INSERTROWS);
            }
        };
        fInsertRowBelowAction = new MJAbstractAction(ArrayUtils.getResource(actionID
                + ".insertnewrowbelow")) {
            public void actionPerformed(ActionEvent ppt) {
                doRowInsert(TabularObjectTableModel.PasteType.INSERTROWS_BELOW);
            }
        };
    }

    @Override
    public Action getInsertAction(IRegionOpProvider.Scope scope, int quantity) {
        MJAbstractAction retAction = null;
        if (scope != null) {
            switch (scope) {
                case ROWS:
                    retAction = fInsertRowAction;
                    break;
                case ROWS_BELOW:
                    retAction = fInsertRowBelowAction;
                    break;
                case COLUMNS:
                    retAction = fInsertColumnAction;
                    break;
                case COLUMNS_TO_THE_RIGHT:
                    retAction = fInsertColumnRightAction;
                    break;
            }
        }
      return retAction;
    }

    /**
     * Deletes whole table rows. It reports itself as always enabled, regardless of setEnabled, so
     * availability is decided by whoever offers the action.
     */
    protected class DeleteRowAction extends MJAbstractAction{
        DeleteRowAction(String actionID) {
            super(ArrayUtils.getResource(actionID + ".delrows"));
        }
        
        public boolean isEnabled() {
            return true;
        }
        
        public void actionPerformed(ActionEvent ppt) {
            // Selected rows are clipped to the valid data region (axis 0) and grouped into
            // contiguous intervals. A selection wholly outside the data yields no intervals and
            // deletes nothing.
            List rows = AbstractSpreadsheetTable.getSelectionIntervals(restrictRowColumnSpecToValidRegion(getSelectedRows(), 0));
            if (rows.isEmpty()) {
                return;
            }
            ((TabularObjectTableModel)getModel()).deleteTableObjectRows(rows);
        }
    }
    
    protected class DeleteColumnAction extends MJAbstractAction{
        DeleteColumnAction(String actionID) {
            super(ArrayUtils.getResource(actionID + ".delcols"));
        }
        
        public boolean isEnabled() {
            return true;
        }
        
        public void actionPerformed(ActionEvent ppt) {
            // Same as row deletion but on columns, using axis 1 for the valid-region clipping.
            List cols = AbstractSpreadsheetTable.getSelectionIntervals(restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1));
            if (cols.isEmpty()) {
                return;
            }
            ((TabularObjectTableModel)getModel()).deleteTableObjectColumns(cols);
        }        
    }
    
    /**
     * Creates both delete actions with the component names used to identify them; getDeleteAction
     * returns null until this runs.
     */
    protected void setupDeleteActions(String actionID) {
        fDeleteRowAction = new DeleteRowAction(actionID);
        fDeleteRowAction.setComponentName("DeleteObservations");  //NOI18N
        fDeleteColumnAction = new DeleteColumnAction(actionID);
        fDeleteColumnAction.setComponentName("DeleteVariable");  //NOI18N
    }

    @Override
    public Action getDeleteAction(IRegionOpProvider.Scope scope, int quantity) {
        MJAbstractAction retAction = null;
        if (scope == IRegionOpProvider.Scope.ROWS) {
            retAction = fDeleteRowAction;
        } else if (scope == IRegionOpProvider.Scope.COLUMNS) {
            retAction = fDeleteColumnAction;
        }
      return retAction;
    }

    /**
     * Every row selected means whole columns are chosen, so COLUMNS is offered; every column
     * selected offers ROWS. The list holds at most one scope and is empty when neither or both
     * hold.
     */
    public List<IRegionOpProvider.Scope> getScopeSupportedForSelection() {
        boolean isTableObjectColumnSelected = isAllTabularObjectColumnsSelected();
        boolean isTableObjectRowSelected = isAllTabularObjectRowsSelected();
        List<IRegionOpProvider.Scope> scopes = new ArrayList<IRegionOpProvider.Scope>();
        if (isTableObjectColumnSelected || isTableObjectRowSelected) {
            if (!(isTableObjectColumnSelected && isTableObjectRowSelected)) {
                if (isTableObjectRowSelected && !isTableObjectColumnSelected) {
                    scopes.add(IRegionOpProvider.Scope.COLUMNS);
                }
                if (!isTableObjectRowSelected && isTableObjectColumnSelected) {
                    scopes.add(IRegionOpProvider.Scope.ROWS);
                }
            }
        }
        return scopes;
    }

    /**
     * Action for showing the more plots dialog. 
     */
    protected class MorePlotsAction extends ArrayUtils.BaseAction {
        /**
         * Registers the "show-plot-catalog" action with the key binding maps as it is constructed.
         */
        MorePlotsAction() {
            super("show-plot-catalog", "show-plot-catalog");
            registerWithMapsUsingKeyBindingManager(this);
        }
        
        /**
         * The catalog is obtained from PlotCatalog.getInstance on first use and kept in
         * fMorePlotsDlg. It is shown, with the selected variables, only when selection strings are
         * available.
         */
        public void actionPerformed(ActionEvent e) {
            if (fMorePlotsDlg == null) {
                fMorePlotsDlg =  com.mathworks.mlwidgets.graphics.PlotCatalog.getInstance();
            }                           
            String[] ss =  getSelectionVariableStrings();            
            if (ss != null) {
                fMorePlotsDlg.setPlottedVars(ss);
                fMorePlotsDlg.show();  
            }           
        }
    }
    
   public VariableIdentifier getVariableIdentifier() {
        // Uses the subclass's name for the current selection, falling back to the whole variable
        // name when that is null. The same string serves as both identifier arguments.
        String ss = getSelectionNameString();

        if (ss == null) {
            ss = getVariable().getVariableName();
        }
        return new VariableIdentifier(ss, ss, getVariable().getWorkspaceID());
    }

    public void addVariableIdentifierListener(ListSelectionListener newListener) {
        fSimpleVariableListener.add(newListener);
    }

    public void removeVariableIdentifierListener(ListSelectionListener newListener) {
        fSimpleVariableListener.remove(newListener);
    }
        
    public String[] getGraphableNames() {
        // In minimal-menu mode nothing is offered for graphing; otherwise the subclass's selection
        // strings are used.
        if (useMinimalMenus()) {
            return STRINGS;
        }
        return getSelectionVariableStrings();
    }

    public String[] getGraphableSizes() {
        return null;
    }
    
    public String[] getGraphableClasses() {
        return null;
    }
    
    public Action getMorePlotsAction() {
        return fCatalogAction;
    }
    
    public Action getPlotPickerAction() {
        return fPlotPickerAction;
    }

    void firePlotPickerRequested() {
        for (final PlotPickerOpener opener : fPlotPickerOpeners) {
            opener.openPlotPicker();
        }
    }

    abstract Map<INewVariableProvider.CreationParams, MJAbstractAction> getCreationActions();
    abstract boolean isSortEnabled();
    abstract void sortAscending();
    abstract void sortDescending();

    MJAbstractAction getSortAscendingAction()  {
        return fSortAscendingAction;
    }
    
    MJAbstractAction getSortDescendingAction() {
        return fSortDescendingAction;
    }
    abstract void doColumnInsert(TabularObjectTableModel.PasteType pType);
    abstract void doRowInsert(TabularObjectTableModel.PasteType pType);
    
    /**
     * Appends "_copy" and strips parentheses, braces, commas, semicolons, periods and spaces.
     * Example: "t(1,2)" becomes "t12_copy".
     */
    protected String getCopyKey(String aKey) {
        return (aKey + "_copy").replaceAll("[({,;. )}]","");
    }

    abstract String getSelectionNameString();
    
    public void addGraphableSelectionListener(ListSelectionListener listener) {
        fGraphicListener.add(listener);
    }

    public void removeGraphableSelectionListener(ListSelectionListener listener) {
        fGraphicListener.remove(listener);
    }

    /**
     * Notify the graphable selection listeners that the graphing actions have changed
     */
    public void graphingActionsChanged(
    ) {
        // Only graphing listeners are told, not the variable-identifier ones. Each gets a
        // synthetic non-adjusting event spanning row 0 to getRowCount()-1, which is -1 for an
        // empty table.
        for (ListSelectionListener listener : fGraphicListener) {
            listener.valueChanged(new ListSelectionEvent(
                this,
                0,
                getRowCount()-1,
                false));
        }
    }

    public void addPlotPickerOpener(PlotPickerOpener plotPickerOpener) {
        fPlotPickerOpeners.add(plotPickerOpener);
    }

    public void removePlotPickerOpener(final PlotPickerOpener plotPickerOpener) {
        fPlotPickerOpeners.remove(plotPickerOpener);
    }

    abstract protected String[] getSelectionVariableStrings();
    
    protected abstract void updateForSelectionChange(String[] selVars);

    /**
     * Labelled from the "dataset.sortascend" resource; the sort itself is the subclass's
     * sortAscending.
     */
    protected class SortAscendingAction extends MJAbstractAction {
        SortAscendingAction() {
            super(ArrayUtils.getResource("dataset.sortascend")); //$NON-NLS-1$
            
        }
        public void actionPerformed(ActionEvent event) {
            sortAscending();
        } 
    }
    
    /**
     * Labelled from the "dataset.sortdescend" resource; the sort itself is the subclass's
     * sortDescending.
     */
    protected class SortDescendingAction extends MJAbstractAction {
        SortDescendingAction() {
            super(ArrayUtils.getResource("dataset.sortdescend"));//$NON-NLS-1$
        }
        public void actionPerformed(ActionEvent event) {
            sortDescending();
        }
    } 

    /**
     * Detaches this table as a model listener only when the model is an AbstractTableModel and the
     * table is registered on it. The result must be passed to postRestoreSelectionInTableChanged.
     */
    protected boolean preRestoreSelectionInTableChanged() {
        boolean removeListener = getModel() instanceof AbstractTableModel &&
                Arrays.asList(((AbstractTableModel)getModel()).getTableModelListeners()).contains(this);
        if (removeListener)
            getModel().removeTableModelListener(this);
        return removeListener;
    }

    protected void postRestoreSelectionInTableChanged(boolean removeListener) {
        // Reattaches only when the paired pre-call detached the listener, so a table that was
        // never registered is not added.
        if (removeListener)
            getModel().addTableModelListener(this);
    }

}
