/*
 * Builds the array editor for one named variable: a table model, an ArrayTable over it and an
 * ArrayPanel around the table. The table is handed to the superclass in every table-side slot, and
 * the graphing, variable-identifier, insert/delete/clear and select-all queries are forwarded
 * straight to it. A brush manager is created only when brushing is first turned on. cleanup()
 * tears everything down, and the provider must not be used afterwards.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlwidgets.array.brushing.SpreadsheetTableBrushManager;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.widgets.datatransfer.VariableIdentifier;
import com.mathworks.widgets.datatransfer.VariableIdentifierProvider;
import com.mathworks.widgets.spreadsheet.IRegionOpProvider;
import com.mathworks.widgets.spreadsheet.ISelectionOpProvider;

import java.awt.Color;

import javax.swing.Action;
import javax.swing.event.ListSelectionListener;

public final class ArrayEditorProvider extends AbstractValueEditorProvider
        implements IGraphableInfoProvider, VariableIdentifierProvider, IRegionOpProvider, ISelectionOpProvider
{

    /**
     * The constructor is private, so this is the only way to get a provider. The model is built
     * from the name, the table wraps the model and the panel wraps the table, all in that order.
     */
    static public ArrayEditorProvider createProvider(String variableName)
    {
        MatlabArrayTableModel model = new MatlabArrayTableModel(variableName);
        ArrayTable table = new ArrayTable(model);
        ArrayPanel panel = new ArrayPanel(table);
        panel.setName("ArrayPanel");

        return new ArrayEditorProvider(model, table, panel);
    }

    private ArrayEditorProvider(MatlabArrayTableModel tableModel,
                                ArrayTable table,
                                ArrayPanel panel)
    {
        // The same ArrayTable instance fills all six of the superclass's table-side arguments.
        super(panel,table,table,table,table,table,table);

        fModel = tableModel;
        fTable = table;
        fPanel = panel;
    } 

    /**
     * The brush manager goes first because it was built around the table. Panel, table and model
     * follow, and then every field is nulled, so any later call on this provider dereferences
     * null.
     */
    public void cleanup()
    {
        if (fBrushManager != null) fBrushManager.cleanup();
        fPanel.cleanup();
        fTable.cleanup();
        fModel.cleanup();

        fPanel = null;
        fTable = null;
        fModel = null;
        fBrushManager = null;
    }

    public void setBrushMode(boolean on, Color brushColor)
    {
        // Creation is lazy. For example, setBrushMode(false, c) before any brushing returns
        // without making a manager. A later setBrushMode(true, c) creates one for the model's
        // variable name and the table, then applies c.
        if (fBrushManager==null)
        {
            if (!on) return;
            fBrushManager = new SpreadsheetTableBrushManager(fModel.getVariableName(),fTable);
        }

        if (on)
        {
            fBrushManager.setBrushMode(brushColor);
        }
        else
        {
            fBrushManager.clearBrushMode();
        }
    }

    // Methods for IGraphableInfoProvider
    public String[] getGraphableNames() { return fTable.getGraphableNames(); }
    /**
     * Each graphable query is answered by the table, so it reflects the table's current state at
     * the time of the call.
     */
    public String[] getGraphableSizes() { return fTable.getGraphableSizes(); }
    public String[] getGraphableClasses() { return fTable.getGraphableClasses(); }
    public Action getMorePlotsAction() { return fTable.getMorePlotsAction(); }
    public void addGraphableSelectionListener(ListSelectionListener l)
    {
        fTable.addGraphableSelectionListener(l);
    }
    public void removeGraphableSelectionListener(ListSelectionListener l)
    {
        fTable.removeGraphableSelectionListener(l);
    }

    // Methods dealing with VariableIdentifier
    public VariableIdentifier getVariableIdentifier()
    {
        return fTable.getVariableIdentifier();
    }

    public void addVariableIdentifierListener(ListSelectionListener l)
    {
        fTable.addVariableIdentifierListener(l);
    }

    public void removeVariableIdentifierListener(ListSelectionListener l)
    {
        fTable.removeVariableIdentifierListener(l);
    }

    // Methods for IRegionOpProvider
    public Action getInsertAction()
    {
        return fTable.getInsertAction();
    }

    public Action getDeleteAction()
    {
        return fTable.getDeleteAction();
    }
    
    public Action getClearContentsAction()
    {
        return fTable.getClearContentsAction();
    }

    // Methods for ISelectionOpProvider
    public Action getSelectAllAction()
    {
        return fTable.getSelectAllAction();
    }

    private ArrayPanel fPanel = null;
    private ArrayTable fTable = null;
    private MatlabArrayTableModel fModel = null;

    /**
     * Stays null until the first setBrushMode(true, ...) and is reset to null by cleanup().
     */
    private SpreadsheetTableBrushManager fBrushManager = null;
}
