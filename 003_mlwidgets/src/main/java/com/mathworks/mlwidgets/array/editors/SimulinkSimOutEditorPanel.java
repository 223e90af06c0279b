package com.mathworks.mlwidgets.array.editors;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabEvent;
import com.mathworks.jmi.MatlabListener;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.ArrayUtils;
import com.mathworks.mlwidgets.array.UpdatableData;
import com.mathworks.mlwidgets.workspace.WorkspaceMCRProvider;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
* The SimulinkSimOutEditorPanel is the primary viewing facility for simulink
* simulation output objects.
* <p>
* This class contains:
* <ul>
* <li>a table view for the top level object properties
* <li>an optional panel for viewing a treetable view of the property metadata
* </ul>
*   
*/
public class SimulinkSimOutEditorPanel extends WorkspaceLikePanel implements UpdatableData {
    
    /** The variable associated with this editor. */
    private WorkspaceVariable fVariable = null;
    
    /**
     * Data table holding the top level object rows
     */
    private WorkspaceLikeTable fDataTable = null;
    private MatlabMCOSModel fDataModel = null;
    
    /**
     * MJPanel for containing data table.
     */
    private MJPanel fDataPanel = null;
    
    /**
     * MJPanel for containing metadata components.
     */
    private MJPanel fMetadataTablePanel = null;
    
    /**
     * Checkbox for controlling visibility of metadata table.
     */
    private MJCheckBox fMetadataCheckBox = null;
    
    /**
     * Model and table for Simulink metadata
     */
    private SimulinkMetadataTreeTableModel fMetadataModel = null;
    private SimulinkMetadataTreeTable fMetadataTable = null;
    
    /**
     * Scroll pane for data table and metadata table.
     */
    private MJScrollPane fTableScrollHost = null;
    private MJScrollPane fMetadataScrollHost = null;
    
    /** Plot button. */
    private MJButton fPlotBtn;
    
    public SimulinkSimOutEditorPanel(WorkspaceLikeTable aTable,
                                 MatlabMCOSModel aModel,
                                 WorkspaceVariable aVar) {
        super(aTable);
        fDataTable = aTable;
        fDataModel = aModel;
        fVariable = aVar;
        
        fMetadataModel = new SimulinkMetadataTreeTableModel();
        fMetadataTable = new SimulinkMetadataTreeTable(fMetadataModel);
        
        fDataPanel = new WorkspaceLikePanel(fDataTable);
        fTableScrollHost = new MJScrollPane(fDataTable);
        fTableScrollHost.setPreferredSize(new Dimension(100, 100));
        fDataPanel.add(fTableScrollHost, BorderLayout.CENTER);        
        super.add(fDataPanel, BorderLayout.CENTER);
        
        MJPanel upper = new MJPanel(new BorderLayout(5, 5));
        MJPanel lower = new MJPanel(new BorderLayout(5, 5));
        fMetadataCheckBox = new MJCheckBox(ArrayUtils.getResource("simulinkSimOut.showMetadata"));
        fMetadataCheckBox.addActionListener(new MetadataTableVisibilityListener());
        upper.add(fMetadataCheckBox, BorderLayout.WEST);
        
        fMetadataTablePanel = new MJPanel(new BorderLayout(5, 5));
        fMetadataScrollHost = new MJScrollPane(fMetadataTable);
        fMetadataTablePanel.add(fMetadataScrollHost, BorderLayout.CENTER);
        lower.add(upper, BorderLayout.NORTH);        
        lower.add(fMetadataTablePanel, BorderLayout.CENTER);
        
        // The checkbox starts unselected unless set otherwise, so the metadata table starts hidden
        // until the user ticks it.
        fMetadataTablePanel.setVisible(fMetadataCheckBox.isSelected());
        
        fDataPanel.setName("SimulinkSimOutEditorPanel:fSimOutPanel");
        fMetadataCheckBox.setName("SimulinkSimOutEditorPanel:fMetadataCheckBox");
        fMetadataTablePanel.setName("SimulinkSimOutEditorPanel:fMetadataTablePanel");
        fMetadataTable.setName("SimulinkSimOutEditorPanel:fMetadataTable");
        fDataTable.setName("SimulinkSimOutEditorPanel:fDataTable");
        
        // Disable column reordering in Metadata tree table
        fMetadataTable.getTableHeader().setReorderingAllowed(false);
        
        super.add(lower, BorderLayout.SOUTH);
        
        // Colors are taken from the data table after all members exist, because these methods use
        // every member field.
        setForeground();
        setBackground();

        super.repaint();
    }

    public MatlabMCOSModel model() {
        return fDataModel;
    }

    public void refresh() {
        // The metadata request is asynchronous, so the data table may update before the metadata
        // arrives.
        updateMetadata();
        fDataTable.updateData();
    }
    
