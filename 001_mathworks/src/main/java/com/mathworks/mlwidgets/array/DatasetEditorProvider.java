package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;

/**
 * Provider class for a Dataset editor
 */
public class DatasetEditorProvider extends AbstractDatasetProvider {

    protected
    DatasetEditorProvider(TabularObjectTableModel mdl, AbstractDatasetTable tbl, TabularObjectPanel pnl) {
        super(mdl, tbl, pnl);
    }

    /**
     * Creates a provider to enable dataset editing in new Variable Editor
     * @param var Dataset WorkspaceVariable
     * @return a provider for dataset editing
     */
    public static DatasetEditorProvider createProvider(WorkspaceVariable var) {
        final DatasetTableModel mdl = new DatasetTableModel(var, new DatasetDataProxy());
        final DatasetTable tbl = new DatasetTable(mdl);
        final TabularObjectPanel pnl = new TabularObjectPanel(tbl);
        pnl.setName("ArrayPanel");
        return new DatasetEditorProvider(mdl, tbl, pnl);
    }

    /**
     * Creates a provider to enable dataset editing in new Variable Editor
     * @param var Dataset WorkspaceVariable
     * @param table
     * @param scrollPane
     * @return a provider for dataset editing
     */
    private static DatasetEditorProvider createProvider(WorkspaceVariable var, AbstractDatasetTable table, TabularObjectPanel scrollPane) {
        final DatasetTableModel mdl = new DatasetTableModel(var, new DatasetDataProxy());
        scrollPane.setName("ArrayPanel");
        return new DatasetEditorProvider(mdl, table, scrollPane);
    }

}
