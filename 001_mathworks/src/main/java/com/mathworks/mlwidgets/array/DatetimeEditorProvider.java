/*
 * Builds and serves a spreadsheet editor for datetime workspace variables. The public
 * createProvider wires a datetime table model, a table and a named panel, and stores a static data
 * proxy that getFormat later queries. Selection models and the selection's creation options come
 * from the table, while transposing and format changes are sent to the model.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.data.DatetimeArray;
import com.mathworks.widgets.spreadsheet.ISpreadsheetSelectionController;
import com.mathworks.widgets.spreadsheet.RangeSelectionModel;
import com.mathworks.widgets.spreadsheet.format.FormattableDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * Provide content and functions to the SJV's adapter for MCOS Datetime
 */
public class DatetimeEditorProvider
    extends TabularObjectEditorProvider
    implements ISpreadsheetSelectionController, ITransposeProvider, VariableFormatSpecifier {

    /**
     * Set by each public createProvider call and read by getFormat; because it is static, every
     * provider queries the proxy made by the most recent call.
     */
    private static VarEditorDataProxy sDataProxy;
    
    public DatetimeEditorProvider(TabularObjectTableModel model, DatetimeTable table, AbstractTypedEditor editorPanel) {
        super(model, table, editorPanel);
    }

    public static DatetimeEditorProvider createProvider(WorkspaceVariable wsVar) {

        // Use Categorical's data proxy
        sDataProxy = new CategoricalVariableProxy(wsVar.getWorkspaceID());
        
        DatetimeDurationTableModel model = new DatetimeDurationTableModel(wsVar, sDataProxy, DatetimeArray.class, "datetime");

        DatetimeTable table = new DatetimeTable(model);
        AbstractTypedEditor editorPanel = new CommonVariablePanel(table);
        editorPanel.setName("DatetimePanel");
        return new DatetimeEditorProvider(model, table, editorPanel);
    }

    /**
     * Reuses parts that are already built and leaves the shared proxy unchanged.
     */
    private static DatetimeEditorProvider createProvider(DatetimeDurationTableModel model, DatetimeTable table, AbstractTypedEditor editorPanel) {
        editorPanel.setName("DatetimePanel");
        return new DatetimeEditorProvider(model, table, editorPanel);
    }
    
    @Override
    public RangeSelectionModel getSpreadsheetRowSelectionModel() {
        return getTable().getSpreadsheetRowSelectionModel();
    }

    @Override
    public RangeSelectionModel getSpreadsheetColumnSelectionModel() {
        return getTable().getSpreadsheetColumnSelectionModel();
    }
    
    @Override
    public List<INewVariableProvider.CreationParams> getCreationParamsForSelection() {
        List<INewVariableProvider.CreationParams> creationParams = new ArrayList<INewVariableProvider.CreationParams>();
        creationParams.add(INewVariableProvider.CreationParams.DATETIME);
        // Separate variables are offered only for a multi-column selection; for example, three
        // selected columns yield DATETIME, SEPARATE_VARS and CELL_ARRAY, while one column yields
        // DATETIME and CELL_ARRAY.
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

    @Override
    public FormattableDisplay getFormattableDisplay() {
        return null;
    }
    
    @Override
    public List<FormatToolsetSupplierFactory.FormatSupported> getSupportedFormats() {
        List<FormatToolsetSupplierFactory.FormatSupported> formats = new ArrayList<FormatToolsetSupplierFactory.FormatSupported>();
        formats.add(FormatToolsetSupplierFactory.FormatSupported.DATETIME);
        return formats;
    }

    @Override
    public void setFormat(FormatToolsetSupplierFactory.FormatSupported format, String formatSpec) {
        // The format kind is ignored, and the spec string goes straight to the model.
        fModel.setVariableFormat(formatSpec);
    }

    @Override
    public String getFormat(String variableName) {
        try {
            String variable = getVariableIdentifier().getVariable();
            // Strips any index suffix so the proxy gets the bare name; for example, "t(1:3,:)"
            // becomes "t". A '(' at position 0 is kept because i must be above zero.
            int i = variable.indexOf('(');
            if (i > 0) {
                variable = variable.substring(0, i);
            }
            // Any failure, including a result that is not a String, returns null, which the format
            // toolset treats as no format and uses to disable its button.
            return (String) sDataProxy.getColumnNamesAndMetaData(variable);    
        } catch (Exception x) {
            return null;
        }
        
    }
}
