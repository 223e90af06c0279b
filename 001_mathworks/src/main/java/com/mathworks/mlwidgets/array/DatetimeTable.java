/*
 * Shows a datetime variable as a spreadsheet-style table. Every cell is right-aligned, and cells
 * are edited with one shared text-field editor. The nested column model finds pixel positions and
 * hit-tests by giving columns that have a TableColumn entry their own width and all other columns
 * one target width. Each selection change rebuilds the popup menu with clear-contents and extract
 * items, whose actions come from getCreationActions. Pasting first tries to evaluate a MATLAB
 * command built from an object variable on the clipboard, and uses the table's plain paste when
 * that path doesn't apply or throws.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.util.Log;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;
import com.mathworks.widgets.spreadsheet.SpreadsheetCellRenderer;
import com.mathworks.widgets.spreadsheet.SpreadsheetUtils;

import java.awt.Component;
import java.awt.Point;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jetbrains.annotations.Nullable;

public class DatetimeTable extends AbstractVariableObjectTable
{
    /**
     * getCellRenderer returns this one renderer instance for every cell.
     */
    private TableCellRenderer fDatetimeCellRenderer;
    /**
     * getDefaultEditor returns this editor for every column class; its format comes from
     * getFormat() once, in the constructor.
     */
    private DatetimeCellEditor fDatetimeCellEditor;
    /**
     * When true, updateForSelectionChange adds the clear-contents item and reexamineEditingActions
     * enables it; subclasses can set it to false.
     */
    protected boolean fSupportsClearContents = true;

    public DatetimeTable(TabularObjectTableModel pModel)
    {
        super(pModel);
        // The table expects workspace ID 0; this is checked only when assertions are enabled.
        assert getVariable().getWorkspaceID() == 0;
        setName("DatetimeVariableTable");
        setupDeleteActions("categorical");
        // Builds the first popup menu. The field initializer has already set
        // fSupportsClearContents, but the renderer and editor below are not yet assigned.
        updateForSelectionChange(null);
        fCatalogAction = new MorePlotsAction();
        getInsertAction().setEnabled(false);
        fDatetimeCellRenderer = new RightAlignedCellRenderer();
        fDatetimeCellEditor = new DatetimeCellEditor(new MJTextField(), getFormat());
    }

    /**
     * Column model where only columns in fDefinedColumns have their own width. Every other column
     * counts as fTargetColumnWidth wide, so positions are worked out with arithmetic instead of by
     * walking all columns.
     */
    private static class DatetimeColumnModel extends ArrayColumnModel
    {
        DatetimeColumnModel(int pColumnCount)
        {
            super(pColumnCount);
            fTargetColumnWidth = ArrayUtils.getTableColumnWidthForFont(125);
        }

        /**
         * Returns the first and last pixel x of a model column. It walks defined columns in key
         * order and stops at the first key not below pModelIndex, so it relies on ascending keys.
         * Example: target width 100 and only column 2 defined at 150. For index 4, pos becomes 150
         * and lastCenter becomes 1, and width stays 100, giving (4-1)*100+150 = 450 and 549.
         */
        public int[]getColumnPosition(int pModelIndex)
        {
            int pos = 0;
            int lastCenter = 0;
            int[] endpoints = new int[2];
            int width = fTargetColumnWidth;
            Iterator columnIterator = fDefinedColumns.keySet().iterator();
            while(true)
            {
                if (columnIterator.hasNext())
                {
                    int definedColumn = ((Integer)columnIterator.next()).intValue();
                    int columnWidth = ((TableColumn)fDefinedColumns.get(definedColumn)).getWidth();
                    if (definedColumn < pModelIndex)
                    {
                        pos += columnWidth;
                        lastCenter++;
                    }
                    else
                    {
                        if (definedColumn == pModelIndex)
                        {
                            width = columnWidth;
                        }
                        else
                        {
                            // A later defined column means pModelIndex itself has the target
                            // width.
                            width = fTargetColumnWidth;
                        }
                        break;
                    }
                }
                else
                {
                    break;
                }
            }
            int posx = (pModelIndex - lastCenter) * fTargetColumnWidth + pos;
            int posy = (pModelIndex - lastCenter) * fTargetColumnWidth + pos + width - 1;
            endpoints[0] = posx;
            endpoints[1] = posy;
            return endpoints;
        }

        /**
         * Reverse of getColumnPosition: returns the model index under pixel pX, or -1 for a
         * negative x or an x past the last column. With target 100 and column 2 defined at 150,
         * x=120 meets fitPos 200 > 120 and gives 1. For x=420, column 2 is passed, leaving pos 150
         * and lastCenter 1, so the result is (420-150)/100+1 = 3.
         */
        public int getColumnIndexAtX(int pX)
        {
            if (pX < 0)
            {
                return -1;
            }
            int lastCenter = 0;
            int pos = 0;
            Iterator iter = fDefinedColumns.keySet().iterator();
            while (iter.hasNext())
            {
                int definedColIndex = (Integer)iter.next();
                // fitPos is where this defined column starts: the undefined columns before it
                // times the target width, plus the widths of earlier defined columns.
                int fitPos = (definedColIndex - lastCenter) * fTargetColumnWidth + pos;
                int width = ((TableColumn)fDefinedColumns.get(definedColIndex)).getWidth();
                if (fitPos > pX)
                {
                    return (pX - pos) / fTargetColumnWidth + lastCenter;
                }
                else if (fitPos <= pX && (fitPos + width) >= pX)
                {
                    return definedColIndex;
                }
                pos += width;
                lastCenter++;
            }
            int column = (pX - pos) / fTargetColumnWidth + lastCenter;
            if (column >= getColumnCount())
            {
                column = -1;
            }
            return column;
        }

        /**
         * Total width is the sum of the defined widths plus the target width for each remaining
         * column. Example: 5 columns, one defined at 150, target 100, gives 150 + 4*100 = 550.
         */
        protected void recalcWidthCache()
        {
            int definedDefColCount = fDefinedColumns.size();
            totalColumnWidth = 0;
            Iterator iter = fDefinedColumns.values().iterator();
            while (iter.hasNext())
            {
                totalColumnWidth += ((TableColumn)iter.next()).getWidth();
            }
            totalColumnWidth += fTargetColumnWidth * (fColumnCount - definedDefColCount);
        }
    }

    /**
     * Supplies the custom column model, which starts with no columns.
     */
    protected TableColumnModel createDefaultColumnModel()
    {
        return new DatetimeColumnModel(0);
    }

    public void setTableHeader(JTableHeader pTableHeader)
    {
        // Only ArrayTable.ArrayTableHeader instances are expected; the check runs only with
        // assertions enabled.
        assert pTableHeader instanceof ArrayTable.ArrayTableHeader;
        super.setTableHeader(pTableHeader);
    }

    /**
     * Row and column are ignored; every cell uses the right-aligning renderer.
     */
    public TableCellRenderer getCellRenderer(int pRow, int pCol)
    {
        return fDatetimeCellRenderer;
    }

    /**
     * Tries a MATLAB-side paste first. When the first simple variable definition on the clipboard
     * is an object variable, its key goes into a command that the model evaluates, and the method
     * returns. Any other clipboard content, a null clipboard or an exception leads to pasteContent
     * instead.
     */
    void doPaste(int loc, TabularObjectTableModel.PasteType type)
    {
        MJClipboard clip = MJClipboard.getMJClipboard();
        try
        {
            if (clip != null)
            {
                if (clip.isDataFlavorAvailable(MLDataFlavor.simpleVariableListFlavor))
                {
                    List<SimpleVariableDefinition> def =
                        (List<SimpleVariableDefinition>)clip.getData(MLDataFlavor.simpleVariableListFlavor);
                    Iterator iter = def.iterator();
                    if (iter.hasNext())
                    {
                        SimpleVariableDefinition victim = (SimpleVariableDefinition)iter.next();
                        if (victim instanceof RefreshableObjectVariableLiteral.ObjectVariableDefinition)
                        {
                            RefreshableObjectVariableLiteral.ObjectVariableDefinition t =
                                (RefreshableObjectVariableLiteral.ObjectVariableDefinition)victim;
                            ObjectIdentifier ident = t.getObjectIdentifier();
                            int minColumn = getColumnModel().getSelectionModel().getMinSelectionIndex();
                            int minRow = getSelectionModel().getMinSelectionIndex();
                            // Span of the selection, counting both ends: columns 2 to 4 selected
                            // gives colDiff 3.
                            int colDiff = getColumnModel().getSelectionModel().getMaxSelectionIndex() - minColumn + 1;
                            int rowDiff = getSelectionModel().getMaxSelectionIndex() - minRow + 1;
                            String pasteString;
                            if (type.isInsert())
                            {
                                pasteString = getEvalStringForPasteInsert(type, ident.getKey(), minColumn, minRow, colDiff, rowDiff);
                            }
                            else
                            {
                                List rowList = getSelectionIntervals(getSelectedRows());
                                List columnList = getSelectionIntervals(getSelectedColumns());
                                String selectionString;
                                String rightPart;
                                String var;
                                // Expression that fetches the clipboard object by its key K:
                                // arrayviewfunc('retrieveValue','K').
                                rightPart = "arrayviewfunc(" + "'" + "retrieveValue" + "'," + "'" + ident.getKey() + "'" + ")";
                                var = getVariableName();
                                // Builds var= variableEditorPaste(var,rows,cols,value); from the
                                // selected row and column intervals.
                                selectionString = "variableEditorPaste(" + getVariableName() + "," + SpreadsheetUtils.getSelectionString(rowList, -1) + "," + SpreadsheetUtils.getSelectionString(columnList, -1) + "," + rightPart + ")";
                                selectionString += ";";
                                pasteString = var + "= " + selectionString;
                                // Only a selection that is one contiguous interval on both axes
                                // gets a post-paste selection runnable, anchored at the first row
                                // and column of that interval.
                                if (rowList.size() != 1 || columnList.size() != 1)
                                {
                                    ((TabularObjectTableModel) getModel()).evalMatlabPasteExpression(pasteString);
                                    return;
                                }
                                ((TabularObjectTableModel) getModel()).evalMatlabPasteExpression(pasteString, getPostPasteSelectionRunnable(rightPart, new Point(((int[]) rowList.get(0))[0], ((int[]) columnList.get(0))[0])));
                                return;
                            }
                            ((TabularObjectTableModel) getModel()).evalMatlabPasteExpression(pasteString);
                            return;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Suppress exception, we are going to fall through.
        }
        // Fall through or exception leads to the old paste mechanism
        ((TabularObjectTableModel)getModel()).setInsertState(type);
        // The insert state is set to the requested type only around pasteContent and then reset to
        // PASTE, so later pastes start from plain paste.
        pasteContent(loc);
        ((TabularObjectTableModel)getModel()).setInsertState(TabularObjectTableModel.PasteType.PASTE);
    }

    protected ExtractVariableAction createExtractionItemSpecificToTable(String resourceKey, String componentName)
    {
        // Builds an extract action whose label comes from resourceKey and whose component name is
        // componentName; subclasses pass their own keys through getExtractVariableAction.
        ExtractVariableAction action = new ExtractVariableAction(
            this,
            ArrayUtils.getResource(resourceKey),
            INewVariableProvider.CreationParams.ALL, // extraction of all columns, no matter where they're selected from
            this,
            new VarCreator());
        action.setComponentName(componentName);
        return action;
    }

    protected ExtractVariableAction getExtractVariableAction()
    {
        return createExtractionItemSpecificToTable("datetime.newDatetime", "DatetimeTable:newDatetimeArray");
    }

    /**
     * Builds a new map with new action instances on every call, keyed DATETIME, SEPARATE_VARS
     * (backed by COLUMNS) and CELL_ARRAY; updateForSelectionChange reads one entry per call.
     */
    Map<INewVariableProvider.CreationParams, MJAbstractAction> getCreationActions()
    {
        Map<INewVariableProvider.CreationParams, MJAbstractAction> map =
            new EnumMap<INewVariableProvider.CreationParams, MJAbstractAction>(INewVariableProvider.CreationParams.class);

        // Create main extraction action
        ExtractVariableAction eact = getExtractVariableAction();
        map.put(INewVariableProvider.CreationParams.DATETIME, eact);

        // This is not fancy presentation, but the infrastructure (for example column selection) is there
        // Although we present single (multi-column selection) column presentation, we still want to support multiple var extraction
        // since in the text presentation it is useful
        ExtractVariableAction separatecols = new ExtractVariableAction(
            this,
            ArrayUtils.getResource("variable.separateColumn.label"),
            INewVariableProvider.CreationParams.COLUMNS,
            this,
            new VarCreator());
        separatecols.setComponentName("DatetimeTable:separateVariables");
        map.put(INewVariableProvider.CreationParams.SEPARATE_VARS, separatecols);

        // Retrieve the actions from base class and add to the map
        map.put(INewVariableProvider.CreationParams.CELL_ARRAY, getExtractCellArrayAction());
        return map;
    }

    // Extension point to allow table subclasses to add the appropriate
    // editing actions to the selection popup menu.
    protected void reexamineEditingActions()
    {
        super.reexamineEditingActions();
        if (fSupportsClearContents)
        {
            getClearContentsAction().setEnabled(true);
        }
    }

    /**
     * Rebuilds the popup only when the base update returns false and both rows and columns are
     * selected.
     */
    protected void updateForSelectionChange(@Nullable String[] flavors)
    {
        if (!updateBaseMenuForSelectionChange(flavors))
        {
            if (getSelectedRowCount() > 0 && getSelectedColumnCount() > 0)
            {
                if (fSupportsClearContents)
                {
                    fSelectionPopupMenu.addSeparator();
                    fSelectionPopupMenu.add(getClearContentsAction());
                    // Each separator plus item adds 2 to fSPItemsAddedCount, so the count matches
                    // the components added here.
                    fSPItemsAddedCount += 2;
                }
                fSelectionPopupMenu.addSeparator();
                fSelectionPopupMenu.add(fExtractMenu);
                fSPItemsAddedCount += 2;

                // Clearing first detaches the listeners of the extract actions added before, and
                // then the new ones are added.
                fExtractMenu.removeAll();
                fExtractMenu.add(getCreationActions().get(INewVariableProvider.CreationParams.DATETIME));
                // The separate-variables item appears only when more than one column is selected.
                if (getSelectedColumnCount() > 1)
                {
                    fExtractMenu.add(getCreationActions().get(INewVariableProvider.CreationParams.SEPARATE_VARS));
                }
                fExtractMenu.add(getCreationActions().get(INewVariableProvider.CreationParams.CELL_ARRAY));
            }
        }

        // Report when the popup menu holds fewer than 3 non-separator items
        Component[] array = fSelectionPopupMenu.getComponents();
        int componentsNumber = 0;
        for (Component currentComponent : array)
        {
            if (!(currentComponent instanceof JSeparator))
            {
                componentsNumber += 1;
            }
        }
        if (componentsNumber < 3)
        {
            Log.dumpStack();
        }
    }

    // cell renderer class
    public static class RightAlignedCellRenderer extends SpreadsheetCellRenderer
    {
        /**
         * Lets SpreadsheetCellRenderer set up the component, then right-aligns it.
         */
        public Component getTableCellRendererComponent(JTable pTable,
                                                       Object pValue,
                                                       boolean pIsSelected,
                                                       boolean pHasFocus,
                                                       int pRow,
                                                       int pCol)
        {
            JComponent itself = (JComponent)super.getTableCellRendererComponent(pTable, pValue, pIsSelected, pHasFocus, pRow, pCol);
            modifyTableCellRendererComponent(itself);
            return itself;
        }
    }

    /**
     * Only JLabel components are realigned; other components are left as they are.
     */
    protected static void modifyTableCellRendererComponent(JComponent itself)
    {
        if (itself instanceof JLabel)
        {
            ((JLabel)itself).setHorizontalAlignment(SwingConstants.RIGHT);
        }
        return;
    }

    /**
     * Every column class gets the same editor made in the constructor, whatever the base lookup
     * returns.
     */
    @Override
    public TableCellEditor getDefaultEditor(Class<?> pColumnClass)
    {
        super.getDefaultEditor(pColumnClass);
        return fDatetimeCellEditor;
    }
}
