/*
 * Builds and owns the editor for a named object-array variable. createProvider creates the table
 * model first, then a table around the model, then a panel around the table, and passes all three
 * to the superclass. The insert, delete, clear and select-all actions come from the table. cleanup
 * releases the panel, table and model in that order and then sets the fields to null, so no other
 * method may be called after it.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.widgets.spreadsheet.IRegionOpProvider;
import com.mathworks.widgets.spreadsheet.ISelectionOpProvider;

import javax.swing.Action;

/**
 * Provides the editor components for object arrays.
 */
public final class ObjArrayEditorProvider extends AbstractValueEditorProvider implements IRegionOpProvider, ISelectionOpProvider
{
    private ObjArrayPanel fPanel = null;
    private ObjArrayTable fTable = null;
    private MatlabObjArrayTableModel fModel = null;
        
    private ObjArrayEditorProvider(MatlabObjArrayTableModel pModel, ObjArrayTable pTable, ObjArrayPanel pPanel) { 
        // The table is passed for five of the superclass's component arguments and the panel for
        // the first, while the fifth argument is null.
        super(pPanel, pTable, pTable, pTable, null, pTable, pTable);  
        fModel = pModel;
        fTable = pTable;
        fPanel = pPanel;	
    }
	
    // Creates a provider for the named variable.
    public static ObjArrayEditorProvider createProvider(String pVarName) { 
        MatlabObjArrayTableModel model = new MatlabObjArrayTableModel(pVarName);
        ObjArrayTable table = new ObjArrayTable(model);
        ObjArrayPanel panel = new ObjArrayPanel(table);
        // The panel gets a fixed component name, the same for every variable.
        panel.setName("ObjArrayPanel");
        return new ObjArrayEditorProvider(model, table, panel);
    }

    /**
     * Releases the editor components.
     */
    public void cleanup() {
        // The panel and the table are cleaned up before the model they are built on.
        fPanel.cleanup();
        fTable.cleanup();
        fModel.cleanup();
        fPanel = null;
        fTable = null;
        fModel = null;
    }

    /**
     * Get all of the components actions.
     */
    public Action getInsertAction() {
        return fTable.getInsertAction();
    }

    public Action getDeleteAction() {
        return fTable.getDeleteAction();
    }

    public Action getClearContentsAction() {
        return fTable.getClearContentsAction();
    }

    public Action getSelectAllAction() {
        return fTable.getSelectAllAction();
    }
}
