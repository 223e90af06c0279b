/*
 * Cell array editor provider that owns a MatlabCellTableModel, its CellTable and the CellPanel
 * showing it. It answers the many provider interfaces mostly by forwarding to the table or the
 * model. createProvider builds the three parts in order, then hands the provider back to the
 * table. Beyond delegation, it picks region scopes from the selection shape, converts selected
 * columns to 1-based indices for row sorting, offers extract actions that run MATLAB commands, and
 * trims empty rows and columns to match new meta info. cleanup must come last, because the
 * delegating methods dereference the fields it nulls.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.graphics.IPlotPickerDisplayTrigger;
import com.mathworks.mlwidgets.graphics.PlotPickerOpener;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.widgets.datatransfer.VariableIdentifier;
import com.mathworks.widgets.datatransfer.VariableIdentifierProvider;
import com.mathworks.widgets.spreadsheet.IRegionOpProvider;
import com.mathworks.widgets.spreadsheet.ISelectionOpProvider;
import com.mathworks.widgets.spreadsheet.ISpreadsheetSelectionController;
import com.mathworks.widgets.spreadsheet.RangeSelectionModel;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.event.ListSelectionListener;

/**
 * Editor provider for showing the Cell Array Editor.
 *
 */
public final class CellEditorProvider extends AbstractValueEditorProvider
        implements IGraphableInfoProvider,
                   VariableIdentifierProvider,
                   ISpreadsheetSelectionController,
                   IRegionOpProvider,
                   ISelectionOpenerProvider,
                   ISelectionOpProvider,
                   IPlotPickerDisplayTrigger,
                   ITransposeProvider,
                   ISortProvider,
                   INewVariableProvider {

    /**
     * The three parts are set together in the constructor and nulled together by cleanup.
     */
    private MatlabCellTableModel fModel = null;
    private CellTable fTable = null;
    private CellPanel fPanel = null;
    
    /**
     * Construct a cell array editor provider.
     */
    public CellEditorProvider(MatlabCellTableModel model, CellTable table, CellPanel panel) {
        super(panel, table, table, table, table, table, table);
        fModel = model;
        fTable = table;
        fPanel = panel;
    }
    
    public static CellEditorProvider createProvider(WorkspaceVariable var) {
        MatlabCellTableModel model = new MatlabCellTableModel(var);
        CellTable table = new CellTable(model);
        CellPanel panel = new CellPanel(table);
        panel.setName("CellPanel");
        CellEditorProvider provider = new CellEditorProvider(model, table, panel);
        // The back-reference is set after construction, because the table exists before the
        // provider that wraps it.
        table.setProvider(provider);
        return provider;
    }
    /**
     * Rename the variable.
     *
     * @param newName New name to be assigned.
     */
    public void rename(String newName) {
        fModel.rename(newName);
    }

    /**
     * Specify whether the menus should be filtered down to a minimum or not.
     *
     * @param useMinimal Flag indicating if minimal or extended menu should be returned.
     */
    public void setUseMinimalMenus(boolean useMinimal) {
        fTable.setUseMinimalMenus(useMinimal);
    }

    /**
     * Set the action to be called when a button requesting an open for the nested array is pushed.
     *
     * @param listener Listener to be notified.
     */
    public void setOpenActionListener(ActionListener listener) {
        fModel.setOpenActionListener(listener);
    }

    /**
     * Perform the necessary cleanup and deregister listeners.
     */
    public void cleanup() {
        // Parts are cleaned up panel first, then table, then model.
        fPanel.cleanup();
        fTable.cleanup();
        fModel.cleanup();
        
        // Manual memory management:
        fPanel = null;
        fTable = null;
        fModel = null;
    }

    public void addPlotPickerOpener(PlotPickerOpener opener) {
        fTable.addPlotPickerOpener(opener);
    }

    public void removePlotPickerOpener(PlotPickerOpener opener) {
        fTable.removePlotPickerOpener(opener);
    }

    /**
     * For the plot picker.
     */
    public String[] getGraphableNames() {
        return fTable.getGraphableNames();
    }

    public Action getPlotPickerAction() {
        return fTable.getPlotPickerAction();
    }

    public String[] getGraphableSizes() {
        return fTable.getGraphableSizes();
    }

    /**
     * For the plot picker.
     */
    public String[] getGraphableClasses() {
        return fTable.getGraphableClasses();
    }

    /**
     * An action for the 'More Plots' option in the plot button menu.
     */
    public Action getMorePlotsAction() {
        return fTable.getMorePlotsAction();
    }

    public void addGraphableSelectionListener(ListSelectionListener listener) {
        fTable.addGraphableSelectionListener(listener);
    }

    public void removeGraphableSelectionListener(ListSelectionListener listener) {
        fTable.removeGraphableSelectionListener(listener);
    }

    public VariableIdentifier getVariableIdentifier() {
        return fTable.getVariableIdentifier();
    }

    public void addVariableIdentifierListener(ListSelectionListener listener) {
        fTable.addVariableIdentifierListener(listener);
    }

    public void removeVariableIdentifierListener(ListSelectionListener listener) {
        fTable.removeVariableIdentifierListener(listener);
    }
    
    public Action getInsertAction() {
        return fTable.getInsertAction();
    }

    public Action getDeleteAction() {
        return fTable.getDeleteAction();
    }

    public Action getInsertAction(Scope scope, int howMany) {
        return fTable.getInsertAction(scope, howMany);
    }

    public Action getDeleteAction(Scope scope, int howMany) {
        return fTable.getDeleteAction(scope, howMany);
    }

    public Action getClearContentsAction() {
        return fTable.getClearContentsAction();
    }

    public Action getSelectionOpenerAction() {
        return fTable.getSelectionOpenerAction();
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
    
    MatlabCellTableModel getTableModel() {
        return fModel;
    }

    /**
     * For ITransposeProvider.
     */
    public void transposeVariable() {
        fModel.transpose();
    }

    /**
     * For IRegionOpProvider.
     */
    public List<Scope> getScopeSupportedForSelection() {
        List<Scope> scopes = new ArrayList<Scope>();
        // Entire-column selection wins over entire-row selection, so a selection that is both
        // yields only COLUMNS. A mixed or partial selection offers rows, columns and cells.
        boolean allColumnsSelected = fTable.areOnlyEntireColumnsSelected();
        if (allColumnsSelected) {
            scopes.add(Scope.COLUMNS);
        } else {
            boolean allRowsSelected = fTable.areOnlyEntireRowsSelected();
            if (allRowsSelected) {
                scopes.add(Scope.ROWS);
            } else {
                scopes.add(Scope.ROWS);
                scopes.add(Scope.COLUMNS);
                scopes.add(Scope.CELLS);
            }
        }

        return scopes;
    }

    /**
     * For ISortProvider.
     */
    public void sortRows(ITableController.SortDirection sortDirection) {
        // Sorting does nothing when no column is selected.
        int[] columns = fTable.getSelectedColumns();
        if (columns.length > 0) {
            int[] allColumns = new int[columns.length];
            // Table columns are 0-based but the model takes 1-based indices, so selected columns
            // {0, 2} become {1, 3}.
            for (int n = 0; n < columns.length; n++) {
                // Convert to 1-based column indices
                allColumns[n] = columns[n] + 1;
            }

            fModel.sortRows(allColumns, sortDirection);
        }
    }
    public boolean isSortEnabledForSelection() {
        return fTable.isSortEnabledForSelection();
    }
    
    /**
     * For INewVariableProvider
     */
    public String getCreationLabel() {
        // No creation label is supplied for cell arrays.
        return null;
    }
    public Map<CreationParams, MJAbstractAction> getCreationActions() {
        // One creator instance is shared by all three actions, and each call builds new actions.
        ExtractVariableAction.VariableCreatorInterface creator = new WorkspaceCommandsVarCreator();
        Map<CreationParams, MJAbstractAction> actions =
            new EnumMap<CreationParams, MJAbstractAction>(CreationParams.class);
        actions.put(CreationParams.ALL, new ExtractVariableAction(this,
            ArrayUtils.getResource("dataset.newcell"),
            CreationParams.ALL, fTable, creator));
        actions.put(CreationParams.ROWS, new ExtractVariableAction(this,
            ArrayUtils.getResource("variable.separateRow.label"),
            CreationParams.ROWS, fTable, creator));
        actions.put(CreationParams.COLUMNS, new ExtractVariableAction(this,
            ArrayUtils.getResource("variable.separateColumn.label"),
            CreationParams.COLUMNS, fTable, creator));
        return actions;
    }
    /**
     * ALL is always offered. ROWS needs at least two selected rows and COLUMNS at least two
     * selected columns, so a single selected cell gets only ALL.
     */
    public List<CreationParams> getCreationParamsForSelection() {
        List<CreationParams> params = new ArrayList<CreationParams>();
        params.add(CreationParams.ALL);
        if (fTable.getSelectedRowCount() > 1) {
            params.add(CreationParams.ROWS);
        }
        if (fTable.getSelectedColumnCount() > 1) {
            params.add(CreationParams.COLUMNS);
        }
        return params;
    }
    /**
     * A private inner class to create new variables in the Workspace using a string command.
     */
    private static class WorkspaceCommandsVarCreator implements ExtractVariableAction.VariableCreatorInterface {
        public void createVariable(String command) {
            try {
                // A failing command prints a stack trace and is not rethrown, so the action
                // returns normally.
                MatlabMCR.mtEval(command);
            } catch (Exception x) {
                x.printStackTrace();
            }
        }
    }

    public void removeEmptyRowsAndColumns(ValueMetaInfo meta) {
        int rowCount = meta.getRowCount();
        int colCount = meta.getColumnCount();

        // Nothing is deleted when the meta info covers the model's last data row and column.
        // Otherwise each axis that reports fewer entries is trimmed on its own. For example, 5
        // rows in the meta info against a last data row of 8 calls removeEmptyRows(5), and columns
        // are left alone unless their count is also smaller.
        if (rowCount >= fModel.getLastDataRow() && colCount >= fModel.getLastDataColumn()) {
            // We don't need to delete anything; set the actual ValueMetaInfo.
            fModel.setValueMetaInfo(meta);
        } else {
            if (rowCount < fModel.getLastDataRow()) {
                fTable.removeEmptyRows(rowCount);
            }

            if (colCount < fModel.getLastDataColumn()) {
                fTable.removeEmptyColumns(colCount);
            }

            // After removing empty rows/columns, substitute the wanted ValueMetaInfo.
            fModel.setValueMetaInfo(meta);
        }
    }

    private void setTableModel(MatlabCellTableModel model) {
        // The previous model is cleaned up before being replaced; a null current model is skipped.
        if (fModel != null) {
            fModel.cleanup();
        }

        fModel = model;
    }

    private void setTable(CellTable table) {
        // The table follows the same cleanup-before-replace rule as the model.
        if (fTable != null) {
            fTable.cleanup();
        }

        fTable = table;
    }
}
