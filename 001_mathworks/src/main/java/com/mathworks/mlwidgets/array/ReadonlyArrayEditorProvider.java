/*
 * Builds an array editor over a workspace variable that can be viewed but not edited. A
 * MatlabArrayTableModel feeds a ReadonlyArrayTable shown inside an ArrayPanel, and the provider
 * ties the three together.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;

public class ReadonlyArrayEditorProvider extends ArrayEditorProvider
{
    public ReadonlyArrayEditorProvider(final MatlabArrayTableModel tableModel,
                                       final ArrayTable arrayTable,
                                       final ArrayPanel arrayEditor)
    {
        super(tableModel, arrayTable, arrayEditor);
    }

    public static ReadonlyArrayEditorProvider createProvider(final WorkspaceVariable variable)
    {
        final MatlabArrayTableModel tableModel = new MatlabArrayTableModel(variable);
        final ReadonlyArrayTable arrayTable = new ReadonlyArrayTable(tableModel);
        arrayTable.setName ( "ReadOnlyVariableTable" ); // NOI18N
        final ArrayPanel arrayEditor = new ArrayPanel(arrayTable);
        arrayEditor.setName ( "ReadOnlyArrayPanel" ); // NOI18N

        final ReadonlyArrayEditorProvider provider =  new ReadonlyArrayEditorProvider(tableModel, arrayTable, arrayEditor);
        // The table holds a reference back to its provider, so it can only be set once the
        // provider exists.
        arrayTable.setProvider(provider);
        return provider;
    }

    private static ReadonlyArrayEditorProvider createProvider(final MatlabArrayTableModel tableModel,
                                                              final ArrayTable arrayTable,
                                                              final ArrayPanel arrayEditor)
    {
        // Names only the panel; the table's name and provider stay as the caller set them.
        arrayEditor.setName ( "ReadOnlyArrayPanel" ); // NOI18N
        return new ReadonlyArrayEditorProvider(tableModel, arrayTable, arrayEditor);
    }
}
