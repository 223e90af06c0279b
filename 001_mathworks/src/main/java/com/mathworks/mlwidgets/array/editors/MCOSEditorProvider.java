package com.mathworks.mlwidgets.array.editors;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.AbstractTypedViewer;
import com.mathworks.mlwidgets.workspace.WorkspaceDialogs;
import com.mathworks.widgets.recordlist.RecordlistTable;

import javax.accessibility.AccessibleContext;
import java.awt.event.ActionListener;

/**
 * Provides a panel and the components it contains that will be used for displaying
 * information for a MCOS Object.
 */
public class MCOSEditorProvider extends WorkspaceLikeEditorProvider {

	/**
     * The MATLAB model that will be used as the backing data for the table.
     */
    private MatlabMCOSModel fMatlabMCOSModel;
    
    /**
     * Constructs an provider.
     *
     * @param table The table that displays information about the variable.
     * @param model The model.
     * @param abstractTypedViewer The viewer that contains the table.
     */
    protected MCOSEditorProvider(WorkspaceLikeTable table,
            MatlabMCOSModel model, AbstractTypedViewer abstractTypedViewer) {
    	
    	super(table, abstractTypedViewer);
        this.fMatlabMCOSModel = model;
    }
    
    /**
     * Creates an provider for <tt>variable</tt>.
     *
     * @param variable The variable for which the provider will display information.
     *
     * @return The provider.
     */
    public static MCOSEditorProvider createProvider(WorkspaceVariable variable) {

        MatlabMCOSModel model = new MatlabMCOSModel(variable);
        
        // Initially show only the name and value columns.
        int[] cols = {model.NAME(), model.VALUE()};
        // The same key is passed to the table below, so these initial column settings apply to the
        // table built from it; the widths pair with the two columns in order.
        RecordlistTable.setInitialShownColumns("VE_2014b_1", cols, model.getFieldCount());
        RecordlistTable.setInitialShownColumnWidths("VE_2014b_1", new int[]{130, 130});
        
        // The table is built only after the initial columns and widths are registered under the
        // same key.
        final WorkspaceLikeTable table = new WorkspaceLikeTable(model, variable, "VE_2014b_1");
        AbstractTypedViewer abstractTypedWidget = new WorkspaceLikePanel(table);
        abstractTypedWidget.setName("MCOSPanel");
        
        // The accessible name embeds the variable name, so it is set once here; rename does not
        // update it in this class.
        final AccessibleContext ac = table.getAccessibleContext();
        ac.setAccessibleName("Table of properties in the object named " +
                               variable.getVariableName());

        // Both observers take the model and the table, so dialogs raised by deletion or editing
        // act on this model's variable.
        table.setDeletionObserver(WorkspaceDialogs.getDefaultDeletionObserver(model, table));
        table.setEditingObserver(WorkspaceDialogs.getDefaultEditingObserver(model, table));

        return new MCOSEditorProvider(table, model, abstractTypedWidget);
    }

    /**
     * Sets the action listener to be invoked for the "open" case.
     *
     * @param actionListener The listener to notify.
     */
    public void setOpenActionListener(ActionListener actionListener) {
        fMatlabMCOSModel.setOpenActionListener(actionListener);
    }

    public void setUseMinimalMenus(boolean selected) {
        fTable.setUseMinimalMenus(selected);
    }

    /**
     * Renames the provider.
     *
     * @param title The new name of the variable displayed by this provider.
     */
    public void rename(String title) {
        // The model and the table each hold the name, so both must be renamed to stay consistent.
        fMatlabMCOSModel.rename(title);
        fTable.rename(title);
    }

}
