package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;
import com.mathworks.widgets.spreadsheet.SpreadsheetUtils;

import java.awt.Point;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jetbrains.annotations.Nullable;

/**
 * Specializes AbstractVariableObjectTable for String array (single descriptive piece of text) behavior and content.
 * Also provides string-specific behavior and default renderer/editor.
 */
public class StringTable extends AbstractVariableObjectTable
{
    // Specialized string cell renderer.
    private TableCellRenderer fStringCellRenderer;
    // Specialized string cell editor.
    private StringCellEditor fStringCellEditor;

    public StringTable(TabularObjectTableModel tableModel)
    {
        super(tableModel);
        // Assumes the variable lives in workspace 0; paste and extract build MATLAB code that
        // names the variable directly, which only resolves in the local workspace.
        assert (getVariable().getWorkspaceID() == 0); // This code only works with local workspace.
        setName("StringVariableTable");

        // Default remove/insert/append items.
        setupDeleteActions("categorical");
        // Builds the initial popup menu before anything is selected; null means no plottable
        // variables are known yet.
        updateForSelectionChange(null);

        // Support plot catalog.
        fCatalogAction = new MorePlotsAction();

        // Insert not applicable for string.
        getInsertAction().setEnabled(false);

        // One renderer and one editor are shared by every cell, so neither may hold per-cell state
        // between uses.
        fStringCellRenderer = new StringCellRenderer();
        fStringCellEditor = new StringCellEditor(getFormat());
    }

