/*
 * Wires a categorical array into the Variables editor. createProvider builds three parts and
 * passes them to the base provider: the table model, working through a CategoricalVariableProxy
 * for the variable's workspace; the table on that model; and the panel around the table. The
 * spreadsheet selection models are the table's own, and transposing goes to the model. The
 * creation choices offered depend on how many columns are selected.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.widgets.spreadsheet.ISpreadsheetSelectionController;
import com.mathworks.widgets.spreadsheet.RangeSelectionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the table and panel that show a categorical array in the Variables editor.
 */
public class CategoricalVariableProvider
    extends TabularObjectEditorProvider
    implements ISpreadsheetSelectionController, ITransposeProvider {

    public CategoricalVariableProvider(TabularObjectTableModel model, CategoricalVariableTable table,
                                       AbstractTypedEditor editorPanel) {
        super(model, table, editorPanel);
    }

    public static CategoricalVariableProvider createProvider(WorkspaceVariable wsVar) {
        final CategoricalVariableTableModel model =
            new CategoricalVariableTableModel(wsVar, new CategoricalVariableProxy(wsVar.getWorkspaceID()));
        final CategoricalVariableTable table = new CategoricalVariableTable(model);
        final AbstractTypedEditor editorPanel = new CategoricalVariablePanel(table);
        editorPanel.setName("CategoricalPanel");
        return new CategoricalVariableProvider(model, table, editorPanel);
    }

    @Override
    public RangeSelectionModel getSpreadsheetRowSelectionModel() {
        return getTable().getSpreadsheetRowSelectionModel();
    }

    @Override
    public RangeSelectionModel getSpreadsheetColumnSelectionModel() {
        return getTable().getSpreadsheetColumnSelectionModel();
    }

    /**
     * The choices come in this order: a categorical array first, separate variables only when more
     * than one column is selected, and a cell array last. For example, two selected columns give
     * all three choices, and one column gives two.
     */
    @Override
    public List<INewVariableProvider.CreationParams> getCreationParamsForSelection() {
        List<INewVariableProvider.CreationParams> creationParams = new ArrayList<INewVariableProvider.CreationParams>();
        creationParams.add(INewVariableProvider.CreationParams.CATEGORICAL_ARRAY);
        if (getTable().getSelectedColumnCount() > 1) {
            creationParams.add(INewVariableProvider.CreationParams.SEPARATE_VARS);
        }
        creationParams.add(INewVariableProvider.CreationParams.CELL_ARRAY);
        return creationParams;
    }

    @Override
    public void updateData() {
        superUpdateData();
    }

    @Override
    public void transposeVariable() {
        fModel.transpose();
    }
}
