/*
 * Supplies the duration editor by reusing the datetime provider with a DurationTable, and reports
 * no supported formats.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.data.DatetimeArray;

import java.util.List;

/**
 * DurationEditorProvider wraps up the interface to the DurationTable for the MVC infrastructure.
 */
public class DurationEditorProvider extends DatetimeEditorProvider
{
    public DurationEditorProvider(final TabularObjectTableModel pModel,
                                  final DurationTable pTable,
                                  final AbstractTypedEditor pPanel)
    {
        super(pModel, pTable, pPanel);
    }

    /**
     * Builds the chain for one workspace variable: a CategoricalVariableProxy for its workspace
     * ID, and a DatetimeDurationTableModel over DatetimeArray tagged "duration". A DurationTable
     * sits on that model, and a CommonVariablePanel named DurationPanel wraps the table.
     */
    public static DurationEditorProvider createDurationProvider(WorkspaceVariable pWorkspaceVariable)
    {
        final CategoricalVariableProxy proxy = new CategoricalVariableProxy(pWorkspaceVariable.getWorkspaceID());
        final DatetimeDurationTableModel model = new DatetimeDurationTableModel(pWorkspaceVariable, proxy, DatetimeArray.class, "duration");
        final DurationTable table = new DurationTable(model);
        final AbstractTypedEditor editor = new CommonVariablePanel(table);
        editor.setName("DurationPanel");
        return new DurationEditorProvider(model, table, editor);
    }

    private static DurationEditorProvider createDurationProvider(final DatetimeDurationTableModel pModel,
                                                                 final DurationTable pTable,
                                                                 final AbstractTypedEditor pPanel)
    {
        pPanel.setName("DurationPanel");
        return new DurationEditorProvider(pModel, pTable, pPanel);
    }

    // We need to say that Duration is not supported by formatting
    public List<FormatToolsetSupplierFactory.FormatSupported> getSupportedFormats()
    {
        return null;
    }
}