    /**
     * Handle paste as a special case for insert since the MATLAB function arguments are different
     *
     * @param rows
     * @param type the type of paste action
     **/
    @Override
    void doPaste(int rows, TabularObjectTableModel.PasteType type)
    {
        // Stays true unless an object-variable paste has been evaluated, so any exception or other
        // clipboard flavor falls through to the plain-text paste below.
        boolean runDefaultHandler = true;
        // Check if we are pasting non-numeric object data (e.g. java object references)
        MJClipboard clipboard = MJClipboard.getMJClipboard();
        try {
            if ( clipboard != null && clipboard.isDataFlavorAvailable(MLDataFlavor.simpleVariableListFlavor)) {
                List<SimpleVariableDefinition> data = (List<SimpleVariableDefinition>) clipboard.getData(MLDataFlavor.simpleVariableListFlavor);
                // Only the first definition on the clipboard is used; an empty list throws here
                // and ends in the plain-text fallback.
                SimpleVariableDefinition sv = data.get(0);
                if ( sv instanceof RefreshableObjectVariableLiteral.ObjectVariableDefinition) {
                    RefreshableObjectVariableLiteral.ObjectVariableDefinition ov =
                            (RefreshableObjectVariableLiteral.ObjectVariableDefinition)sv;
                    ObjectIdentifier ovid = ov.getObjectIdentifier();
                    // The span runs from the minimum to the maximum selected index, so a
                    // non-contiguous selection counts as its bounding box. Example: rows 2 and 5
                    // selected gives rowid 2, nrows 4.
                    int colid = getColumnModel().getSelectionModel().getMinSelectionIndex();
                    int rowid = getSelectionModel().getMinSelectionIndex();
                    int ncols = getColumnModel().getSelectionModel().getMaxSelectionIndex() - colid + 1;
                    int nrows = getSelectionModel().getMaxSelectionIndex() - rowid + 1;
                    String pasteStr;
                    if (type.isInsert()) {
                        pasteStr = getEvalStringForPasteInsert(type, ovid.getKey(), colid, rowid, ncols, nrows);
                    } else {
                        List<int[]> rows_list;
                        List<int[]> cols_list;

                        rows_list = getSelectionIntervals(getSelectedRows());
                        cols_list = getSelectionIntervals(getSelectedColumns());
                        // The pasted value is looked up in MATLAB by the object key at eval time,
                        // so no data is copied into the generated string.
                        String callback = "arrayviewfunc('retrieveValue','" + ovid.getKey() + "')";
                        // Passing -1 to getSelectionString is assumed to give the index offset
                        // that turns 0-based Swing indices into MATLAB's 1-based ones.
                        String rows_str = SpreadsheetUtils.getSelectionString(rows_list, -1);
                        String cols_str = SpreadsheetUtils.getSelectionString(cols_list, -1);
                        pasteStr = getVariableName() + "= " +
                                "internal.matlab.array.StringArrayVariableEditorAdapter.variableEditorPaste(" +
                                getVariableName() + "," + rows_str + "," + cols_str +
                                "," + callback + ");";

                        //Handling Paste Case only for simple selection so that a selection can be set after the paste.
                        if (rows_list.size() == 1 && cols_list.size() == 1) {
                            ((TabularObjectTableModel) getModel()).evalMatlabPasteExpression(pasteStr, getPostPasteSelectionRunnable(callback,
                                    new Point(rows_list.get(0)[0], cols_list.get(0)[0])));
                            // Stops the block below from evaluating the same expression a second
                            // time.
                            runDefaultHandler = false;
                        }
                    }
                    // Directly eval the paste code bypassing custom editor.
                    if (runDefaultHandler) {
                        ((TabularObjectTableModel) getModel()).evalMatlabPasteExpression(pasteStr);
                        // Marks the paste as handled so the plain-text path is skipped.
                        runDefaultHandler = false;
                    }
                }
            }
        } catch (Exception e) {
            // Fall back to default handling.
        }

        // The insert state must be set before pasteContent and reset to PASTE afterwards, or later
        // ordinary pastes would still insert.
        if (runDefaultHandler) {
            // Exception or no Variable in flavor:
            // Perform default paste behavior as if ordinary text.
            ((TabularObjectTableModel) getModel()).setInsertState(type);
            pasteContent(rows);
            // Restore the normal paste state.
            ((TabularObjectTableModel) getModel()).setInsertState(TabularObjectTableModel.PasteType.PASTE);
        }
    }
    /**
     * Return paste operation string (insert columns or rows) in new Matlab client-side adapter class.
     *
     * @param type
     * @param str
     * @param upper_left_column
     * @param upper_left_row
     * @param ncols
     * @param nrows
     * @return
     **/
    @Override
    String getEvalStringForPasteInsert(TabularObjectTableModel.PasteType type, String str,
            int upper_left_column, int upper_left_row,
            int ncols, int nrows)
    {
        // Returns null for any paste type that is not a row or column insert.
        String pasteStr = null;
        // count and count2 are offsets added to 0-based indices. With 1 the index becomes MATLAB's
        // 1-based position at the selection; the _RIGHT and _BELOW types move past the selection.
        // Example: column 2 with 3 columns selected and INSERTCOLUMNS_RIGHT gives 2 + 4 = 6.
        int count = 1;
        int count2 = 1;
        if (type == TabularObjectTableModel.PasteType.INSERTCOLUMNS_RIGHT) {
            count = ncols + 1;
        }
        if (type == TabularObjectTableModel.PasteType.INSERTROWS_BELOW) {
            count2 = nrows + 1;
        }
        if (type == TabularObjectTableModel.PasteType.INSERTCOLUMNS ||
                type == TabularObjectTableModel.PasteType.INSERTCOLUMNS_RIGHT) {
            pasteStr = getVariableName() + "= " +
                    "internal.matlab.array.StringArrayVariableEditorAdapter.variableEditorInsert(" +
                    getVariableName() + ",'columns'," +
                    Integer.toString(upper_left_row + count2) +
                    "," + Integer.toString(upper_left_column + count) +
                    ",arrayviewfunc('retrieveValue','" + str + "'));";
        }

        else if (type == TabularObjectTableModel.PasteType.INSERTROWS ||
                type == TabularObjectTableModel.PasteType.INSERTROWS_BELOW) {
            pasteStr = getVariableName() + "= " +
                    "internal.matlab.array.StringArrayVariableEditorAdapter.variableEditorInsert(" +
                    getVariableName() + ",'rows'," +
                    Integer.toString(upper_left_row + count2) +
                    "," + Integer.toString(upper_left_column + count) +
                    ",arrayviewfunc('retrieveValue','" + str + "'));";
        }
        // May be null, see above.
        return pasteStr;
    }


