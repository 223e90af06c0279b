/*
 * A spreadsheet-style table over a MATLAB array model that turns the current cell selection into
 * an indexing expression such as x(2:4,5). That expression drives graphing, extraction to a new
 * variable, More Plots and region copy. Each settled change to the row or column selection runs
 * SelListener. SelListener rebuilds the graphing actions from the expression, rebuilds the tail of
 * the popup menu, notifies both listener lists in order and updates whether extraction is enabled.
 * The cell renderer and editor are replaced as a pair whenever the format changes, and the old
 * pair is cleaned up first.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlwidgets.graphics.PlotCatalog;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.widgets.datatransfer.VariableIdentifier;
import com.mathworks.widgets.datatransfer.VariableIdentifierProvider;
import com.mathworks.widgets.spreadsheet.SpreadsheetCellEditor;
import com.mathworks.widgets.spreadsheet.SpreadsheetCellRenderer;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.FormattableDisplay;

import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ArrayTable extends AbstractMatlabTable implements IGraphableInfoProvider, VariableIdentifierProvider, FormattableDisplay {

    /**
     * Typed reference to the same model passed to super, kept so the MATLAB data type code can be
     * read from it.
     */
    private MatlabArrayTableModel fMATModel;

    /**
     * Added once to the popup in the constructor, above the items that refreshObjectSpecificPopup
     * manages, and enabled only while the selection yields an expression.
     */
    private ExtractAction fExtractAction;

    /**
     * Fetched lazily on the first More Plots action and reused after that.
     */
    protected PlotCatalog fMorePlotsDlg = null;
    /**
     * Stays null until the first settled selection change, then is replaced on every later one.
     */
    protected MJAbstractAction[] fGraphingActions = null;
    protected MJAbstractAction fMorePlotsAction;

    /**
     * Listeners notified in registration order by SelListener after the popup has been rebuilt;
     * cleanup sets both lists to null.
     */
    private List<ListSelectionListener> fGraphicListener = new Vector<ListSelectionListener>();
    private List<ListSelectionListener> fSimpleVariableListener = new Vector<ListSelectionListener>();

    /**
     * Number of items at the end of the popup menu that refreshObjectSpecificPopup owns; exactly
     * that many are removed from the end on each refresh, so those items must remain the last ones
     * in the menu.
     */
    private int fSPItemsAddedCount;
    /**
     * The current renderer and editor are kept so they can be cleaned up when replaced or when the
     * table is cleaned up.
     */
    private TableCellRenderer fLocalCellRenderer = null;
    private TableCellEditor fLocalCellEditor = null;

    private FormatIdentifier fFormatID = FormatIdentifier.getDefaultInstance();


    public ArrayTable(MatlabArrayTableModel mamodel) {
        super(mamodel);

        fMATModel = mamodel;
        // The extract item is added before the counter is reset, so it is never counted among, or
        // removed with, the dynamic items.
        fExtractAction = new ExtractAction();
        fSelectionPopupMenu.add(fExtractAction);
        fSPItemsAddedCount = 0;

        // fGraphingActions is still null here, so this only settles the counter at zero and adds
        // nothing.
        refreshObjectSpecificPopup();

        fMorePlotsAction = new MorePlotsAction();

        // One listener goes on both the row and the column selection models, so a change along
        // either axis rebuilds actions and notifies listeners.
        fLSL = new SelListener();
        getSelectionModel().addListSelectionListener(fLSL);
        getColumnModel().getSelectionModel().addListSelectionListener(fLSL);

        // Installs the renderer and editor for the default format, which matches the initial value
        // of fFormatID.
        setFormatComponents(FormatIdentifier.getDefaultInstance());
    }

    /**
     * Replaces the tail of the popup with a separator, the current graphing actions and More
     * Plots; with 3 actions the counter ends at 5, and with none or null the tail stays empty.
     */
    public void refreshObjectSpecificPopup() {
        if (fSelectionPopupMenu == null) {
            return;
        }
        // Removes from the end of the menu, using the count recorded by the previous refresh.
        for (int i = 0; i < fSPItemsAddedCount; i++) {
            fSelectionPopupMenu.remove(fSelectionPopupMenu.getComponentCount() - 1);
        }
        fSPItemsAddedCount = 0;

        if (fGraphingActions != null && fGraphingActions.length > 0) {
            fSelectionPopupMenu.addSeparator();
            fSPItemsAddedCount++;
            for (int i = 0; i < fGraphingActions.length; i++) {
                fSelectionPopupMenu.add(fGraphingActions[i]);
                fSPItemsAddedCount++;
            }
            fSelectionPopupMenu.add(fMorePlotsAction);
            fSPItemsAddedCount++;
        }
    }

    private ListSelectionListener fLSL;

    /**
     * Skips events still marked as adjusting, so a mouse drag triggers one rebuild when the drag
     * ends rather than one per step.
     */
    private class SelListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            if (!e.getValueIsAdjusting()) {
                // Fire the graphic variable selection changed event
                final String[] graphNames = getGraphableNames();
                // The names, sizes and classes arrays each hold either one entry for the selection
                // or none, and the true flag is passed through to the factory unchanged.
                fGraphingActions =
                    GraphingActionFactory.getGraphingActions(graphNames, getGraphableSizes(), getGraphableClasses(), true);
                refreshObjectSpecificPopup();
                if (fGraphicListener != null) {
                    for (int i = 0; i < fGraphicListener.size(); i++) {
                        fGraphicListener.get(i).valueChanged(e);
                    }
                }
                // Fire the variable identifier changed event
                if (fSimpleVariableListener != null) {
                    for (int i = 0; i < fSimpleVariableListener.size(); i++) {
                        fSimpleVariableListener.get(i).valueChanged(e);
                    }
                }
                // Extraction is enabled only when the selection produced an expression, for
                // example disabled when either axis has no valid selected index.
                fExtractAction.setEnabled((graphNames != null) && (graphNames.length > 0));

            }
        }
    }

    /**
     * A shared empty result returned whenever there is no selection expression, avoiding a new
     * allocation on each call.
     */
    private static final String [] ESA = new String[0];
        
    /**
     * Returns a one-element array holding the selection expression, or the empty array when there
     * is none.
     */
    public String[] getGraphableNames() {
        String[] ret = ESA;
        final String sn = getSelectionNameString();
        if (sn != null) {
            ret = new String[1];
            ret[0] = sn;
        }        
        return ret;
    }

    /**
     * Uses the same null test as getGraphableNames, so the names, sizes and classes arrays always
     * have matching lengths.
     */
    public String[] getGraphableSizes() {
        String[] ret = ESA;
        if (getSelectionNameString() != null) {
            ret = new String[1];
            ret[0] = getSelectionSizeString();
        }
        return ret;
    }

    public String[] getGraphableClasses() {
        String[] ret = ESA;
        if (getSelectionNameString() != null) {
            ret = new String[1];
            // The class is the type of the whole array, not of the selected cells.
            ret[0] = typeToString();
        }
        return ret;
    }

    public Action getMorePlotsAction() {
        return fMorePlotsAction;
    }

    public void addGraphableSelectionListener(ListSelectionListener lsl) {
        fGraphicListener.add(lsl);
    }

    public void removeGraphableSelectionListener(ListSelectionListener lsl) {
        fGraphicListener.remove(lsl);
    }

    /**
     * Both variable and expression carry the same string, and both are null when nothing is
     * selected.
     */
    public VariableIdentifier getVariableIdentifier() {
        final String snstr = getSelectionNameString(); // get the selection
        return new VariableIdentifier(snstr, snstr);
    }

    public void addVariableIdentifierListener(ListSelectionListener lsl) {
        fSimpleVariableListener.add(lsl);
    }

    public void removeVariableIdentifierListener(ListSelectionListener lsl) {
        fSimpleVariableListener.remove(lsl);
    }

    int getType() {
        return fMATModel.getMatlabDataType();
    }

    /**
     * Builds a one-based MATLAB index expression from the zero-based selection, using only the
     * first and last selected index on each axis. Example: rows 1..3 and column 4 give x(2:4,5),
     * and a single cell at 0,0 gives x(1,1). Returns null when either axis has no index left after
     * restrictRowColumnSpecToValidRegion.
     */
    private String getSelectionNameString() {
        String ret = null;
        final int[] rows = restrictRowColumnSpecToValidRegion(getSelectedRows(), 0);
        final int[] cols = restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1);
        if (rows.length > 0 && cols.length > 0) {
            String cl;
            // char arrays always select whole rows
            if (getType() == 4) {
                cl = ":";
            } else {
                if (cols.length == 1)
                    cl = Integer.toString(cols[0] + 1);
                else
                    cl = (cols[0] + 1) + ":" + (cols[cols.length - 1] + 1);
            }
            String rl;
            if (rows.length == 1)
                rl = Integer.toString(rows[0] + 1);
            else
                rl = (rows[0] + 1) + ":" + (rows[rows.length - 1] + 1);
            StringBuilder sb = new StringBuilder();
            sb.append(getVariableName()).append('(').append(rl).append(',').append(cl).append(')');
            ret = sb.toString();
        }
        return ret;
    }

    /**
     * cl holds the row span and rl holds the column span, giving rows x columns. Example: rows
     * 1..3 and columns 4..4 give "3x1". With no selection the result is "0x0".
     */
    private String getSelectionSizeString() {
        String ret = "0x0";
        final int[] rows = restrictRowColumnSpecToValidRegion(getSelectedRows(), 0);
        final int[] cols = restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1);
        if (rows.length > 0 && cols.length > 0) {
            String cl = String.valueOf(rows[rows.length - 1] - rows[0] + 1);
            String rl = String.valueOf(cols[cols.length - 1] - cols[0] + 1);
            StringBuilder sb = new StringBuilder();
            ret = sb.append(cl).append('x').append(rl).toString();
        }
        return ret;
    }

    /**
     * Stores the format for getFormat and rebuilds the cell components for it.
     */
    public void setFormat(final FormatIdentifier fmt) {
        fFormatID = fmt;
        setFormatComponents(fmt);
    }

    /**
     * Only spreadsheet editors and renderers receive a cleanup call, but both fields are cleared
     * in every case.
     */
    private void cleanupLocalCellComponents() {
        if (fLocalCellEditor != null && fLocalCellEditor instanceof SpreadsheetCellEditor) {
            ((SpreadsheetCellEditor)fLocalCellEditor).cleanup();
        }
        fLocalCellEditor = null;
        if (fLocalCellRenderer != null && fLocalCellRenderer instanceof SpreadsheetCellRenderer) {
            ((SpreadsheetCellRenderer)fLocalCellRenderer).cleanup();
        }
        fLocalCellRenderer = null;
    }

    private void setFormatComponents(FormatIdentifier id) {
        // The old pair is released before the factory creates the new one.
        cleanupLocalCellComponents(); // clean any existing components
        fLocalCellEditor = ArrayCellComponentFactory.getEditorInstance(id);
        // Registered for Object.class, so the editor and renderer serve every column that has no
        // more specific default.
        setDefaultEditor(Object.class, fLocalCellEditor);
        fLocalCellRenderer = ArrayCellComponentFactory.getRendererInstance(id);
        setDefaultRenderer(Object.class, fLocalCellRenderer);
    }

    public FormatIdentifier getFormat() {
        return fFormatID;
    }

	@Override
	public void cleanup() {
        cleanupLocalCellComponents();
        fExtractAction = null;
        // The listener is removed from both selection models before the field is cleared, since
        // removal needs the same instance.
        getSelectionModel().removeListSelectionListener(fLSL);
        getColumnModel().getSelectionModel().removeListSelectionListener(fLSL);
        fLSL = null;
        fGraphicListener = null;
        fSimpleVariableListener = null;
        fMorePlotsAction = null;        
        // The superclass cleanup runs last, after this table's own components and listeners are
        // released.
        super.cleanup();
	}

    // Data type codes 6 to 15 are the numeric classes (double through uint64)
    protected boolean isCellNumeric(int r, int c) {
        // The row and column are ignored, so every cell of a given array gives the same answer.
        switch (fMATModel.getMatlabDataType()) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return true;
            default:
                return false;
        }

    }

    /**
     * Names the class of the model's whole array.
     */
    protected String typeToString() {
        return typeToString(fMATModel.getMatlabDataType());
    }


    // Maps a MATLAB data type code to its class name
    protected static String typeToString(int type) {
                String arrayType;

        switch (type) {

            case 1:
                arrayType = "cell";
                break;

            case 2:
                arrayType = "struct";
                break;
            case 16:
                arrayType = "function_handle";
                break;
            case 17:
                arrayType = "opaque";
                break;


            case 6:
                arrayType = "double";
                break;
            case 7:
                arrayType = "single";
                break;
            case 8:
                arrayType = "int8";
                break;
            case 9:
                arrayType = "uint8";
                break;
            case 10:
                arrayType = "int16";
                break;
            case 11:
                arrayType = "uint16";
                break;
            case 12:
                arrayType = "int32";
                break;
            case 13:
                arrayType = "uint32";
                break;
            case 14:
                arrayType = "int64";
                break;
            case 15:
                arrayType = "uint64";
                break;

            // Codes 0 and 18 map to the same text as any unlisted code.
            case 0:
            case 18:
                arrayType = "unknown";
                break;
            case 4:
                arrayType = "char";
                break;
            case 3:
                arrayType = "logical";
                break;
            default:
                arrayType = "unknown";
        }

        return arrayType;


    }

    private class MorePlotsAction extends MJAbstractAction {
        MorePlotsAction() {
            super(ArrayUtils.getResource("menu.morePlots"));
            setTip(ArrayUtils.getResource("tip.morePlots"));
            setComponentName("MorePlots");
        }

        public void actionPerformed(ActionEvent e) {
            // The catalog is fetched once and reused for later invocations.
            if (fMorePlotsDlg == null) {
                fMorePlotsDlg = PlotCatalog.getInstance();
            }
            // The catalog receives the selection expression, or an empty list when there is no
            // selection.
            String[] grafVars = ESA;
            final String selName = getSelectionNameString();
            if (selName != null) {
                grafVars = new String[1];
                grafVars[0] = selName;
            }
            fMorePlotsDlg.setPlottedVars(grafVars);
            fMorePlotsDlg.show();
        }
    }

    private class ExtractAction extends MJAbstractAction {
        ExtractAction() {
            super(ArrayUtils.getResource("menu.createFromSelection"));
            setTip(ArrayUtils.getResource("tip.createFromSelection"));
            setComponentName("CreateVarFromSel");
            setEnabled(true);
        }

        /**
         * Runs WorkspaceCommands.createVariableUsingValue with the selection expression and does
         * nothing when no expression exists.
         */
        public void actionPerformed(ActionEvent e) {
            VariableIdentifier varIdent = getVariableIdentifier();
            String var = varIdent.getVariable();
            // Falls back to the expression when no variable is set; here both hold the same
            // string.
            if (var == null)
                var = varIdent.getExpression();
            if (var != null) {
                WorkspaceCommands.createVariableUsingValue(var);
            }
        }
    }

    // Copies the selection as a variable identifier rather than cell values
    protected void doRegionCopy(ActionEvent e) {
        populateClipboardFromIdentifier(getVariableIdentifier());
    }
}
