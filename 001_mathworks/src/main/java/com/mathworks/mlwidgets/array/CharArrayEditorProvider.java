/*
 * Builds the Variable Editor provider for character arrays by wiring a table model, a
 * CharArrayTable and an ArrayPanel to the shared ArrayEditorProvider base. It reports no scopes
 * for any selection, so scope-driven insert and delete controls stay disabled. It also swaps the
 * ALL creation action for one that copies the whole variable into a new workspace variable and
 * opens it.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.widgets.datatransfer.VariableIdentifierProvider;
import com.mathworks.widgets.spreadsheet.AbstractSpreadsheetTable;
import com.mathworks.widgets.spreadsheet.IRegionOpProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Editor provider for character arrays
 */
public class CharArrayEditorProvider extends ArrayEditorProvider {
    private CharArrayEditorProvider(final MatlabArrayTableModel mdl, final ArrayTable tbl, final ArrayPanel pnl) {
        super(mdl, tbl, pnl);
    }

    /**
     * Creates a provider to enable char array editing in new Variable Editor
     * @param var the variable
     * @return the provider
     */
    public static CharArrayEditorProvider createProvider(final WorkspaceVariable var) {
        MatlabArrayTableModel mdl = new MatlabArrayTableModel(var);
        ArrayTable tbl = new CharArrayTable(mdl);
        tbl.setName("VariableTable");
        ArrayPanel pnl = new ArrayPanel(tbl);
        pnl.setName("ArrayPanel");

        CharArrayEditorProvider provider = new CharArrayEditorProvider(mdl, tbl, pnl);
        // The table keeps a back reference to its provider; this is set only after the provider
        // exists, because the provider constructor needs the table.
        tbl.setProvider(provider);

        return provider;
    }

    @Override
    public List<IRegionOpProvider.Scope> getScopeSupportedForSelection() {
        // Returns a new empty list on each call, because no region of a char array offers insert
        // or delete operations.
        return new ArrayList<IRegionOpProvider.Scope>();
    }

    @Override
    public Map<INewVariableProvider.CreationParams, MJAbstractAction> getCreationActions() {
        // Starts from the base map and overwrites only the ALL entry; every other entry stays as
        // the base class built it.
        Map<INewVariableProvider.CreationParams, MJAbstractAction> creationActions = super.getCreationActions();

        //Replacing CopyAsVariableAll with "to workspace" extraction
        ExtractVariableAction.VariableCreatorInterface varCreator = new ArrayEditorProvider.WorkspaceCommandsVarCreator();
        creationActions.put(INewVariableProvider.CreationParams.ALL, new CharArrayExtractAction(this, getTable(), varCreator));

        return creationActions;
    }

    /**
     * Extraction action labelled from the variable.charArray.label resource, always created with
     * scope ALL.
     */
    private static class CharArrayExtractAction extends ExtractVariableAction {
        CharArrayExtractAction(final VariableIdentifierProvider provider, final AbstractSpreadsheetTable tbl, final VariableCreatorInterface varCreator) {
            super(provider, ArrayUtils.getResource("variable.charArray.label"), INewVariableProvider.CreationParams.ALL, tbl, varCreator);
        }

        @Override
        protected void createVariablesOnMatlabThread(final String variableName, final String action, final List<int[]> rowIndices, final List<int[]> colIndices) {
            //ignore row/col indices passed in, acquire all

            Vector<String> existingVarNames = new Vector<String>();

            final String origVariableName = getFieldName(variableName);
            // The suffix is computed against an empty list of existing names, so only the base
            // name and getUniqueVarNameSuffix itself decide it.
            String varName = origVariableName + getUniqueVarNameSuffix(origVariableName, existingVarNames);

            // For a base name n and suffix k this issues nk = <variableName>;openvar nk, which
            // copies the whole array no matter which rows or columns were selected.
            fVarCreator.createVariable(varName + " = " + variableName + ";openvar " + varName);
        }
    }
}
