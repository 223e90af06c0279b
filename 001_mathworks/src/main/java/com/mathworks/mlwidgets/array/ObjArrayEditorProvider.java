/*
 * Editor provider for object arrays. createProvider builds a MatlabObjArrayTableModel, shows it in
 * an ObjArrayTable, and wraps that table in an ObjArrayPanel. Most actions, selection models and
 * menu settings are passed on to the table. Rename, transpose and open-listener calls go to the
 * model. Insert actions are never offered, and cleanup releases panel, table and model in that
 * order.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.widgets.spreadsheet.IClipboardOpProvider;
import com.mathworks.widgets.spreadsheet.IPrintingOpProvider;
import com.mathworks.widgets.spreadsheet.IRegionOpProvider;
import com.mathworks.widgets.spreadsheet.ISaveOpProvider;
import com.mathworks.widgets.spreadsheet.ISelectionOpProvider;
import com.mathworks.widgets.spreadsheet.ISpreadsheetSelectionController;
import com.mathworks.widgets.spreadsheet.IUndoOpProvider;
import com.mathworks.widgets.spreadsheet.RangeSelectionModel;
import com.mathworks.widgets.spreadsheet.format.FormattableDisplay;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Array editor provider for MATLAB object arrays
 */
public class ObjArrayEditorProvider extends AbstractValueEditorProvider
    implements IRegionOpProvider, ISelectionOpProvider, ITransposeProvider, ISpreadsheetSelectionController
{
    protected ObjArrayPanel fPanel = null;
    protected ObjArrayTable fTable = null;
    protected MatlabObjArrayTableModel fModel = null;

    /**
     * Constructor
     *
     */
    private ObjArrayEditorProvider(
        MatlabObjArrayTableModel tableModel,
        ObjArrayTable table,
        ObjArrayPanel panel)
    {
        // The table serves as data, clipboard, undo, save and print provider, and no formatting
        // provider is passed.
        super(panel, table, table, table, null, table, table);
        fModel = tableModel;
        fTable = table;
        fPanel = panel;
    }

    /**
     * This form passes its components only to the base class and leaves fPanel, fTable and fModel
     * null.
     */
    ObjArrayEditorProvider(
        JComponent panel,
        UpdatableData table,
        IClipboardOpProvider clipboard,
        IUndoOpProvider undo, FormattableDisplay format, ISaveOpProvider save,
        IPrintingOpProvider print)
    {
        super(panel, table, clipboard, undo, format, save, print);
    }

    /**
     * Static factory method to create a new provider
     *
     */
    public static ObjArrayEditorProvider createProvider(WorkspaceVariable var)
    {
        MatlabObjArrayTableModel tableModel = new MatlabObjArrayTableModel(var);
        ObjArrayTable table = new ObjArrayTable(tableModel);
        ObjArrayPanel panel = new ObjArrayPanel(table);
        panel.setName("ObjArrayPanel");
        return new ObjArrayEditorProvider(tableModel, table, panel);
    }

    /**
     * Informs the table that minimal context menus should be
     * in use.
     */
    @Override
    public void setUseMinimalMenus(boolean minimal)
    {
        fTable.setUseMinimalMenus(minimal);
    }

    @Override
    public void setOpenActionListener(ActionListener listener)
    {
        // The listener is stored on the model, not on the table.
        fModel.setOpenActionListener(listener);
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
        // After cleanup all three fields are null, so any later call that reaches fTable or fModel
        // throws NullPointerException.
        fPanel.cleanup();
        fTable.cleanup();
        fModel.cleanup();
        fPanel = null;
        fTable = null;
        fModel = null;
    }

    public Action getInsertAction()
    {
        // Object arrays have no insert actions, so both getInsertAction forms return null.
        return null;
    }

    public Action getDeleteAction()
    {
        return fTable.getDeleteAction();
    }

    public Action getInsertAction(Scope scope, int numRegions)
    {
        return null;
    }

    public Action getDeleteAction(Scope scope, int numRegions)
    {
        return fTable.getDeleteAction(scope, numRegions);
    }

    public Action getClearContentsAction()
    {
        return fTable.getClearContentsAction();
    }

    public Action getSelectAllAction()
    {
        return fTable.getSelectAllAction();
    }

    public List<Scope> getScopeSupportedForSelection()
    {
        List<Scope> scopes = new ArrayList<Scope>();

        // Whole-column selection is checked first, so a selection that is both whole rows and
        // whole columns, such as select-all, reports only COLUMNS. Any other selection reports all
        // three scopes.
        if (fTable.areOnlyEntireColumnsSelected()) {
            scopes.add(Scope.COLUMNS);
        }
        else if (fTable.areOnlyEntireRowsSelected()) {
            scopes.add(Scope.ROWS);
        }
        else {
            scopes.add(Scope.ROWS);
            scopes.add(Scope.COLUMNS);
            scopes.add(Scope.CELLS);
        }

        return scopes;
    }

    /**
     * Transpose the data structure being represented
     */
    public void transposeVariable()
    {
        fModel.transpose();
    }

    /**
     * Replaces the current model with a new one, cleaning up the old one.
     */
    private void setTableModel(MatlabObjArrayTableModel model)
    {
        // The old model is cleaned up before the new one replaces it, so its resources are not
        // left behind.
        if (null != fModel) {
            fModel.cleanup();
        }
        fModel = model;
    }

    private void setTable(ObjArrayTable table)
    {
        // The old table is cleaned up before the new one replaces it.
        if(null != fTable) {
            fTable.cleanup();
        }
        fTable = table;
    }

    public RangeSelectionModel getSpreadsheetRowSelectionModel()
    {
        return fTable.getSpreadsheetRowSelectionModel();
    }

    public RangeSelectionModel getSpreadsheetColumnSelectionModel()
    {
        return fTable.getSpreadsheetColumnSelectionModel();
    }
}
