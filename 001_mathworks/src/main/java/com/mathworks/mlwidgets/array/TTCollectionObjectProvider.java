package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;

/**
 * Provider for TTCollection objects in the Variable Editor.
 *
 */
public class TTCollectionObjectProvider extends ObjArrayEditorProvider {

    /**
     * Constructor is private; instances are created through createProvider.
     * 
     * @param objTableModel
     * @param table
     * @param panel
     */
    private TTCollectionObjectProvider(MatlabObjArrayTableModel objTableModel, ObjArrayTable table, ObjArrayPanel panel) {
        // The table is passed for every role except one, which is null.
        super(panel, table, table, table, null, table, table);
        fModel = objTableModel;
        fTable = table;
        fPanel = panel;
    }

    public static ObjArrayEditorProvider createProvider(WorkspaceVariable wsVar) {
        TTCollectionObjTableModel model = new TTCollectionObjTableModel(wsVar);
        ObjArrayTable table = new ObjArrayTable(model);
        ObjArrayPanel panel = new ObjArrayPanel(table);
        // The panel name is fixed, so every provider panel of this kind has the same name.
        panel.setName("ObjArrayPanel");
        
        return new TTCollectionObjectProvider(model, table, panel);
    }


    /**
     * Table model whose opened cells are shown by calling openvar() with a
     * brace-indexed expression on the UserAction thread.
     */
    static class TTCollectionObjTableModel extends MatlabObjArrayTableModel {
        /**
         * Constructor
         * @param var
         */
        public TTCollectionObjTableModel(WorkspaceVariable var) {
            super(var);
        }

        /**
         * Opens the cell at the given indices, only for variables in the default workspace.
         */
        @Override
        public void openCellAt(int i, int j) {
            // Java indices are zero-based, and the indexing expression takes one-based indices, so
            // cell (0, 0) becomes (1, 1).
            StringBuilder indexingExpression = constructIndexingExpression(i + 1, j + 1);
            if (ArrayUtils.isLogging()) {                
                ArrayUtils.log(this.getClass(), 1, indexingExpression.toString());    
            }
            // Cells of variables outside the default workspace are not opened.
            if (getVariable().isDefaultWorkspace()) {
                // Index with braces instead of parentheses

                String theTTCollection = indexingExpression.toString().replaceAll("\\(", "{").replaceAll("\\)", "}");
                // The expression is used both as the display name in quotes and as the value;
                // errors go to the error dialog observer.
                getUserActionMCR().eval("openvar('" + theTTCollection + "'," + theTTCollection + ");" ,
                        ArrayDialog.getErrorDialogCompletionObserver());
            }
        }
    }

}
