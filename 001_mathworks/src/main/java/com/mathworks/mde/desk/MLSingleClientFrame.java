/*
 * Single-client desktop frame that keeps a plot gallery manager in step with its current client.
 * Adding a client, setting the manager, or a change event whose property name matches the
 * variables-to-plot key each resends that client's plottable variables to the manager.
 */
package com.mathworks.mde.desk;

import com.mathworks.widgets.desk.DTClient;
import com.mathworks.widgets.desk.DTLocation;
import com.mathworks.widgets.desk.DTSingleClientFrame;
import com.mathworks.widgets.desk.Desktop;

import java.beans.PropertyChangeEvent;

class MLSingleClientFrame extends DTSingleClientFrame {

    private PlotGalleryManager fPlotGalleryManager;

    public MLSingleClientFrame(Desktop initialDesktop,
                               String groupName) {
        super(initialDesktop, groupName);
    }

    public void addClient(DTClient client,
                          DTLocation location) {
        super.addClient(client, location);
        updatePlots();
    }

    void setPlotGalleryManager(PlotGalleryManager plotGalleryManager) {
        fPlotGalleryManager = plotGalleryManager; 
        updatePlots();
    }

    public void propertyChange(PropertyChangeEvent e) {
        super.propertyChange(e);

        if (PlotableClientBase.VARIABLES_TO_PLOT.toString().equals(e.getPropertyName())) {
            updatePlots();
        }
    }

    /**
     * Does nothing until a manager is set and the current client's component is a
     * PlotableClientBase; otherwise it pushes that component's variable names and classes as a
     * selection update, then registers the component as the selection source.
     */
    private void updatePlots() {
        // Make the plot gallery follow the current client in a single-client
        // front-end.
        
        if (fPlotGalleryManager != null && fClient != null && 
                fClient.getComponent() instanceof PlotableClientBase) {
            PlotableClientBase workspace = (PlotableClientBase)fClient.getComponent();
            String[] workspaceNames = workspace.getVariablesToPlot();
            String[] workspaceClasses = workspace.getVariableClasses();
            fPlotGalleryManager.variableSelectionUpdated(workspaceNames, workspaceClasses);
            fPlotGalleryManager.setVariableSelectionSource(workspace);
        }
    }
}
