package com.mathworks.mlwidgets.array.editors;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.UpdatableData;
import com.mathworks.mlwidgets.workspace.WorkspaceMCRProvider;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.widgets.recordlist.RecordlistTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

/**
 * SimulinkDatasetEditorPanel contains the code necessary to show the Simulink Dataset contents in a
 * table.
 *
 */
public class SimulinkDatasetEditorTablePanel extends MJPanel implements UpdatableData{

    protected WorkspaceVariable             fVariable = null;
    protected SimulinkDatasetTable          fDataTable = null;
    protected SimulinkDatasetEditorTableModel fDataTableModel = null;
    protected RecordlistTableModel          fRecordlistModel = null;

    protected MJScrollPane  fScrollPane = null;
    protected MJPanel fDataPanel = null; // A panel to hold the scroll pane, to make it easier to hide and show

    /**
     * Builds the panel for the Simulink dataset table to be
     * displayed in the Variable Editor.
     *
     */
    public SimulinkDatasetEditorTablePanel(WorkspaceVariable workspaceVariable, SimulinkDatasetEditorTableModel tableModel, 
                                       SimulinkDatasetTable dataTable) {
        super(new BorderLayout(5,5));
        fVariable = workspaceVariable;
        fDataTableModel = tableModel;
        fDataTable = dataTable;
        fDataTable.setName("SimulinkDatasetEditorTablePanel:fDataTable");

        // Create scrollpane and place standard table
        fScrollPane = new MJScrollPane(fDataTable);
        fScrollPane.setPreferredSize(new Dimension(100, 100));

        fDataPanel = new MJPanel(new BorderLayout(5,5));
        fDataPanel.add(fScrollPane, BorderLayout.CENTER);

        // the table must be in the center so that it fills the full panel down to the bottom
        this.add(fDataPanel, BorderLayout.CENTER);

        MJPanel mainSouthPanel = new MJPanel(new BorderLayout(5,5));

        // buttons panel placed at the east side of the south panel
        MJPanel buttonsPanel = new MJPanel(new BorderLayout(5,5));
        // The button is created but never added, so buttonsPanel stays empty.
        new MJButton("Plot");
        
        mainSouthPanel.add(buttonsPanel, BorderLayout.EAST);

        this.add(mainSouthPanel, BorderLayout.SOUTH);
        super.repaint();
    }

    public void cleanup() {
        // Clearing the model stops later async results in updateListener, and clearing the table
        // stops refresh.
        fDataTable = null;
        fDataTableModel = null;
    }

    /**
     * This is the main method to reload all the dataset data
     */
    public void updateData() {
        refresh();
    }

    /**
     * Refresh the contents of the table by calling a Matlab command. This method obtains
     * the dataset data every time it is refreshed.
     */
    public void refresh() {
        
        if (fDataTable == null) { return; }

        // When MATLAB is unavailable, the table keeps its previous contents.
        if (Matlab.isMatlabAvailable()) {

            // Fetch the dataset view asynchronously; the result is handled by updateListener
            String cmd = "arrayviewfunc('getSimulinkDatasetView', " + fVariable + ");";
            
            // Asks for one output. updateListener then runs the callback when MATLAB completes.
            WorkspaceMCRProvider.getMCRForWorkspaceRefresh().feval("eval", new Object[] {cmd}, 1, new updateListener());
        }
    }

    class updateListener implements MatlabListener
    {
        /**
         * Called when the evaluation has completed.
         * @param result Result of the evaluation.
         */
        public void matlabEvent(MatlabEvent result)
        {
            // Ignore null results or a panel that has been cleaned up
            if ((result.getResult() == null) || (fDataTableModel == null)) return;
                
            fDataPanel.isVisible();
            
            // A non-array or empty result hides the data panel rather than showing an empty table.
            if ((result.getResult() instanceof Object[]) && ((Object[]) result.getResult()).length > 0)
            { 
                // Update the dataset table
                fDataTableModel.refresh((Object[]) result.getResult());
                // Widths are set again after every refresh, which overrides any manual column
                // resizing.
                fDataTable.setWidths();

                revalidate();

                fDataPanel.setVisible(true);
            }
            else
            { 
                // There is no dataset data to display
                fDataPanel.setVisible(false);
            }
            
            // Once updateData() has finished, redraw the panel.
            repaint();
        }
    }

    public void setFont(Font name) {
        super.setFont(name);
        if (fDataTable != null) {
            fDataTable.setFont(name);
        }
    }
    public final void setForeground(Color color) {
        super.setForeground(color);
        // Each override checks for null because these setters can run before the constructor sets
        // the table, or after cleanup.
        if (fDataTable != null) {
            fDataTable.setForeground(color);
            fScrollPane.setForeground(color);
        }
    }
    public void setBackground(Color color) {
        super.setBackground(color);
        if (fDataTable != null) {
            fDataTable.setBackground(color);
            fScrollPane.getViewport().setBackground(color);
        }
    }
}
