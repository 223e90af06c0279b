/*
 * Shows the dataset rows in a workspace-style table and turns the selected rows into plottable
 * expressions. Each expression is the variable name followed by the row's primary field value in
 * braces. Rows are read in the order they were selected. The panel calls setWidths after each
 * model refresh, so the column widths match the five model columns.
 */
package com.mathworks.mlwidgets.array.editors;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.util.ArrayUtils;
import com.mathworks.widgets.recordlist.IRecordlistModel;

public class SimulinkDatasetTable extends WorkspaceLikeTable
{
    
    private WorkspaceVariable fLocalVariable        = null;
    
    public SimulinkDatasetTable(IRecordlistModel recordlistModel, WorkspaceVariable workspaceVariable)
    {
        super(recordlistModel, workspaceVariable,null);
        fLocalVariable = workspaceVariable;
    }
    
    /**
     * This assumes the column model already holds at least five columns. It is called after the
     * model has been filled.
     */
    public void setWidths()
    {
        // 60, 200, 100, 200, 300   index, values, name, block path, class

        getColumnModel().getColumn(0).setPreferredWidth(60);
        getColumnModel().getColumn(1).setPreferredWidth(200);
        getColumnModel().getColumn(2).setPreferredWidth(100);
        getColumnModel().getColumn(3).setPreferredWidth(200);
        getColumnModel().getColumn(4).setPreferredWidth(300);
     }
    
    /** 
     * Overriding of the function from WorkspaceLikeTable - only the index and values columns are editable
     **/
    public int[] getEditableFields() 
    {
            // These are field indices 0 and 1, the index and values columns.
            return new int[] {0,1};
    }
    
    private static final String[] ESA = new String[0];
    /**
     * Get the currently selected graphable names.
     */
    public String[] getGraphableNames() {
        // With minimal menus, an empty array is returned so that nothing is offered for plotting.
        if (useMinimalMenus())
        {
            return ESA; 
        }
        else
        {
            return getVariableNames(getSelectedRowsChron());
        }
    }
    
    private String[] getVariableNames(final int rows[])
    {
          String[]  varNames = new String[rows.length];
          
          for(int i=0; i<rows.length; i++)
          
          {
              // For a variable ds and a row whose primary field holds 2, this gives ds{2}.
              varNames[i] = fLocalVariable.getVariableName() + '{' + this.getModel().getValueAt(rows[i], getPrimaryFieldIndex()) + '}';
          }
          
          if (varNames.length>0 && varNames[0]==null)
              // Fallback: a null first name is converted to an empty result.
              return ArrayUtils.EmptyObjects.STRING;
          else
          {
              return varNames;
          }
      }
}
