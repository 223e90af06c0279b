package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.widgets.spreadsheet.ISelectionOpProvider;
import com.mathworks.widgets.spreadsheet.ISpreadsheetSelectionController;
import com.mathworks.widgets.spreadsheet.RangeSelectionModel;

import java.awt.event.ActionListener;

import javax.swing.Action;

/**
 * The provider for type specific editor for Optim
 */
public class OptimVarEditorProvider extends AbstractValueEditorProvider implements ISpreadsheetSelectionController, ISelectionOpProvider
{
    protected AbstractTypedEditor fPanel = null;
    protected AbstractTabularObjectTable fTable = null;
    protected TabularObjectTableModel fModel = null;

    /**
     * Constructor
     * 
     * @param tableModel the table model
     * @param table the table view
     * @param panel the panel that contains the table view
     */
    public OptimVarEditorProvider(TabularObjectTableModel tableModel, OptimVarTable table, AbstractTypedEditor panel)
    {
        // The table fills every provider role, including formatting.
        super(panel, table, table, table,table, table, table);
        fTable = table;
        fModel = tableModel;
        fPanel = panel;
    }

    /**
     * Static factory method to create a new provider
     * 
     * @param var the workspace variable
     * @return the new provider
     */
    public static OptimVarEditorProvider createProvider(WorkspaceVariable var)
    {
        StringArrayDataProxy proxy = new StringArrayDataProxy(var.getWorkspaceID());
        StringTableModel tableModel = new StringTableModel(var, proxy);
        OptimVarTable table = new OptimVarTable(tableModel);

        // The variable is shown through a string model and a string data proxy.
        return createProvider(tableModel, table, new CommonVariablePanel(table));
    }
    
    /**
     * Static factory method to create a new provider
     * 
     * @param model the table model
     * @param table the table view
     * @param panel the panel that contains the table view
     * @return the new provider
     */
    private static OptimVarEditorProvider createProvider(StringTableModel model, OptimVarTable table, AbstractTypedEditor panel)
    {
        panel.setName("OptimPanel");
        return new OptimVarEditorProvider(model, table, panel);
    }

    public RangeSelectionModel getSpreadsheetRowSelectionModel()
    {
        return fTable.getSpreadsheetRowSelectionModel();
    }

    public RangeSelectionModel getSpreadsheetColumnSelectionModel()
    {
        return fTable.getSpreadsheetColumnSelectionModel();
    }

    public Action getSelectAllAction()
    {
        return fTable.getSelectAllAction();
    }

    /**
     * Change the name of the variable
     */
    public void rename(String name)
    {
        fModel.rename(name);
    }

    /**
     * Release resources as editor viewer is closing
     */
    public void cleanup()
    {
        fPanel.cleanup();
        fTable.cleanup();
        fModel.cleanup();

        fPanel = null;
        fTable = null;
        fModel = null;
    }
    
    @Override
    public void setUseMinimalMenus(boolean minimal)
    {
        fTable.setUseMinimalMenus(minimal);
    }

    @Override
    public void setOpenActionListener(ActionListener listener)
    {
        // No drill down on variables
    }

    public void removeEmptyRowsAndColumns(ValueMetaInfo newMetaInfo)
    {
        int newRowCount = newMetaInfo.getRowCount();
        int newColCount = newMetaInfo.getColumnCount();
        
        // Rows and columns are removed only when the new size is smaller than the last data row or
        // column. The new meta info is set on both branches.
        if (newRowCount < fModel.getLastDataRow() || newColCount < fModel.getLastDataColumn())
        {
            if (newRowCount < fModel.getLastDataRow())
            {
                // Empty rows are removed before the meta info is set, while the model still has
                // the old extent.
                fTable.removeEmptyRows(newRowCount);
            }
            if (newColCount < fModel.getLastDataColumn())
            {
                fTable.removeEmptyColumns(newColCount);
            }
            fModel.setValueMetaInfo(newMetaInfo);
        }
        else
        {
            fModel.setValueMetaInfo(newMetaInfo);          
        }
    }
}
