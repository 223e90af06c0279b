package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.widgets.spreadsheet.IRegionOpProvider;

import java.awt.Point;
import java.util.Map;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

/**
 * Base of the tables of one-variable arrays that are edited like a table's variables (string,
 * categorical, datetime and duration arrays): a selection popup menu with cut, copy, paste, the
 * row and column insert and delete items and an Extract submenu; the old cell-by-cell paste as
 * the fallback of the subclasses' paste.
 */
public abstract class AbstractVariableObjectTable extends TabularObjectTable
{
    /** The Extract submenu: new variables made from the selection. */
    protected MJMenu fExtractMenu;

    /**
     * Made the first time it is asked for, since it needs the table's name.
     */
    private MJAbstractAction fExtractCellArrayAction;

    protected AbstractVariableObjectTable(final TabularObjectTableModel model)
    {
        super(model);
        // The Extract submenu exists before the popup menu is set up, for the subclasses to fill.
        fExtractMenu = new MJMenu(ArrayUtils.getResource("dataset.createfromselect"));
        fExtractMenu.setName("ExtractParent");
        // This runs inside the constructor. An override of setupInsertDeleteItems therefore runs
        // before the subclass's own fields are set.
        setupContextMenu();
    }

    private void setupContextMenu()
    {
        // Cut, copy and paste are the fixed first items. The selection-dependent items always go
        // after them, because they are removed from the end.
        fSelectionPopupMenu = new MJPopupMenu();
        fSelectionPopupMenu.setFocusable(false);
        fSelectionPopupMenu.add(getCutAction());
        fSelectionPopupMenu.add(getCopyAction());
        fSelectionPopupMenu.add(getPasteAction());
        // "categorical" is the resource prefix of the insert labels. A subclass can override
        // setupInsertDeleteItems to take its own.
        setupInsertDeleteItems("categorical");
        addContextMenuMouseListener();
    }

    /** Makes the insert actions of the rows and columns, labelled from the given resource prefix. */
    protected void setupInsertDeleteItems(final String insertName)
    {
        setupInsertActions(insertName);
    }

    /**
     * Takes the items that the last selection added out of the popup menu and adds the insert and
     * delete items that fit the new selection. True when the subclass should add nothing more
     * (nothing is selected, or the menu is not made yet).
     */
    protected boolean updateBaseMenuForSelectionChange(@Nullable final String[] variablesInSelection)
    {
        if (fSelectionPopupMenu == null) {
            return true;
        }
        // Removes from the end as many items as the last call added. Nothing else may be appended
        // after them, or the wrong items go.
        for (int i = 0; i < fSPItemsAddedCount; i++) {
            fSelectionPopupMenu.remove(fSelectionPopupMenu.getComponentCount() - 1);
        }
        fSPItemsAddedCount = 0;

        // With no cell selected, only the fixed items stay.
        if (getSelectedRowCount() == 0 || getSelectedColumnCount() == 0) {
            return true;
        }
        final boolean allColumns = isAllTabularObjectColumnsSelected();
        final boolean allRows = isAllTabularObjectRowsSelected();
        // Insert and delete items appear only when whole rows or whole columns are selected, but
        // not both. A null fInsertRowAction means the actions are not made yet.
        if (allRows != allColumns && fInsertRowAction != null) {
            fSelectionPopupMenu.addSeparator();
            if (allRows) {
                fSelectionPopupMenu.add(fInsertColumnAction);
                fSelectionPopupMenu.add(fInsertColumnRightAction);
                fSelectionPopupMenu.add(fDeleteColumnAction);
            } else {
                fSelectionPopupMenu.add(fInsertRowAction);
                fSelectionPopupMenu.add(fInsertRowBelowAction);
                fSelectionPopupMenu.add(fDeleteRowAction);
            }
            // Four: the separator and the three items.
            fSPItemsAddedCount += 4;
        }
        return false;
    }

    /** Makes a cell array variable of the selection. */
    protected MJAbstractAction getExtractCellArrayAction()
    {
        if (fExtractCellArrayAction == null) {
            fExtractCellArrayAction = new ExtractVariableAction(this, ArrayUtils.getResource("variable.cellArray.label"),
                    com.mathworks.mlwidgets.array.INewVariableProvider.CreationParams.CELL_ARRAY, this, new VarCreator());
            fExtractCellArrayAction.setComponentName(getName() + ":newCellArray");
        }
        return fExtractCellArrayAction;
    }

    /** The paste of a copied variable, by an engine expression; the subclasses say how. */
    abstract void doPaste(int location, TabularObjectTableModel.PasteType type);

