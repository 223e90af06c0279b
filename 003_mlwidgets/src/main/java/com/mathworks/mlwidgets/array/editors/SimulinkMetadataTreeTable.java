/*
 * Turns auto-resize off so that the preferred widths of the first two columns, 200 and 350, are
 * kept exactly as set at construction.
 */
package com.mathworks.mlwidgets.array.editors;

import com.jidesoft.grid.TreeTable;

import javax.swing.JTable;

public class SimulinkMetadataTreeTable extends TreeTable
{
    public SimulinkMetadataTreeTable(SimulinkMetadataTreeTableModel simulinkMetadataTreeTableModel)
    {
        super(simulinkMetadataTreeTableModel);
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        setWidths();
    }
    
    public void setWidths()
    {
        // 200, 350
        getColumnModel().getColumn(0).setPreferredWidth(200);
        getColumnModel().getColumn(1).setPreferredWidth(350);
     }
}
