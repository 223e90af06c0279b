package com.mathworks.mlwidgets.array.editors;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.workspace.WorkspaceDialogs;
import com.mathworks.widgets.recordlist.RecordlistTable;

/**
 * The SimulinkSimOutEditorProvider represents a facility for viewing Simulink Simulation output
 * objects.
 * <p>
 * The class is a thin wrapper around the MCOSEditorProvider, which allows client
 * access to the update mechanism.
 * 
 */
public final class SimulinkSimOutEditorProvider extends MCOSEditorProvider {
    
    private SimulinkSimOutEditorPanel fPanel = null;

    /**
     * Create a SimulinkSimOutEditorProvider instance.
     * @param aTable WorkspaceLikeTable - the table component of this editor.
     * @param aModel MatlabMCOSModel - the model of the table.
     * @param aPanel SimulinkSimOutEditorPanel - the panel containing the table and the
     * metadata table.
     */
    private SimulinkSimOutEditorProvider(WorkspaceLikeTable aTable, MatlabMCOSModel aModel,
            SimulinkSimOutEditorPanel aPanel) {
        super(aTable, aModel, aPanel);
        fPanel = aPanel;
        // Loads the data and metadata once when the provider is created.
        updateData();
    }

    /**
     * Create a new instance of the editor.  This class follows the public
     * static provider-style API for the GUI.
     * 
     * @param workspaceVar WorkspaceVariable - the Workspace variable to display.
     * @return SimulinkSimOutEditorProvider  the new instance.
     */
    public static SimulinkSimOutEditorProvider createProvider(WorkspaceVariable workspaceVar) {
        // Construct the implementation classes
        MatlabMCOSModel model = new MatlabMCOSModel(workspaceVar);
        // The key ties these shown-column and width settings to the table created with the same
        // key below.
        RecordlistTable.setInitialShownColumns("VE_2014b_1", new int[] {model.NAME(), model.VALUE()}, model.getFieldCount());
        // Set initial column widths to 130
        RecordlistTable.setInitialShownColumnWidths("VE_2014b_1", new int[] {130, 130});
        WorkspaceLikeTable table = new WorkspaceLikeTable(model, workspaceVar, "VE_2014b_1");
        SimulinkSimOutEditorPanel panel = new SimulinkSimOutEditorPanel(table, model, workspaceVar);
        panel.setName("SimulinkSimOutEditorPanel");
        // The accessible name is built from the variable name for screen readers.
        table.getAccessibleContext().setAccessibleName("Table of properties in the object named " + workspaceVar.getVariableName());
        table.setDeletionObserver(WorkspaceDialogs.getDefaultDeletionObserver(model, table));
        table.setEditingObserver(WorkspaceDialogs.getDefaultEditingObserver(model, table));

        // Construct a provider using those implementation classes.
        SimulinkSimOutEditorProvider provider = new SimulinkSimOutEditorProvider(table, model, panel);
        // The panel is created before the provider, because the provider constructor refreshes
        // through it.
        return provider;
    }
    
    public void updateData() {
        fPanel.refresh();
    }
}