    /**
     * Creates a mapping of actions that is used by createExtractMenu to add the necessary actions
     * to the Extract menu.
     */
    @Override
    Map<INewVariableProvider.CreationParams, MJAbstractAction> getCreationActions()
    {
        // A new map is built on every call, so each popup rebuild gets fresh action instances.
        Map<INewVariableProvider.CreationParams, MJAbstractAction> fCreationActions =
                new EnumMap<INewVariableProvider.CreationParams, MJAbstractAction>(INewVariableProvider.CreationParams.class);

        // The String Array entry is created with CreationParams.ALL, not STRING_ARRAY, while it is
        // stored under the STRING_ARRAY key.
        ExtractVariableAction actionStringArray = new ExtractVariableAction(this, ArrayUtils.getResource("string.newString"), INewVariableProvider.CreationParams.ALL, this, new VarCreator());
        actionStringArray.setComponentName("StringTable:newStringArray");
        fCreationActions.put(INewVariableProvider.CreationParams.STRING_ARRAY, actionStringArray);

        ExtractVariableAction actionCategoricalArray = new ExtractVariableAction(this, ArrayUtils.getResource("categorical.newcat"), INewVariableProvider.CreationParams.CATEGORICAL_ARRAY, this, new VarCreator());
        actionCategoricalArray.setComponentName("StringTable:newCategoricalArray");
        fCreationActions.put(INewVariableProvider.CreationParams.CATEGORICAL_ARRAY, actionCategoricalArray);
        // Separate Vars is created with CreationParams.COLUMNS but stored under SEPARATE_VARS,
        // which is the key the popup menu looks it up by.
        ExtractVariableAction actionSeparateVars = new ExtractVariableAction(this, ArrayUtils.getResource("variable.separateColumn.label"), INewVariableProvider.CreationParams.COLUMNS, this, new VarCreator());
        actionSeparateVars.setComponentName("StringTable:separateVariables");
        fCreationActions.put(INewVariableProvider.CreationParams.SEPARATE_VARS, actionSeparateVars);
        fCreationActions.put(INewVariableProvider.CreationParams.CELL_ARRAY, getExtractCellArrayAction());
        return fCreationActions;
    }

    /**
     * Re-evaluates the editing actions; Clear Contents is always enabled.
     */
    @Override
    protected void reexamineEditingActions()
    {
        super.reexamineEditingActions();
        // Forced on after the base class, overriding whatever the base class decided.
        getClearContentsAction().setEnabled(true);
    }

    /**
     * Update the popup menu based on the current selection.
     *
     * @param variablesInSelection
     *            List of plottable variable names in selection
     */
    @Override
    protected void updateForSelectionChange(@Nullable String[] variablesInSelection)
    {
        // A true result means the base class has fully handled this selection and no
        // string-specific items should be added.
        if (updateBaseMenuForSelectionChange(variablesInSelection)) {
            return;
        }

        // Size-dependent Clear Contents and Extract operations.
        if (getSelectedRowCount() > 0 && getSelectedColumnCount() > 0) {
            fSelectionPopupMenu.addSeparator();
            fSelectionPopupMenu.add(getClearContentsAction());
            // Each separator plus item adds 2 to the count the base class keeps of added popup
            // entries; the count must match what was really added.
            fSPItemsAddedCount += 2;
            fSelectionPopupMenu.addSeparator();
            fSelectionPopupMenu.add(fExtractMenu);
            fSPItemsAddedCount += 2;
            // The Extract submenu is rebuilt from scratch so items never pile up across
            // selections.
            fExtractMenu.removeAll();
            Map<INewVariableProvider.CreationParams, MJAbstractAction> fCreationActions = getCreationActions();
            fExtractMenu.add((Action) fCreationActions.get(INewVariableProvider.CreationParams.STRING_ARRAY));
            fExtractMenu.add((Action) fCreationActions.get(INewVariableProvider.CreationParams.CATEGORICAL_ARRAY));
            // Splitting into separate variables only makes sense with more than one column.
            if (getSelectedColumnCount() > 1) {
                fExtractMenu.add((Action) fCreationActions.get(INewVariableProvider.CreationParams.SEPARATE_VARS));
            }
            fExtractMenu.add((Action) fCreationActions.get(INewVariableProvider.CreationParams.CELL_ARRAY));
        }
    }


