/*
 * Builds and fronts the array editor for one workspace variable. createProvider wires a table
 * model, a table and a panel together, and the provider then forwards almost every graphing,
 * brushing, selection, insert, delete and identifier request to the table. Operations on the data
 * itself, such as rename, transpose, row sorting and metadata updates, go to the model instead.
 * cleanup releases the panel, table and model in that order and nulls all three fields. Because
 * every delegating method uses those fields, nothing may be called on the provider afterwards. The
 * provider also supplies actions that create new variables from the selection by evaluating
 * commands in MATLAB.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.brushing.IBrushableInfoProvider;
import com.mathworks.mlwidgets.graphics.IPlotPickerDisplayTrigger;
import com.mathworks.mlwidgets.graphics.PlotPickerOpener;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.widgets.datatransfer.VariableIdentifier;
import com.mathworks.widgets.datatransfer.VariableIdentifierProvider;
import com.mathworks.widgets.spreadsheet.IRegionOpProvider;
import com.mathworks.widgets.spreadsheet.ISelectionOpProvider;
import com.mathworks.widgets.spreadsheet.ISpreadsheetSelectionController;
import com.mathworks.widgets.spreadsheet.RangeSelectionModel;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.event.ListSelectionListener;

/**
 * Editor provider for the array editor.
 */
public class ArrayEditorProvider extends AbstractValueEditorProvider implements IGraphableInfoProvider, VariableIdentifierProvider, ISpreadsheetSelectionController, IRegionOpProvider, ISelectionOpProvider, IBrushableInfoProvider, IPlotPickerDisplayTrigger, ITransposeProvider, ISortProvider, INewVariableProvider {

    /**
     * These three fields are set once by the constructor and set to null by cleanup.
     */
    private ArrayPanel fPanel = null;
    private ArrayTable fTable = null;
    private MatlabArrayTableModel fModel = null;

    protected ArrayEditorProvider(MatlabArrayTableModel model, ArrayTable table, ArrayPanel panel) {
        // The same table object is passed for each of the table arguments of the base constructor.
        super(panel, table, table, table, table, table, table);
        fModel = model;
        fTable = table;
        fPanel = panel;
    }

