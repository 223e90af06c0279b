/*
 * Editor provider for string arrays. createProvider builds a StringArrayDataProxy for the
 * variable's workspace, a StringTableModel on that proxy, a StringTable and a CommonVariablePanel,
 * and ties them together. The provider exposes the table's row and column selection models and
 * lists the new-variable kinds offered for a selection. It forwards transpose and format changes
 * to the model and asks the data proxy for column names in getFormat.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.widgets.spreadsheet.ISpreadsheetSelectionController;
import com.mathworks.widgets.spreadsheet.RangeSelectionModel;
import com.mathworks.widgets.spreadsheet.format.FormattableDisplay;

import java.util.ArrayList;
import java.util.List;

public class StringEditorProvider extends TabularObjectEditorProvider implements ISpreadsheetSelectionController, ITransposeProvider, VariableFormatSpecifier
{
    /**
     * Static, so every provider shares it; each createProvider call replaces it, and getFormat
     * uses whichever proxy was created last.
     */
    private static VarEditorDataProxy sDataProxy;

    public StringEditorProvider(TabularObjectTableModel model, StringTable table, AbstractTypedEditor panel)
    {
        super(model, table, panel);
    }

    public static StringEditorProvider createProvider(final WorkspaceVariable workspaceVariable)
    {
        sDataProxy = new StringArrayDataProxy(workspaceVariable.getWorkspaceID());
        StringTableModel tableModel = new StringTableModel(workspaceVariable, sDataProxy);
        final StringTable arrayTable = new StringTable(tableModel);
        AbstractTypedEditor arrayEditor = new CommonVariablePanel(arrayTable);
        arrayEditor.setName("StringPanel"); // NOI18N
        return new StringEditorProvider(tableModel, arrayTable, arrayEditor);
    }

    /**
     * Names the panel and wraps the given parts without touching sDataProxy.
     */
    private static StringEditorProvider createProvider(StringTableModel tableModel,
                                                              StringTable arrayTable,
                                                              AbstractTypedEditor arrayEditor)
    {
        arrayEditor.setName("StringPanel"); // NOI18N
        return new StringEditorProvider(tableModel, arrayTable, arrayEditor);
    }

    @Override
    public RangeSelectionModel getSpreadsheetRowSelectionModel()
    {
        return getTable().getSpreadsheetRowSelectionModel();
    }

    @Override
    public RangeSelectionModel getSpreadsheetColumnSelectionModel()
    {
        return getTable().getSpreadsheetColumnSelectionModel();
    }

    @Override
    public List<INewVariableProvider.CreationParams> getCreationParamsForSelection()
    {
        // The list holds string array, then categorical array, then separate variables only when
        // more than one column is selected, then cell array; three selected columns give four
        // entries, one column gives three.
        List<INewVariableProvider.CreationParams> creationParams = new ArrayList<INewVariableProvider.CreationParams>();

        creationParams.add(INewVariableProvider.CreationParams.STRING_ARRAY);
        creationParams.add(INewVariableProvider.CreationParams.CATEGORICAL_ARRAY);

        if (getTable().getSelectedColumnCount() > 1) //more than one column is selected
        {
            //shown as "New Separate variables" in the right-click context menu and "Separate Variables" on the
            //New Array dialog
            creationParams.add(INewVariableProvider.CreationParams.SEPARATE_VARS);
        }

        creationParams.add(INewVariableProvider.CreationParams.CELL_ARRAY);

        return creationParams;
    }

    @Override
    public void updateData()
    {
        // Triggers a refresh of the editor view.
        superUpdateData();
    }

    @Override
    public void transposeVariable()
    {
        fModel.transpose();
    }

    @Override
    public FormattableDisplay getFormattableDisplay()
    {
        // The string editor doesn't support formatting.
        return null;
    }

    @Override
    public List<FormatToolsetSupplierFactory.FormatSupported> getSupportedFormats()
    {
        // A new empty list, so no formats are offered.
        return new ArrayList<FormatToolsetSupplierFactory.FormatSupported>();
    }

    @Override
    public void setFormat(FormatToolsetSupplierFactory.FormatSupported formatSupported, String newFormat)
    {
        // The format kind is ignored; only the new format text reaches the model.
        fModel.setVariableFormat(newFormat);
    }

    @Override
    public String getFormat(final String displayType)
    {
        try
        {
            final String varName = getVariableIdentifier().getVariable();
            //Strip any indexing after the variable name to get the column titles
            final int openParan = varName.indexOf('(');
            // Only a parenthesis after the first character counts, so s(1:3) becomes s, while a
            // name with no parenthesis, or one at index 0, is used whole.
            final String unwrappedVarName = (openParan > 0) ? varName.substring(0, openParan) : varName;
            // displayType is not used; the result is whatever the proxy returns for the column
            // names, cast to String.
            Object result = sDataProxy.getColumnNamesAndMetaData(unwrappedVarName);
            return (String)result;
        }
         catch (Exception mtpExc)
        {
            // Any exception, including a failed cast to String, gives null.
            return null;
        }
    }
}
