/*
 * Shows a cell-array variable as a table whose selection drives popup and keyboard actions:
 * opening one cell, creating a variable from the selected block, copying, and plotting. One
 * listener, attached to both the row and the column selection models, handles each settled
 * selection change. It clamps the selection, rebuilds the graphing actions and the tail of the
 * popup, forwards the event to the registered graphing and variable-identifier listeners, and
 * enables or disables the open and extract actions. The graphing queries all apply the same test
 * through isCellNumericScalar: the first selected cell, or else the second row or second column
 * when the first holds a label. Zero-based table indices become one-based MATLAB index
 * expressions. cleanup detaches the listener and clears fields before delegating to the
 * superclass.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlwidgets.graphics.PlotCatalog;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.widgets.action.AbstractCopyAction;
import com.mathworks.widgets.datatransfer.VariableIdentifier;
import com.mathworks.widgets.datatransfer.VariableIdentifierProvider;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CellTable extends AbstractMatlabObjectTable implements IGraphableInfoProvider, VariableIdentifierProvider,
        ISelectionOpenerProvider
{
    private ExtractAction fExtractAction;
    private OpenCellAction fOpenCellAction;
    /**
     * Replaced on every settled selection change, then appended to the popup by
     * refreshObjectSpecificPopup.
     */
    protected MJAbstractAction[] fGraphingActions = null;
    protected MJAbstractAction fMorePlotsAction = null;
    /**
     * Fetched lazily from PlotCatalog.getInstance the first time the More Plots action runs, then
     * reused.
     */
    protected PlotCatalog fMorePlotsDlg = null;
    /**
     * Notified from SelListener after the popup has been rebuilt; cleanup sets both lists to null,
     * which is why SelListener null-checks them.
     */
    private List<ListSelectionListener> fGraphicListener = new Vector<ListSelectionListener>();
    private List<ListSelectionListener> fSimpleVariableListener = new Vector<ListSelectionListener>();
    /**
     * Number of items refreshObjectSpecificPopup appended at the end of the popup, so the next
     * refresh removes exactly those items and none of the fixed ones.
     */
    private int fSPItemsAddedCount = 0;
    private ListSelectionListener fLSL;
    private CopyAction fArrayCopyAction;
    /**
     * Shared zero-length result, so callers get an empty array rather than null when nothing is
     * graphable.
     */
    private static final String[] ESA = new String[0];
	
    public CellTable(MatlabCellTableModel varModel)
    {
        super(varModel);
        fExtractAction = new ExtractAction();
        registerWithInputMap(fExtractAction);
        fOpenCellAction = new OpenCellAction();
        registerWithInputMap(fOpenCellAction);
        // These fixed items go in first so they stay ahead of the graphing items, which are
        // removed and re-added at the end.
        fSelectionPopupMenu.add(fOpenCellAction);
        fSelectionPopupMenu.add(fExtractAction);
        fMorePlotsAction = new MorePlotsAction();      
        fLSL = new SelListener();
        // Listening to the column model too means a change that only touches columns still
        // refreshes the actions.
        getSelectionModel().addListSelectionListener(fLSL);
        getColumnModel().getSelectionModel().addListSelectionListener(fLSL);
    }

    @Override
    public void cleanup()
    {
        fExtractAction = null;
        // The listener is detached before fLSL is nulled, because removal needs the same reference
        // that was added.
        getSelectionModel().removeListSelectionListener(fLSL);
        getColumnModel().getSelectionModel().removeListSelectionListener(fLSL);
        fLSL = null;
        fGraphicListener = null;
        fSimpleVariableListener = null;
        fMorePlotsAction = null;
        super.cleanup();
    }

    private class SelListener implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent ev)
        {
            // Recompute the popup menu each time the selection changes and adjust its contents
            if (!ev.getValueIsAdjusting())
            {
                // The second argument selects the axis, 0 for rows and 1 for columns, when
                // clamping the selection to the valid region.
                int[] sRows = restrictRowColumnSpecToValidRegion(getSelectedRows(), 0);
                int[] sCols = restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1);

                // The popup is rebuilt right after the actions are replaced, so it always shows
                // the actions for the current selection.
                fGraphingActions = GraphingActionFactory.getGraphingActions(
                        getGraphableNames(sRows, sCols), true);
                refreshObjectSpecificPopup();

                if (fGraphicListener != null )
                {
                    for ( int i = 0; i < fGraphicListener.size(); i++ )
                    {
                        fGraphicListener.get(i).valueChanged(ev);
                    }
                }
                if (fSimpleVariableListener != null )
                {
                    for ( int i = 0; i < fSimpleVariableListener.size(); i++ )
                    {
                        fSimpleVariableListener.get(i).valueChanged(ev);
                    }
                }
                // Extract needs a non-empty block; open needs exactly one cell.
                fExtractAction.setEnabled( (sRows.length > 0) && (sCols.length > 0) );
                fOpenCellAction.setEnabled( (sRows.length == 1) && (sCols.length == 1) );
            }
        }
    }

    public void refreshObjectSpecificPopup()
    {
        if ( fSelectionPopupMenu == null)
            return;

        // Items are removed from the end, so this only works while nothing else is appended after
        // the graphing items. For example, 3 graphing actions leave a count of 5 (separator, 3
        // actions, More Plots), and all 5 go on the next refresh.
        for ( int i = 0; i < fSPItemsAddedCount; i++ )
            fSelectionPopupMenu.remove(fSelectionPopupMenu.getComponentCount() - 1);

        fSPItemsAddedCount = 0;

        // With no graphing actions, not even the separator is added and the count stays 0.
        if ( fGraphingActions != null && fGraphingActions.length > 0 )
        {
            fSelectionPopupMenu.addSeparator();
            fSPItemsAddedCount++;

            // Add all of the command-generating actions to the end of the popup.
            for ( int i = 0; i < fGraphingActions.length; i++ )
            {
                fSelectionPopupMenu.add(fGraphingActions[i]);
                fSPItemsAddedCount++;
            }
            fSelectionPopupMenu.add(fMorePlotsAction);
            fSPItemsAddedCount++;
        }
    }

    /* Restrict selection to that which is "obvious" from the perspective of the user */
    public String[] getGraphableNames()
    {
        return getGraphableNames( this.restrictRowColumnSpecToValidRegion(getSelectedRows(), 0),
                this.restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1) );
    }

    /**
     * Builds one cell2mat expression from the first and last selected indices. For variable c,
     * rows 0..2 and column 1, with a numeric first cell, it yields "cell2mat(c(1:3,2:2))". If only
     * the second row is numeric, the first row is treated as labels and the range starts at
     * sRows[1]. Because only the ends are used, a gapped selection is spanned in full.
     */
    private String[] getGraphableNames(int [] sRows, int [] sCols)
    {
        String[] names = ESA;
        if (sRows.length < 1 || sCols.length < 1)
            return names;
        if (isCellNumericScalar(sRows[0], sCols[0]))
        {
            names = new String[1];
            names[0] = "cell2mat(" + getVariableName() + '(' + (sRows[0] + 1) + ':' + (sRows[sRows.length - 1] + 1) + ',' +
                    (sCols[0] + 1) + ':' + (sCols[sCols.length - 1] + 1) + "))";
        }
        else if (sRows.length > 1 && isCellNumericScalar(sRows[1], sCols[0]))
        {
            names = new String[1];
            names[0] = "cell2mat(" + getVariableName() + '(' + (sRows[1] + 1) + ':' + (sRows[sRows.length - 1] + 1) + ',' +
                    (sCols[0] + 1) + ':' + (sCols[sCols.length - 1] + 1) + "))";
        }
        else if (sCols.length > 1 && isCellNumericScalar(sRows[0], sCols[1]))
        {
            names = new String[1];
            names[0] = "cell2mat(" + getVariableName() + '(' + (sRows[0] + 1) + ':' + (sRows[sRows.length - 1] + 1) + ',' +
                    (sCols[1] + 1) + ':' + (sCols[sCols.length - 1] + 1) + "))";
        }
        return names;
    }

    public String[] getGraphableSizes()
    {
        return getGraphableSizes( this.restrictRowColumnSpecToValidRegion(getSelectedRows(), 0),
                this.restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1) );
    }

    /**
     * The size counts every selected row and column, including a label row or column that
     * getGraphableNames leaves out. For example, 3 rows by 2 columns gives "3x2".
     */
    private String[] getGraphableSizes(int [] sRows, int [] sCols)
    {
        String[] sizes = ESA;
        if (sRows.length < 1 || sCols.length < 1)
            return sizes;
        if (isCellNumericScalar(sRows[0], sCols[0]) ||
                (sRows.length > 1 && isCellNumericScalar(sRows[1], sCols[0])) ||
                (sCols.length > 1 && isCellNumericScalar(sRows[0], sCols[1])))
        {
            sizes = new String[1];
            sizes[0] = sRows.length + "x" + sCols.length;
        }
        return sizes;
    }

    public String[] getGraphableClasses()
    {
        return getGraphableClasses(this.restrictRowColumnSpecToValidRegion(getSelectedRows(), 0),
                this.restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1) );
    }

    /**
     * Once the numeric test passes, the class is always reported as "double".
     */
    private String[] getGraphableClasses(int [] sRows, int [] sCols)
    {
        String[] classes = ESA;
        if (sRows.length < 1 || sCols.length < 1)
            return classes;
        if (isCellNumericScalar(sRows[0], sCols[0]) ||
                (sRows.length > 1 && isCellNumericScalar(sRows[1], sCols[0])) ||
                (sCols.length > 1 && isCellNumericScalar(sRows[0], sCols[1])))
        {
            classes = new String[1];
            classes[0] = "double";
        }
        return classes;
    }

    public Action getMorePlotsAction()
    {
        return fMorePlotsAction;
    }

    public void addGraphableSelectionListener(ListSelectionListener listener)
    {
        fGraphicListener.add(listener);
    }

    public void removeGraphableSelectionListener(ListSelectionListener listener)
    {
        fGraphicListener.remove(listener);
    }

    // Returns a copy of the selected labels assuming that either the first row or
    // the first column is vector of labels corresponding to the numeric values.
    // Otherwise the empty string array is returned.
    String[] getGraphableLabels()
    {
        // When the second row is numeric, one label is read per selected column from the first
        // selected row. When the second column is numeric, one label is read per row from the
        // first column. Each cell value is cast to String.
        String[] labels = ESA;
        int[] sRows = this.restrictRowColumnSpecToValidRegion(getSelectedRows(), 0);
        int[] sCols = this.restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1);

        if (sRows.length < 1 || sCols.length < 1)
            return labels;
        // A numeric first cell means there is no label row or column, so no labels are returned.
        if (isCellNumericScalar(sRows[0], sCols[0]))
            return labels;
        else if (sRows.length > 1 && isCellNumericScalar(sRows[1], sCols[0]))
        {
            labels = new String[sCols.length];
            for (int i = 0; i < sCols.length; i++)
                labels[i] = (String)getValueAt(sRows[0], sCols[i]);
        }
        else if (sCols.length > 1 && isCellNumericScalar(sRows[0], sCols[1]))
        {
            labels = new String[sRows.length];
            for (int i = 0; i < sRows.length; i++)
                labels[i] = (String)getValueAt(sRows[i], sCols[0]);
        }
        return labels;
    }

    // True only when the cell holds a ValueDataSection of numbers, whether a complex scalar or a
    // real one, which comes as a one-element array.
    private boolean isCellNumericScalar(int row, int col)
    {
        // Both null and any non-ValueDataSection value count as non-numeric.
        Object nv = getValueAt(row, col);
        if (nv == null)
            return false;
        if (nv instanceof ValueDataSection)
            return ((ValueDataSection)nv).isComplexScalar() || ((ValueDataSection)nv).isComplexArray();
        else
            return false;
    }

    public VariableIdentifier getVariableIdentifier()
    {
        // The same selection string is used as both the variable and the expression, and it is
        // null when the selection is empty.
        String sNS = getSelectionNameString();
        return new VariableIdentifier(sNS, sNS);
    }

    // Adds a listener that is notified each time the identity of the currently selected variable component changes
    public void addVariableIdentifierListener(ListSelectionListener listener)
    {
        fSimpleVariableListener.add(listener);
    }

    // Removes a listener that is notified each time the identity of the currently selected variable component changes
    public void removeVariableIdentifierListener(ListSelectionListener listener)
    {
        fSimpleVariableListener.remove(listener);
    }

    public Action getSelectionOpenerAction()
    {
        return fOpenCellAction;
    }

    /**
     * Uses a single index when one row or column is selected, otherwise a first:last range. For
     * example, rows 1..3 and column 0 of c give "c(2:4, 1)". Returns null when either axis is
     * empty.
     */
    private String getSelectionNameString()
    {
        String sReturnString = null;
        int[] sRows = this.restrictRowColumnSpecToValidRegion(getSelectedRows(), 0);
        int[] sCols = this.restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1);

        if ((sRows.length > 0) && (sCols.length > 0)) {
            String sCS;
            if (sCols.length == 1) {
                sCS = Integer.toString(sCols[0] + 1);
            } else {
                sCS = (sCols[0] + 1) + ":" + (sCols[sCols.length - 1] + 1);
            }
            String sRS;
            if (sRows.length == 1) {
                sRS = Integer.toString(sRows[0] + 1);
            } else {
                sRS = (sRows[0] + 1) + ":" + (sRows[sRows.length - 1] + 1);
            }
            sReturnString = getVariableName() + '(' + sRS + ", " + sCS + ')';
        }
        return sReturnString;
    }

    // Open the object in the selection in the best viewer available.
    private class OpenCellAction extends MJAbstractAction
    {
        private OpenCellAction()
        {
            super(ArrayUtils.getResource("menu.openCell"));
            setTip(ArrayUtils.getResource("tip.openCell"));
            setComponentName("OpenCell");
            // The accelerator is E combined with the platform menu shortcut modifier.
            setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,MENU_SHORTCUT_KEY_MASK));
            // -- Defaults
            int [] selRows = CellTable.this.restrictRowColumnSpecToValidRegion( getSelectedRows(), 0);
            int [] selCols = CellTable.this.restrictRowColumnSpecToValidRegion( getSelectedColumns(), 1 );
            this.setEnabled(selRows.length == 1 && selCols.length == 1);
        }

        @Override
        public void actionPerformed(ActionEvent ev)
        {
            // Opens the table's anchor cell rather than iterating over the selection.
            CellTable.this.openAnchorCell();
        }
    }

    // Handles request to open the Plot Gallery dialog
    private class MorePlotsAction extends MJAbstractAction
    {
        MorePlotsAction()
        {
            super(ArrayUtils.getResource("menu.morePlots"));
            setTip(ArrayUtils.getResource("tip.morePlots"));
            setComponentName("MorePlots");
        }
        @Override
        public void actionPerformed(ActionEvent ev)
        {
            if ( fMorePlotsDlg == null )
                fMorePlotsDlg = PlotCatalog.getInstance();
            String varNames[] = ESA;
            // With nothing selected, the dialog is given the empty array instead of graphable
            // names.
            if ( getSelectionNameString() != null )
                varNames = CellTable.this.getGraphableNames();
            fMorePlotsDlg.setPlottedVars(varNames);
            fMorePlotsDlg.show();
        }
    }

    // Handles request to create a true variable from expression
    private class ExtractAction extends MJAbstractAction
    {
        private ExtractAction()
        {
            super(ArrayUtils.getResource("menu.createFromSelection"));
            setTip(ArrayUtils.getResource("tip.createFromSelection"));
            setComponentName("CreateVarFromSel");
            // Enabled at first; SelListener then sets it from each settled selection.
            setEnabled(true);
        }
        @Override
        public void actionPerformed(ActionEvent ev)
        {
            VariableIdentifier vi = CellTable.this.getVariableIdentifier();
            String sExpr = vi.getVariable();
            // Prefers the variable field and falls back to the expression. With an empty selection
            // both are null and no command runs.
            if(sExpr == null)
                sExpr = vi.getExpression();
            if(sExpr != null)
                WorkspaceCommands.createVariableUsingValue(sExpr);
        }
    }

    public Action getCopyAction()
    {
        // Created once on first request; later calls return the same instance.
        if (fArrayCopyAction == null) {
            fArrayCopyAction = new CopyAction();
        }
        return fArrayCopyAction;
    }
    
    private class CopyAction extends AbstractCopyAction
    {
        CopyAction()
        {
            setEnabled(true);
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // Copies through the selection's variable identifier rather than the displayed cell
            // text.
            CellTable.this.populateClipboardFromIdentifier(CellTable.this.getVariableIdentifier());
        }
    }
}