    /**
     * Set the metadata and visibility related to the metadata in the metadata fields.
     * @param metadata
     */
    private void setMetadataFields(Object[] metadata) {
        // Determine if the metadata panel is showing before the first change.
        boolean isInitiallyVisible = this.isVisible();
        
        // if metadata is not available, don't show this panel.
        boolean[] hasMetadata = (boolean[])metadata[0];

        // metadata[0] must be a boolean[] with at least one element; its first value controls
        // whether this whole panel shows.
        if (!hasMetadata[0]) {
            setVisible(false);
            if (isInitiallyVisible) {
                // Was showing before, hidden now, so repaint.
                super.repaint();
            }
        }
        else {
            setVisible(true);
            if (!isInitiallyVisible) {
                // Was hidden before, showing now, so repaint.
                super.repaint();
            }
            
            Object[] rowValues = null;
            // A non-array payload empties the metadata table instead of leaving stale rows from an
            // earlier refresh.
            if (metadata[1] instanceof Object[]) {
                rowValues = (Object[]) metadata[1];

                fMetadataModel.refresh(rowValues);
            } else {
                fMetadataModel.refresh(new Object[0]);
            }
        }
    }

    // set the metadata text data asynchronously
    class updateListener implements MatlabListener {
        public void matlabEvent(MatlabEvent evt) {
            // Results that are null or not Object[] are ignored, so the previous metadata remains
            // shown.
            if (evt.getResult() != null && evt.getResult() instanceof Object[]) {
                        Object[] result = (Object[]) evt.getResult();
                        setMetadataFields(result);
            }
        }
    }

    /**
     * Update the pane with updated metadata.
     * 
     */
    private void updateMetadata() {
        if (Matlab.isMatlabAvailable()) {
            // The variable is placed into the command through its string form, so that form must
            // be a valid argument expression.
            final String name = "arrayviewfunc('getSimulinkSimOutMetadata'," + fVariable + ");";
            // The listener receives the evaluation result later, so setMetadataFields runs after
            // this method returns.
            WorkspaceMCRProvider.getMCRForWorkspaceRefresh().feval("eval", 
                                                   new Object[] { name }, 1, new SimulinkSimOutEditorPanel.updateListener());
        }
    }
    
    /**
     * The listener for the metadata table visibility checkbox.
     * 
     */
    class MetadataTableVisibilityListener implements ActionListener {
        public void actionPerformed(ActionEvent arg0) {
            // Sizes are read before visibility changes so the split uses the current layout.
            Dimension oldMetadataSize = fMetadataTablePanel.getSize();
            Dimension oldTableScrollHostSize = fTableScrollHost.getSize();
            if (fMetadataCheckBox.isSelected()) {
                // Showing splits the old table height evenly, e.g. 400 pixels gives 200 to the
                // table and 200 to the metadata panel.
                fTableScrollHost.setPreferredSize(new Dimension(oldTableScrollHostSize.width, new Double(0.5*oldTableScrollHostSize.height).intValue()));
                fMetadataTablePanel.setPreferredSize(new Dimension(oldTableScrollHostSize.width, new Double(0.5*oldTableScrollHostSize.height).intValue()));
            } else {
                // Hiding gives the metadata panel's old height back to the table, e.g. 200 plus
                // 200 restores 400.
                fTableScrollHost.setPreferredSize(new Dimension(oldTableScrollHostSize.width, oldTableScrollHostSize.height + oldMetadataSize.height));
            }

            fMetadataTablePanel.setVisible(fMetadataCheckBox.isSelected());
            // Preferred sizes take effect only after revalidate relays out the panel.
            SimulinkSimOutEditorPanel.this.revalidate();
            SimulinkSimOutEditorPanel.this.repaint();
        }
    }
    
    /** Also updates the font of the data table. */
    public void setFont(Font font){
        super.setFont(font);
            // The null check guards calls made before the constructor has set fDataTable.
            if (fDataTable != null) { fDataTable.setFont(font);
        }
    }
    
    /** Updates foreground colors of members. */
    void setForeground(){
        // Guards calls made during superclass construction, before the member fields exist.
        if(fDataTable != null){
            Color c = fDataTable.getForeground();
            super.setForeground(c);
            fDataPanel.setForeground(c);
            fTableScrollHost.setForeground(c);
            fMetadataTable.setForeground(c);
            fMetadataTablePanel.setForeground(c);
            fMetadataScrollHost.setForeground(c);
        }
    }
    
    /** Updates background colors of members. */
    void setBackground(){
        if(fDataTable != null){
            Color c = fDataTable.getBackground();
            super.setBackground(c);
            fDataPanel.setBackground(c);
            // The viewport is colored, not the scroll pane, because the viewport paints the area
            // behind the table.
            fTableScrollHost.getViewport().setBackground(c);
            fMetadataTable.setBackground(c);
            fMetadataTablePanel.setBackground(c);
            fMetadataScrollHost.getViewport().setBackground(c);
        }
    }
}
