/*
 * Builds the Variable Editor view of a Simulink dataset from one workspace variable. It creates
 * the model, then the table and panel that share it, and requests the first refresh. Graphable
 * queries go to the table, and the open listener goes to the model. Clipboard, undo, formatting
 * and rename are not offered: they return null or do nothing. After cleanup the provider no longer
 * has a panel to show or refresh.
 */
package com.mathworks.mlwidgets.array.editors;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.ValueEditorProvider;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.widgets.spreadsheet.IClipboardOpProvider;
import com.mathworks.widgets.spreadsheet.IUndoOpProvider;
import com.mathworks.widgets.spreadsheet.format.FormattableDisplay;

import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.event.ListSelectionListener;

/**
 * Construct the Simulink Dataset Editor
 */
public final class SimulinkDatasetEditorProvider implements ValueEditorProvider, IGraphableInfoProvider
{
    private SimulinkDatasetEditorTablePanel fPanel = null;
    private SimulinkDatasetEditorTableModel fModel = null;
    private SimulinkDatasetTable            fTable = null;

    /**
     * Creates the Simulink dataset variable editor to be displayed in the Variable Editor.
     * 
     */
    private SimulinkDatasetEditorProvider(WorkspaceVariable workspaceVariable) {
        // The model is created first because the table and the panel both take it. The panel's
        // refresh then fills the same model the table displays.
        fModel = new SimulinkDatasetEditorTableModel(workspaceVariable);
        fTable = new SimulinkDatasetTable(fModel, workspaceVariable);
        fPanel = new SimulinkDatasetEditorTablePanel(workspaceVariable, fModel, fTable);
        fPanel.setName("SimulinkDatasetPanel");
        // The panel sends this request to MATLAB asynchronously, so rows appear only when the
        // reply arrives. Nothing is requested when MATLAB is unavailable.
        updateData();
    }
    /**
     * The constructor is private, so this factory is the only way to get a provider.
     */
    public static SimulinkDatasetEditorProvider createProvider(WorkspaceVariable workspaceVariable){
         return new SimulinkDatasetEditorProvider(workspaceVariable);

    }

    public void updateData()
    {
        // This null check covers calls made after cleanup has cleared fPanel.
        if (fPanel != null) {
            fPanel.refresh();
        }
    }

    public JComponent getComponent()
    {
        return fPanel;
    }

    public boolean canRename()
    {
        return false;
    }

    public void setUseMinimalMenus(boolean minimalMenus){
        // Not enabled
    }

    public IClipboardOpProvider getClipboardOpProvider()
    {
        // Not supported
        return null;
    }

    public void setOpenActionListener(ActionListener al)
    {
        // Once a listener is set, opening a row fires an action event named like var{3} instead of
        // opening a new editor.
        fModel.setOpenActionListener(al);
    }

    public void rename(String newName){
        // Ignore
    }

    public IUndoOpProvider getUndoOpProvider()
    {
        // Not supported
        return null;
    }

    public void cleanup()
    {
        fPanel.cleanup();
        // After this, getComponent returns null and updateData does nothing.
        fPanel = null;
    }

    public FormattableDisplay getFormattableDisplay()
    {
        // Not supported
        return null;
    }
    
    //------------------GRAPHABLE INFO------------------------------------------
    public String[] getGraphableNames() {
        // Names are built from the selected rows as variable{index}. The result is empty when
        // minimal menus are in use.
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
    
    public Action getPlotPickerAction() {
        return fTable.getPlotPickerAction();
    }
    
    public void addGraphableSelectionListener(ListSelectionListener l) {
        fTable.addGraphableSelectionListener(l);
    }

    public void removeGraphableSelectionListener(ListSelectionListener l) {
        fTable.removeGraphableSelectionListener(l);
    }
}