    /**
     * The model must exist before the table, and the table before the panel. table.setProvider
     * runs last, once the provider exists, so the table can call back into it.
     */
    public static ArrayEditorProvider createProvider(WorkspaceVariable variable) {
        MatlabArrayTableModel model = new MatlabArrayTableModel(variable);
        ArrayTable table = new ArrayTable(model);
        table.setName("VariableTable");
        ArrayPanel panel = new ArrayPanel(table);
        panel.setName("ArrayPanel");
        ArrayEditorProvider provider = new ArrayEditorProvider(model, table, panel);
        table.setProvider(provider);
        return provider;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void rename(String newName) {
        // The model and the table are both renamed so that they keep referring to the same
        // variable name.
        fModel.rename(newName);
        fTable.rename(newName);
    }

    @Override
    public void cleanup() {
        fPanel.cleanup();
        fTable.cleanup();
        fModel.cleanup();
        fPanel = null;
        fTable = null;
        fModel = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setUseMinimalMenus(boolean useMinimalMenus) {
        fTable.setUseMinimalMenus(useMinimalMenus);
    }

    /**
     * The listener is ignored.
     */
    @Override
    public void setOpenActionListener(ActionListener openActionListener) {
    }

    public void addPlotPickerOpener(PlotPickerOpener plotPickerOpener) {
        fTable.addPlotPickerOpener(plotPickerOpener);
    }

    public void removePlotPickerOpener(PlotPickerOpener plotPickerOpener) {
        fTable.removePlotPickerOpener(plotPickerOpener);
    }

    public Action getPlotPickerAction() {
        return fTable.getPlotPickerAction();
    }

    public Action getBrushModeAction() {
        return fTable.getBrushModeAction();
    }

    public void addBrushingActions(MJMenu menu) {
        fTable.addBrushingActions(menu);
    }

    public void setBrushMode(boolean on, Color color) {
        fTable.setBrushMode(on, color);
    }

    public String[] getGraphableNames() {
        return fTable.getGraphableNames();
    }

    public String[] getGraphableSizes() {
        return fTable.getGraphableSizes();
    }

    public String[] getGraphableClasses() {
        return fTable.getGraphableClasses();
    }

    public Action getMorePlotsAction() {
        return fTable.getMorePlotsAction();
    }

    public void addGraphableSelectionListener(ListSelectionListener listener) {
        fTable.addGraphableSelectionListener(listener);
    }

    public void removeGraphableSelectionListener(ListSelectionListener listener) {
        fTable.removeGraphableSelectionListener(listener);
    }


    //---------------------------- VariableIdentifierProvider Implementation --------------------
    /** {@inheritDoc} */
    public VariableIdentifier getVariableIdentifier() {
        return fTable.getVariableIdentifier();
    }

    /**
     * Add a listener for selection changes
     * @param listener - <code>ListSelectionListener</code>
     */
    public void addVariableIdentifierListener(ListSelectionListener listener) {
        fTable.addVariableIdentifierListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    public void removeVariableIdentifierListener(ListSelectionListener listener) {
        fTable.removeVariableIdentifierListener(listener);
    }

    //---------------------------- ISelectionOpProvider Implementation --------------------

    public Action getInsertAction() {
        return fTable.getInsertAction();
    }

    public Action getDeleteAction() {
        return fTable.getDeleteAction();
    }

    public Action getInsertAction(IRegionOpProvider.Scope rowsOrColumns, int rowsOrCols) {
        return fTable.getInsertAction(rowsOrColumns, rowsOrCols);
    }

    public Action getDeleteAction(IRegionOpProvider.Scope rowsOrColumns, int rowsOrCols) {
        return fTable.getDeleteAction(rowsOrColumns, rowsOrCols);
    }

    public Action getClearContentsAction() {
        return fTable.getClearContentsAction();
    }

    public Action getSelectAllAction() {
        return fTable.getSelectAllAction();
    }

    public RangeSelectionModel getSpreadsheetRowSelectionModel() {
        return fTable.getSpreadsheetRowSelectionModel();
    }

    public RangeSelectionModel getSpreadsheetColumnSelectionModel() {
        return fTable.getSpreadsheetColumnSelectionModel();
    }

    /**
     * Get the variable array model
     * @return <code>MatlabArrayTableModel</code>
     */
    MatlabArrayTableModel getTableModel() {
        return fModel;
    }

    /**
     * Get the variable table
     * @return <code>ArrayTable</code>
     */
    protected ArrayTable getTable() {
        return fTable;
    }

    /**
     * Any existing model is cleaned up before it is replaced, so the old model does not stay alive
     * alongside the new one.
     */
    private void setTableModel(MatlabArrayTableModel model) {
        if (null != fModel) {
            fModel.cleanup();
            fModel = null;
        }
        fModel = model;
    }

    /**
     * Same replace-after-cleanup rule as setTableModel, applied to the table.
     */
    private void setTable(ArrayTable table) {
        if (null != fTable) {
            fTable.cleanup();
            fTable = null;
        }
        fTable = table;
    }

    public void transposeVariable() {
        fModel.transpose();
    }

    /**
     * For example, if table columns 0 and 2 are selected, the model receives {1, 3}. If no column
     * is selected, the model is not called at all.
     */
    public void sortRows(ITableController.SortDirection direction) {
        int[] sortCols = fTable.getSelectedColumns();
        // table columns are 0-based, the model expects 1-based indices
        if (sortCols.length > 0) {
            int[] newSortCols = new int[sortCols.length];
            for (int i = 0; i < sortCols.length; i++) {
                newSortCols[i] = sortCols[i] + 1;
            }
            fModel.sortRows(newSortCols, direction);
        }
    }

    public boolean isSortEnabledForSelection() {
        return fTable.isSortEnabledForSelection();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IRegionOpProvider.Scope> getScopeSupportedForSelection() {
        // Whole columns selected gives [COLUMNS] only; whole rows selected gives [ROWS] only. Any
        // other selection, such as a block of cells, allows ROWS, COLUMNS and CELLS. Columns are
        // tested first, so a selection that passes both tests is treated as columns.
        List<IRegionOpProvider.Scope> scopes = new ArrayList<IRegionOpProvider.Scope>();
        if(fTable.areOnlyEntireColumnsSelected()) {
            scopes.add(IRegionOpProvider.Scope.COLUMNS);
        } else if(fTable.areOnlyEntireRowsSelected()) {
            scopes.add(IRegionOpProvider.Scope.ROWS);
        } else {
            scopes.add(IRegionOpProvider.Scope.ROWS);
            scopes.add(IRegionOpProvider.Scope.COLUMNS);
            scopes.add(IRegionOpProvider.Scope.CELLS);
        }
        return scopes;
    }

    // ---------------------------------------------------------------------------------------------------
    // ----------------- Code related to variable creation from selection -------------------------------
    //----------------------------------------------------------------------------------------------------
    protected static class WorkspaceCommandsVarCreator implements ExtractVariableAction.VariableCreatorInterface{
        /**
         * Each command is evaluated through MatlabMCR.mtEval. A failure is printed and not
         * rethrown, so the action that called it carries on normally.
         */
        public void createVariable(String command) {
            try {
                MatlabMCR.mtEval(command);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get a label for the 'Create variable' action menu.
     *
     * @return String label for 'Create variable' action menu, null if not required.
     */
    public String getCreationLabel() {
        // Returning null means no label is supplied for the creation menu.
        return null;
    }

    /**
     * Get actions for creating variable from selection.
     *
     * @return Map<CreationParams, Action> corresponding to each CreationParam.
     */
    public Map<CreationParams, MJAbstractAction> getCreationActions() {
        // One creator instance is shared by all three actions. The EnumMap keeps its keys in
        // CreationParams declaration order.
        WorkspaceCommandsVarCreator creator = new WorkspaceCommandsVarCreator();
        Map<CreationParams, MJAbstractAction> creationMap = new EnumMap<CreationParams, MJAbstractAction>(CreationParams.class);
		creationMap.put(CreationParams.ALL, new ExtractVariableAction(this,
                ArrayUtils.getResource("dataset.newnumeric"), CreationParams.ALL, fTable, creator));
        creationMap.put(CreationParams.ROWS, new ExtractVariableAction(this,
                ArrayUtils.getResource("variable.separateRow.label"), CreationParams.ROWS, fTable, creator));
        creationMap.put(CreationParams.COLUMNS, new ExtractVariableAction(this,
                ArrayUtils.getResource("variable.separateColumn.label"), CreationParams.COLUMNS, fTable, creator));
        return creationMap;
    }

    /**
     * Get List of supported creation params (key for creator) in the listener, based on current
     * selection in the listener.
     *
     * @return List<CreationParams>; empty list if none supported.
     */
    public List<CreationParams> getCreationParamsForSelection() {
        // ALL is always offered. For example, a selection of 3 rows by 1 column yields [ALL,
        // ROWS], and a single cell yields only [ALL].
        List<CreationParams> selectedParams = new ArrayList<CreationParams>();
        selectedParams.add(CreationParams.ALL);
        if (fTable.getSelectedRowCount() > 1) {
            selectedParams.add(CreationParams.ROWS);
        }
        if (fTable.getSelectedColumnCount() > 1) {
            selectedParams.add(CreationParams.COLUMNS);
        }
        return selectedParams;
    }

    /**
     * Removes the empty rows and columns from the table and MatlabArrayTableModel.
     *
     * No rows or columns are removed if the new info is not smaller than the
     * current data. In that case this method still calls setValueMetaInfo because
     * it always has new info to set.
     *
     * @param info the new info object
     */
    public void removeEmptyRowsAndColumns(ValueMetaInfo info) {
        // For example, if the model's last data row is 10 and the new info reports 8 rows with an
        // unchanged column count, the table drops empty rows beyond 8 and the columns are left as
        // they are.
        int rows = info.getRowCount();
        int cols = info.getColumnCount();
        if (rows < fModel.getLastDataRow() || cols < fModel.getLastDataColumn()) {
            if (rows < fModel.getLastDataRow()) {
                fTable.removeEmptyRows(rows);
            }
            if (cols < fModel.getLastDataColumn()) {
                fTable.removeEmptyColumns(cols);
            }
            // The rows and columns are trimmed before the new info is set. Either branch ends with
            // the model receiving the new info.
            fModel.setValueMetaInfo(info);
        } else {
            fModel.setValueMetaInfo(info);
        }
    }
}