    @Override
    public TableCellRenderer getCellRenderer(int row, int column)
    {
        // Every cell uses the string renderer, whatever its row or column.
        return fStringCellRenderer;
    }

    @Override
    public TableCellEditor getDefaultEditor(Class<?> columnClass)
    {
        // The base-class editor is still looked up, though the string editor is always returned.
        super.getDefaultEditor(columnClass);
        return fStringCellEditor;
    }

    @Override
    protected void setupInsertDeleteItems(String insertName)
    {
        // The argument is ignored; this class always uses the "string" resource prefix.
        super.setupInsertDeleteItems("string");
    }

    /**
     * Subclass the TableColumnModel class to override getColumnPosition
     * to handle the case of columns which are shorter or longer than the
     * default column width
     */
    protected static class StringColumnModel extends ArrayColumnModel
    {
        StringColumnModel(int numColumns)
        {
            super(numColumns);
            // The default width of every column that has no explicit width.
            fTargetColumnWidth = ArrayUtils.getTableColumnWidthForFont(125);
        }

        /**
         * Get the start and end position of the input column, given
         * the default column width and any differently sized columns.
         */
        @Override
        public int[] getColumnPosition(int columnIndex)
        {
            int count = 0;
            int cumulativeOffset = 0;
            int targetWidth = fTargetColumnWidth;
            // The offsets add up correctly only if keys come back in ascending column order.
            for (Integer i : (Set<Integer>) fDefinedColumns.keySet()) {
                int col = i;
                int width = ((TableColumn) fDefinedColumns.get(col)).getWidth();
                if (col < columnIndex) {
                    count++;
                    cumulativeOffset += width;
                } else {
                    if (col == columnIndex) {
                        // A defined width that ends at this point gives the column's actual width;
                        // otherwise the default width is used.
                        targetWidth = width;
                    } else {
                        targetWidth = fTargetColumnWidth;
                    }
                    break;
                }
            }
            // Returns the inclusive start and end pixels. Example: default width 100, a defined
            // column 0 of width 150, columnIndex 2 gives start 150 + 1*100 = 250 and end 349.
            return new int[]{cumulativeOffset + (columnIndex - count) * fTargetColumnWidth,
                    cumulativeOffset + (columnIndex - count) * fTargetColumnWidth + targetWidth - 1};
        }


        /**
         * Returns the index of the column at the input X location,
         * starting from the left.
         */
        @Override
        public int getColumnIndexAtX(final int xCoord)
        {
            // Negative x lies left of every column.
            if (xCoord < 0) {
                return -1;
            }
            int count = 0;
            int cumulativeOffset = 0;
            for (int col : (Set<Integer>) fDefinedColumns.keySet()) {
                int startX = (col - count) * fTargetColumnWidth + cumulativeOffset;
                int cellWidth = ((TableColumn) fDefinedColumns.get(col)).getWidth();
                // x falls in a run of default-width columns before this defined column.
                if (startX > xCoord) {
                    return (xCoord - cumulativeOffset) / fTargetColumnWidth + count;
                }
                // Both bounds are inclusive, so a boundary pixel belongs to the defined column.
                if (startX <= xCoord && startX + cellWidth >= xCoord) {
                    return col;
                }
                cumulativeOffset += cellWidth;
                count++;
            }
            int col = (xCoord - cumulativeOffset) / fTargetColumnWidth + count;
            // Past the last column, -1 is returned, as JTable expects.
            if (col >= getColumnCount()) {
                col = -1;
            }
            return col;
        }

        /**
         * Compute the many values needed for getColumnPosition
         * and getColumnIndexAtX
         */
        protected void recalcWidthCache()
        {
            int numNewColumns = fDefinedColumns.size();
            totalColumnWidth = 0;
            for (TableColumn column : (Collection<TableColumn>) fDefinedColumns.values()) {
                totalColumnWidth += column.getWidth();
            }
            // Columns without a defined width each add the default width.
            totalColumnWidth += fTargetColumnWidth * (fColumnCount - numNewColumns);
        }
    }

    @Override
    protected TableColumnModel createDefaultColumnModel()
    {
        // Starts empty; columns are added as data arrives.
        return new StringColumnModel(0);
    }

}
