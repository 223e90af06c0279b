package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.widgets.datatransfer.VariableIdentifier;
import com.mathworks.widgets.datatransfer.VariableIdentifierProvider;
import com.mathworks.widgets.spreadsheet.IRegionOpProvider;
import com.mathworks.widgets.spreadsheet.ISelectionOpProvider;

import javax.swing.Action;
import javax.swing.event.ListSelectionListener;

/*
 * Editor provider for cell arrays
 */
public final class CellEditorProvider extends AbstractValueEditorProvider 
                    implements IGraphableInfoProvider, VariableIdentifierProvider,
                    IRegionOpProvider, ISelectionOpenerProvider, ISelectionOpProvider {


    private CellPanel fPanel = null;
    private CellTable fTable = null;
    private MatlabCellTableModel fModel = null;

    /**
     * @param model - The model that backs the table
     * @param table - The table that backs the panel
     * @param panel - The panel to embody the table in
     */
    public CellEditorProvider(final MatlabCellTableModel model, final CellTable table, final CellPanel panel) {
        // The table serves in several provider roles; the null fills a role this editor does not
        // support.
        super(panel,
              table,
              table,
              table,
              null,
              table,
              table);

        //  Keep references to allow cleanup
        fModel = model;
        fTable = table;
        fPanel = panel;
    }


    public static CellEditorProvider createProvider(final WorkspaceVariable variable) {
        final MatlabCellTableModel model = new MatlabCellTableModel(variable);
        final CellTable table = new CellTable(model);
        final CellPanel panel = new CellPanel(table);
        panel.setName("CellPanel");

        return new CellEditorProvider(model, table, panel);        
    }


     /** Clean up - call when done with
     *
     */
    public void rename(String newName) {
        fModel.rename(newName);
    }

    public void setOpenActionListener(java.awt.event.ActionListener listener) {
        fModel.setOpenActionListener(listener);
    }

    public void setUseMinimalMenus(boolean useMinimal) {
        fTable.setUseMinimalMenus(useMinimal);
    }

    /**
     * Takes a new size of the cell array: rows and columns beyond it are dropped from the table
     * before the new value information is set.
     */
    public void removeEmptyRowsAndColumns(ValueMetaInfo meta) {
        if (meta.getRowCount() < fModel.getLastDataRow()) {
            fTable.removeEmptyRows(meta.getRowCount());
        }
        if (meta.getColumnCount() < fModel.getLastDataColumn()) {
            fTable.removeEmptyColumns(meta.getColumnCount());
        }
        fModel.setValueMetaInfo(meta);
    }

    public void cleanup() {
        // Must be called only once, because the fields are nulled afterwards and a second call
        // would throw.
        fPanel.cleanup();
        fTable.cleanup();
        fModel.cleanup();
        fPanel = null;
        fTable = null;
        fModel = null;
    }
    //  ----------------------------------------------------------------
    //  IGraphableInfoProvider implementations
    //  ----------------------------------------------------------------
    /**
     * Provides the names of graphical variables in the selection. This
     * forwards the responsibility to the table.
     * @return an array containing the graphical names that are part of the
     *         current selection.
     */
    public String[] getGraphableNames() {
        return fTable.getGraphableNames();
    }

    public String[] getGraphableSizes() {
        return fTable.getGraphableSizes();
    }

    public String[] getGraphableClasses() {
        return fTable.getGraphableClasses();
    }


    /**
     * Return the Action that can be used to enable the More Plots
     * option.
     * 
     * @return an Action which will provide a list of available
     *         graphics commands when invoked.
     */
    public Action getMorePlotsAction() {
        return fTable.getMorePlotsAction();
    }

    /**
     * Add a listener for graphic variable selection events, as implemented in
     * the table.
     * 
     * @param lsl
     *            the listener of graphic variable selection events.
     */
    public void addGraphableSelectionListener(ListSelectionListener lsl) {
        fTable.addGraphableSelectionListener(lsl);
    }

    public void removeGraphableSelectionListener(ListSelectionListener lsl) {
        fTable.removeGraphableSelectionListener(lsl);
    }

    /**
     * Access to this classes VariableIdentifier
     * 
     * @return the identifier for the currently selected variable.
     */
    public VariableIdentifier getVariableIdentifier() {
        return fTable.getVariableIdentifier();
    }

    /**
     * Set a listener for changes in selection in this view.
     * 
     * @param lsl
     *            listener to notify when the selected variable changes.
     */
    public void addVariableIdentifierListener(ListSelectionListener lsl) {
        fTable.addVariableIdentifierListener(lsl);
    }

    public void removeVariableIdentifierListener(ListSelectionListener lsl) {
        fTable.removeVariableIdentifierListener(lsl);
    }
    
    
    public Action getInsertAction() {
        return fTable.getInsertAction();
    }
    
    public Action getDeleteAction() {
        return fTable.getDeleteAction();
    }
    
    public Action getClearContentsAction() {
        return fTable.getClearContentsAction();
    }
    
    //---------------------------------------------------------------
    // ISelectionOpenerProvider
    // --------------------------------------------------------------
    public Action getSelectionOpenerAction() {
        return fTable.getSelectionOpenerAction();
    }
    
    public Action getSelectAllAction() {
        return fTable.getSelectAllAction();
    }
}
