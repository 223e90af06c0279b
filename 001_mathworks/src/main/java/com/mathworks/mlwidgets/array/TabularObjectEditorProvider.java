package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.graphics.IPlotPickerDisplayTrigger;
import com.mathworks.mlwidgets.graphics.PlotPickerOpener;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.widgets.datatransfer.VariableIdentifier;
import com.mathworks.widgets.datatransfer.VariableIdentifierProvider;
import com.mathworks.widgets.spreadsheet.IRegionOpProvider;
import com.mathworks.widgets.spreadsheet.ISelectionOpProvider;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.event.ListSelectionListener;

/**
 * AbstractValueEditorProvider implementation for tabular objects in the variable editor.
 *
 */
public class TabularObjectEditorProvider extends AbstractValueEditorProvider implements IGraphableInfoProvider, VariableIdentifierProvider, IRegionOpProvider, ISelectionOpProvider, IPlotPickerDisplayTrigger, INewVariableProvider, ISortProvider, VariableCodeGenProvider {
    /** Component which contains the table */
    protected AbstractTypedEditor fPanel = null;
    /** The editor table */
    protected AbstractTabularObjectTable fTable = null;
    /** The editor model */
    protected TabularObjectTableModel fModel = null;

    /**
     * Constructor is protected; instances are created through factory methods
     * @param model
     * @param table
     * @param panel
     */
    protected TabularObjectEditorProvider(TabularObjectTableModel model, AbstractTabularObjectTable table, AbstractTypedEditor panel) {
        // The table fills every table-backed role of the base provider.
        super(panel, table, table, table, table, table, table);
        fModel = model;
        fTable = table;
        fPanel = panel;        
    }

    /**
     * 
     * @param wsVar
     * @param table
     * @param panel
     * @param dataProxy
     * @return
     */
    private static TabularObjectEditorProvider createProvider(WorkspaceVariable wsVar, TabularObjectTable table,
                                                              TabularObjectPanel panel, VarEditorDataProxy dataProxy) {

        TabularObjectTableModel model = new TabularObjectTableModel(wsVar, dataProxy);
        return new TabularObjectEditorProvider(model, table, panel);
    }

    protected AbstractMatlabTable getTable() {
        return fTable;
    }

    protected TabularObjectTableModel getModel() {
        return fModel;
    }

    /**
     * Register a ActionListener to open the given cell.
     *
     * The listener is ignored.
     *
     * @param actionListener
     */
    public void setOpenActionListener(ActionListener actionListener) {
        // Ignore
    }

    /**
         * Set the useMinimalMenus flag on the table.
         *
         * @param useMenus
         */
    public void setUseMinimalMenus(boolean useMenus) {
        fTable.setUseMinimalMenus(useMenus);
    }

    /**
     * Rename the variable this object is editing.
     *
     * @param name
     */
    public void rename(String name) {
        fModel.rename(name);
    }

    public void updateData() {
        super.updateData();

        // Only TabularObjectPanel has a row header to refresh after new data.
        if (fPanel instanceof TabularObjectPanel) {
            //Refresh the row Header
            ((TabularObjectPanel)fPanel).refreshRowHeader();
        }
    }

    /**
     * Lets subclasses run the base update without the row-header refresh.
     */
    protected void superUpdateData() {
        super.updateData();
    }

    /**
     * Clean up the panel, table and model and release references to them.
     */
    public void cleanup() {
        fPanel.cleanup();
        fTable.cleanup();
        fModel.cleanup();
        fPanel = null;
        fTable = null;
        fModel = null;
    }

    // Plot Picker related methods
    public void addPlotPickerOpener(PlotPickerOpener plotPickerOpener) {
        fTable.addPlotPickerOpener(plotPickerOpener);
    }
    
    public void removePlotPickerOpener(PlotPickerOpener plotPickerOpener) {
        fTable.removePlotPickerOpener(plotPickerOpener);
    }
        