    /**
     * The engine assignment that inserts the stored value (under key) as new rows or columns at
     * the selection, or after it for the "right" and "below" inserts; null for a plain paste.
     */
    String getEvalStringForPasteInsert(final TabularObjectTableModel.PasteType type, final String key,
                                       final int column, final int row, final int columns, final int rows)
    {
        final boolean intoColumns = type == TabularObjectTableModel.PasteType.INSERTCOLUMNS
                || type == TabularObjectTableModel.PasteType.INSERTCOLUMNS_RIGHT;
        final boolean intoRows = type == TabularObjectTableModel.PasteType.INSERTROWS
                || type == TabularObjectTableModel.PasteType.INSERTROWS_BELOW;
        if (!intoColumns && !intoRows) {
            return null;
        }
        // The result is one-based. Zero-based column 2 with 3 columns selected gives 3 for a plain
        // insert and 2 + 3 + 1 = 6 for the right insert, just past the selection.
        final int firstColumn = column + (type == TabularObjectTableModel.PasteType.INSERTCOLUMNS_RIGHT ? columns + 1 : 1);
        final int firstRow = row + (type == TabularObjectTableModel.PasteType.INSERTROWS_BELOW ? rows + 1 : 1);
        // With key k on s, row 0, column 2, INSERTCOLUMNS gives "s=
        // variableEditorInsert(s,'columns',1,3,arrayviewfunc('retrieveValue','k'));".
        return getVariableName() + "= variableEditorInsert(" + getVariableName() + ",'"
                + (intoColumns ? "columns" : "rows") + "'," + firstRow + "," + firstColumn
                + ",arrayviewfunc('retrieveValue','" + key + "'));";
    }

    /** The columns of these arrays are single columns: there are no group widths to share out. */
    void adjustVisibleColumnWidths()
    {
    }

    boolean isSortEnabled()
    {
        // Sorting needs at least one selected column.
        return getSelectedColumnCount() > 0;
    }

    void sortAscending()
    {
        ((TabularObjectTableModel) getModel()).sortAscending(getSelectedColumnKeys());
    }

    void sortDescending()
    {
        ((TabularObjectTableModel) getModel()).sortDescending(getSelectedColumnKeys());
    }

    /** The selected columns as the engine's column numbers, the keys that the sort takes. */
    private String[] getSelectedColumnKeys()
    {
        final int[] columns = restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1);
        final String[] keys = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            // View columns are zero-based and engine columns one-based, so column 0 becomes "1".
            keys[i] = Integer.toString(columns[i] + 1);
        }
        return keys;
    }

    void doColumnInsert(final TabularObjectTableModel.PasteType type)
    {
        // Inserts pass location 0. The paste type carries where the insert goes.
        doPaste(0, type);
    }

    void doRowInsert(final TabularObjectTableModel.PasteType type)
    {
        doPaste(0, type);
    }

    /** The selection as an indexing expression on the variable, e.g. "s(1:3,2)"; null with none. */
    String getSelectionNameString()
    {
        final int[] rows = restrictRowColumnSpecToValidRegion(getSelectedRows(), 0);
        final int[] columns = restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1);
        // Either list being empty means nothing can be indexed.
        if (rows.length == 0 || columns.length == 0) {
            return null;
        }
        return getVariableName() + "("
                + com.mathworks.widgets.spreadsheet.SpreadsheetUtils.getSelectionString(getSelectionIntervals(rows), getLastDataRow() + 1) + ","
                + com.mathworks.widgets.spreadsheet.SpreadsheetUtils.getSelectionString(getSelectionIntervals(columns), getLastDataColumn() + 1) + ")";
    }

    /** The selection, as the one expression that plots and extractions use; null with none. */
    protected String[] getSelectionVariableStrings()
    {
        final String selection = getSelectionNameString();
        // The whole selection is one expression, not one per column.
        return selection == null ? null : new String[] { selection };
    }

    /** These arrays have no per-variable metadata to show. */
    @Override
    protected com.mathworks.mwswing.MJPanel showMetadataPopup(final int column)
    {
        return null;
    }

    @Override
    protected void doPaste(final int flags)
    {
        // A plain paste goes to the subclass's engine paste, with type PASTE.
        doPaste(flags, TabularObjectTableModel.PasteType.PASTE);
    }

    /** The cell-by-cell paste of the clipboard's text at the selection. */
    protected void pasteContent(final int flags)
    {
        // The superclass's cell-by-cell paste, which bypasses this class's override of
        // doPaste(int).
        super.doPaste(flags);
    }

    /** Selects the pasted block once the paste has run. */
    Runnable getPostPasteSelectionRunnable(final String pastedExpression, final Point topLeft)
    {
        return new Runnable() {
            public void run() {
                // The selection change is deferred to the event thread. The bounds are checked
                // then, since the paste may have changed the row or column count.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // In topLeft, x is the row and y the column.
                        if (topLeft.x < getRowCount() && topLeft.y < getColumnCount()) {
                            changeSelection(topLeft.x, topLeft.y, false, false);
                        }
                    }
                });
            }
        };
    }

    /** Makes the extracted variables by running the command in the engine. */
    protected static class VarCreator implements ExtractVariableAction.VariableCreatorInterface
    {
        public void createVariable(final String command)
        {
            try {
                // A failing command is printed and not passed to the caller.
                MatlabMCR.mtEval(command);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
