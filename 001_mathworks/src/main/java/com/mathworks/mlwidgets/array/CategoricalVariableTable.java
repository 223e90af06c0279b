/*
 * Adapts the shared object-variable table to categorical arrays. Cells hold CategoricalScalar
 * values edited by a categorical editor, and each value written back first receives its column's
 * category labels. When the clipboard carries an object variable, pasting builds a MATLAB insert
 * or variableEditorPaste expression for the model to evaluate; other clipboard data goes to the
 * ordinary content paste. Selection changes rebuild an extract submenu from newly created creation
 * actions keyed by CreationParams.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlwidgets.array.data.CategoricalScalar;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;
import com.mathworks.widgets.spreadsheet.SpreadsheetUtils;

import java.awt.Point;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.jetbrains.annotations.Nullable;

/**
 * A variable editor table for categoricals.
 */
public class CategoricalVariableTable extends AbstractVariableObjectTable {
    
    public CategoricalVariableTable(TabularObjectTableModel model) {
        super(model);
        // Checked only when assertions are enabled; the table expects its variable to belong to
        // workspace ID 0.
        assert getVariable().getWorkspaceID() == 0;
        setName("CategoricalVariableTable");
        setupDeleteActions("categorical");
        // Passing null means no variables are being dragged, so the popup menu is set up for the
        // initial selection.
        updateForSelectionChange(null);
        fCatalogAction = new MorePlotsAction();
        // Insertion is disabled from the start for categorical tables.
        getInsertAction().setEnabled(false);
        
    }
    
    @Override
    public void setTableHeader(JTableHeader header) {
        assert header instanceof ArrayTable.ArrayTableHeader;
        super.setTableHeader(header);
    }

    @Override
    protected TableColumnModel createDefaultColumnModel() {
        return new ArrayColumnModel(0);
    }
    
    protected void reexamineEditingActions() {
        super.reexamineEditingActions();
        // Clear Contents stays enabled whatever the superclass decided for the current selection.
        getClearContentsAction().setEnabled(true);
    }
    
    @Override
    void doPaste(final int firstRow, final TabularObjectTableModel.PasteType type) {
        MJClipboard mjClip = MJClipboard.getMJClipboard();
        try {
            // The loop body runs at most once, because every path returns or breaks. It works as a
            // guarded if that lets the non-object case break out to the plain paste below.
            for (; mjClip != null && mjClip.isDataFlavorAvailable(MLDataFlavor.simpleVariableListFlavor);) {
                List<SimpleVariableDefinition> list = (List<SimpleVariableDefinition>) mjClip.getData(MLDataFlavor.simpleVariableListFlavor);
                // Only the first clipboard definition is used. An empty list throws here, the
                // exception is caught, and control falls through to the ordinary paste.
                SimpleVariableDefinition def = list.get(0);
                if (def instanceof RefreshableObjectVariableLiteral.ObjectVariableDefinition) {
                    ObjectIdentifier id = ((RefreshableObjectVariableLiteral.ObjectVariableDefinition) def).getObjectIdentifier();
                    int cmWidth, cmHeight;
                    TableColumnModel cm = getColumnModel();
                    int cSvCol = cm.getSelectionModel().getMinSelectionIndex();
                    int sSvRow = getSelectionModel().getMinSelectionIndex();
                    // Width and height of the selected block count both ends: selecting columns 2
                    // to 4 gives cSvCol 2 and cmWidth 3.
                    cmWidth = cm.getSelectionModel().getMaxSelectionIndex() - cSvCol + 1;
                    cmHeight = getSelectionModel().getMaxSelectionIndex() - sSvRow + 1;
                    // Column indices are 0-based, while the grid size gives the column count. A
                    // start column equal to the count, just past the last column, is therefore
                    // allowed and anything further right is rejected; with 3 columns, index 3
                    // passes and index 4 shows the error.
                    if (cSvCol > ((TabularObjectTableModel) getModel()).getVariableGridSize()[1]) { 
                        ArrayDialog.showErrorDialog(ArrayUtils.getResource("categorical.PasteOutside"));
                        return;
                    }
                    String expr = null;
                    if (type.isInsert()) {
                        expr = this.getEvalStringForPasteInsert(type, id.getKey(), cSvCol, sSvRow, cmWidth, cmHeight);
                    } else {
                        List<int[]> rowRanges = getSelectionIntervals(getSelectedRows());
                        List<int[]> colRanges = getSelectionIntervals(getSelectedColumns());
                        // MATLAB expression that fetches the clipboard object by its key. It is
                        // the source argument of variableEditorPaste and is reused by the
                        // post-paste runnable.
                        String cats = "arrayviewfunc('retrieveValue','" + id.getKey() + "')";
                        expr = this.getVariableName() + "= variableEditorPaste(" + this.getVariableName() + "," + SpreadsheetUtils.getSelectionString(rowRanges, -1) + "," + SpreadsheetUtils.getSelectionString(colRanges, -1) + "," + cats + ");";
                        // A post-paste selection step is attached only for one contiguous row
                        // block and one contiguous column block, anchored at their top-left cell.
                        // Selections with several ranges are evaluated without it.
                        if (rowRanges.size() == 1 && colRanges.size() == 1) {
                            Runnable afterPasteAction = getPostPasteSelectionRunnable(cats, new Point(rowRanges.get(0)[0], colRanges.get(0)[0]));
                            ((TabularObjectTableModel) getModel()).evalMatlabPasteExpression(expr, afterPasteAction);
                            return;
                        }
                    }
                    ((TabularObjectTableModel) getModel()).evalMatlabPasteExpression(expr);
                    return;
                }
                // Clipboard data that is not an object variable definition goes to the regular
                // paste path.
                break;
            }
        } catch (Exception sx) {
        }
        ((TabularObjectTableModel) getModel()).setInsertState(type);
        // The paste type is set on the model only around pasteContent and is then reset to PASTE,
        // so later pastes are not treated as inserts.
        pasteContent(firstRow);
        ((TabularObjectTableModel) getModel()).setInsertState(TabularObjectTableModel.PasteType.PASTE);
    }
    
