/*
 * Builds variable-editor providers for table variables. The public factory creates a model backed
 * by a DatasetDataProxy, a TableObjectTable over that model and a TabularObjectPanel named
 * "TableObjectArrayPanel". It then hands all three to the protected constructor.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;

/**
 * Provider for tables in the variable editor.
 *
 */
public class TableObjectProvider extends AbstractDatasetProvider {

    protected TableObjectProvider(TabularObjectTableModel model, AbstractDatasetTable table,
                                  TabularObjectPanel panel) {
        super(model, table, panel);
    }

    public static TableObjectProvider createProvider(WorkspaceVariable wsVar) {
        TableObjectTableModel model = new TableObjectTableModel(wsVar, new DatasetDataProxy());
        TableObjectTable table = new TableObjectTable(model);
        TabularObjectPanel panel = new TabularObjectPanel(table);
        panel.setName("TableObjectArrayPanel");        
        return new TableObjectProvider(model, table, panel);
    }
    
    /**
     * Reuses the caller's table and panel and only creates a new model, which is not attached to
     * that table here.
     */
    private static TableObjectProvider createProvider(WorkspaceVariable wsVar, AbstractDatasetTable table,
                                                       TabularObjectPanel panel) {    
        TableObjectTableModel model = new TableObjectTableModel(wsVar, new DatasetDataProxy());
        panel.setName("TableObjectArrayPanel");
        return new TableObjectProvider(model, table, panel);
    }
    
}