    public Action getPlotPickerAction() {
    	return fTable.getPlotPickerAction();
    }

    // Following methods from IGraphableInfoProvider interface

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

    //  Following methods from VariableIdentifierProvider interface

    public VariableIdentifier getVariableIdentifier() {
        if (fTable != null) {
           return fTable.getVariableIdentifier();
        }
        return null;
    }

    public void addVariableIdentifierListener(ListSelectionListener listener) {
        fTable.addVariableIdentifierListener(listener);
    }

    public void removeVariableIdentifierListener(ListSelectionListener listener) {
        fTable.removeVariableIdentifierListener(listener);
    }

    //  Following methods from IRegionOpProvider

    public Action getInsertAction() {
        // Use the table for this
        return fTable.getInsertAction();
    }

    public Action getInsertAction(Scope s, int tag_value) {
        // Use the table for this
        return fTable.getInsertAction(s, tag_value);
    }

    public Action getDeleteAction() {
        // Use the table for this
        return fTable.getDeleteAction();
    }

    public Action getDeleteAction(Scope s, int tag_value) {
        // Use the table for this
        return fTable.getDeleteAction(s, tag_value);
    }

    //  Following methods from ISelectionOpProvider

    public Action getClearContentsAction() {
        // Use the table's Action for this
        return fTable.getClearContentsAction();
    }

    public Action getSelectAllAction() {
        // Use the table's Action for this
        return fTable.getSelectAllAction();
    }

    public List<IRegionOpProvider.Scope> getScopeSupportedForSelection() {
        // Use the table's method for this
        return fTable.getScopeSupportedForSelection();
    }

    //  Following methods from INewVariableProvider

    public String getCreationLabel() {
		return ArrayUtils.getResource("dataset.new.label");
    }

    public Map<INewVariableProvider.CreationParams,MJAbstractAction> getCreationActions() {
        // Use the table's method for this
        return fTable.getCreationActions();
    }

    // No selectable parameters at present
    public List<CreationParams> getCreationParamsForSelection() {
        // A new, empty list each call.
        return new ArrayList<CreationParams>();
    }
    
    // ISortProvider methods.    
    public void sortRows(ITableController.SortDirection direction) {
        // Any direction other than ASCENDING sorts descending.
        if (direction == ITableController.SortDirection.ASCENDING) {
            fTable.sortAscending();
        } else {
            // DESCENDING
            fTable.sortDescending();
        }
    }

   /** Return whether a sort operation is enabled for the current selection. */
    public boolean isSortEnabledForSelection() {
        // Sorting needs both every row of the object selected and sorting enabled on the table.
        return fTable.isAllTabularObjectRowsSelected() &&
               fTable.isSortEnabled();
    }
    
    public void codeGenSettingChanged(boolean bState) {
    	ArrayUtils.setCodeGenEnabled(bState);
    }
    
    public boolean isCodeGenEnabled() {
        return ArrayUtils.isCodeGenEnabled();
    }

    /**
     * Resize the table in the case when the number of rows/cols got smaller
     * when the variable got reassigned.
     * @param newValueInfo
     */
    public void removeEmptyRowsAndColumns(ValueMetaInfo newValueInfo) {

        int newRows = newValueInfo.getRowCount();
        int newColumns = newValueInfo.getColumnCount();
        if (newRows < getModel().getLastDataRow() || newColumns < getModel().getLastDataColumn()) {
            if (newRows < getModel().getLastDataRow()) {
                // Rows at index newRows and beyond are dropped.
                getTable().removeEmptyRows(newRows);
            }

            if (newColumns < getModel().getLastDataColumn()) {
                getTable().removeEmptyColumns(newColumns);
            }

            getModel().setValueMetaInfo(newValueInfo);
        } else {            
            // Nothing shrank below the last data row/column
            getModel().setValueMetaInfo(newValueInfo);
            return;
        }
    }

}