    protected void installEditorsAndRenderersForFormat() {
        super.installEditorsAndRenderersForFormat();
        // Matches the model reporting CategoricalScalar as every column's class, so every cell
        // uses this editor.
        setDefaultEditor(CategoricalScalar.class, new CategoricalVariableEditor());
    }

    /**
     * Create the appropriate popup menu items for the current selection.
     */
    protected void updateForSelectionChange(@Nullable String[] namesOfVariablesBeingDragged) {
        if (updateBaseMenuForSelectionChange(namesOfVariablesBeingDragged)) {
            return;
        }
        
        // With a non-empty selection, two items are counted: the separator and the extract
        // submenu.
        if (getSelectedRowCount() > 0 && getSelectedColumnCount() > 0) {
            fSelectionPopupMenu.addSeparator();
            fSelectionPopupMenu.add(fExtractMenu);
            fSPItemsAddedCount++;
            fSPItemsAddedCount++;
            
            // The submenu is emptied and refilled on each selection change. The separate-variables
            // entry appears only when more than one column is selected.
            fExtractMenu.removeAll();
            fExtractMenu.add(getCreationActions().get(INewVariableProvider.CreationParams.CATEGORICAL_ARRAY));
            if (getSelectedColumnCount() > 1) {
                fExtractMenu.add(getCreationActions().get(INewVariableProvider.CreationParams.SEPARATE_VARS));
            }
            fExtractMenu.add(getCreationActions().get(INewVariableProvider.CreationParams.CELL_ARRAY));
        }
    }

    @Override
    public Map<INewVariableProvider.CreationParams, MJAbstractAction> getCreationActions() {
        // Each call builds new action objects, so every menu rebuild gets fresh actions.
        Map<INewVariableProvider.CreationParams, MJAbstractAction> result = new EnumMap<INewVariableProvider.CreationParams, MJAbstractAction>(INewVariableProvider.CreationParams.class);

        // Keyed as CATEGORICAL_ARRAY but constructed with the ALL parameter. The separate action
        // below is keyed SEPARATE_VARS but built with COLUMNS.
        ExtractVariableAction categoricalAction = new ExtractVariableAction(this,
                ArrayUtils.getResource("categorical.newcat"),
                INewVariableProvider.CreationParams.ALL,
                this,
                new VarCreator());
        categoricalAction.setComponentName("CategoricalVariableTable:newCategoricalArray");
        result.put(INewVariableProvider.CreationParams.CATEGORICAL_ARRAY, categoricalAction);

        ExtractVariableAction separateAction = new ExtractVariableAction(this,
                ArrayUtils.getResource("variable.separateColumn.label"),
                INewVariableProvider.CreationParams.COLUMNS, this,
                new VarCreator());
        separateAction.setComponentName("CategoricalVariableTable:separateVariables");
        result.put(INewVariableProvider.CreationParams.SEPARATE_VARS, separateAction);

        result.put(INewVariableProvider.CreationParams.CELL_ARRAY, getExtractCellArrayAction());

        return result;
    }
    
    /**
     * Set the value at a cell of the model, first giving the categorical scalar
     * the category labels of its column.
     */
    public void setValueAt(Object component, int row, int col) {
        // A component that is not a CategoricalScalar fails this cast with a ClassCastException
        // before the model is touched.
        CategoricalScalar scalar = (CategoricalScalar)(component);
        // Labels are looked up for the target column before the write, so the stored scalar
        // carries that column's categories.
        scalar.setLabels(CategoricalVariableEditor.getCategoricalItems(this, null, col));
        super.setValueAt(scalar, row, col);
    }
    
}
