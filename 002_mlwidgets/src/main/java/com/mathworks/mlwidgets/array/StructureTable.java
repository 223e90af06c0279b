/*
 * Shows a structure's fields as table rows, with the field name in column 0 and a text rendering
 * of each value in column 1, backed by a StructureModel. When a row selection settles, it reads
 * those value strings to infer each selected field's class and size. Those guesses feed the
 * graphing entries of the popup menu and the registered graphing and simple-variable listeners.
 * The table also supplies the copy, delete, save, open, print and extract actions; extract builds
 * a struct(...) expression from the selected fields. tableChanged re-checks the record count so
 * that a default selection appears when the model goes from empty to populated, and cleanup drops
 * the model.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlwidgets.graphics.PlotCatalog;
import com.mathworks.mlwidgets.workspace.ISimpleVariableProvider;
import com.mathworks.mlwidgets.workspace.WorkspaceCommands;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mlwidgets.workspace.graphics.IGraphableInfoProvider;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.action.AbstractPageSetupAction;
import com.mathworks.mwswing.action.AbstractPrintAction;
import com.mathworks.mwswing.action.AbstractPrintSelectionAction;
import com.mathworks.mwswing.action.AbstractSaveAction;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;
import com.mathworks.widgets.recordlist.IGenericNameSupplier;
import com.mathworks.widgets.recordlist.ObserverAdapter;
import com.mathworks.widgets.recordlist.RecordlistTable;
import com.mathworks.widgets.spreadsheet.HeaderRenderer;
import com.mathworks.widgets.spreadsheet.IClipboardOpProvider;
import com.mathworks.widgets.spreadsheet.IPrintingOpProvider;
import com.mathworks.widgets.spreadsheet.IRegionOpProvider;
import com.mathworks.widgets.spreadsheet.ISaveOpProvider;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Implements the provider interfaces so that workspace tools can ask the selection for names,
 * sizes, classes and actions; cut, paste, insert and clear contents are not offered and return
 * null.
 */
public class StructureTable extends RecordlistTable implements ISimpleVariableProvider,
                                                               IGraphableInfoProvider,
                                                               ISelectionOpenerProvider,
                                                               IClipboardOpProvider,
                                                               IRegionOpProvider,
                                                               ISaveOpProvider,
                                                               IPrintingOpProvider {
    /**
     * Set in the constructor after super(model) and cleared by cleanup();
     * refreshSelectionIfNecessary is the only method that checks it for null.
     */
    protected StructureModel fStructureModel;
    /**
     * One adapter serves as both the deletion observer and the editing observer; it shows a
     * confirm dialog before deletes and a dialog when an edit fails.
     */
    private ObserverAdapter fDeletionObserver = null;
    /**
     * Record count seen at the last check; a change from 0 to a positive count triggers the
     * default selection.
     */
    private int fOldNumberOfRecords = 0;

    private ExtractAction fExtractAction;
    private SaveAction fSaveAction;
    /**
     * Listeners here and in fGraphicListener receive the same selection events, forwarded by
     * SelListener once a selection has settled.
     */
    private Vector fSimpleVariableListener;
    private Vector         fGraphicListener;
    /**
     * How many trailing popup entries the last refresh added (graphing actions plus the separator
     * and the more-plots entry), or -1 when none, so the next refresh can strip them.
     */
    private int fNumberAdded = -1;

    protected PlotCatalog fMorePlotsDlg;
    /**
     * Rebuilt by SelListener on each settled selection; null until the first such event.
     */
    protected MJAbstractAction[]          fGraphingActions      = null;
    protected MJAbstractAction            fMorePlotsAction      = null;
    private ArrayPrinter                  fPrinter;

    private static final String WORKSPACE_RESDIR = "/com/mathworks/mlwidgets/workspace/resources/";

    /**
     * Convenience constructor that wraps the structure name in the default model type.
     */
    public StructureTable(String structureName) {
        this(new MatlabStructureModel(structureName));
    }

    public StructureTable(StructureModel model) {
        super(model);
        setFullCellSelection(true);
        fGraphicListener = new Vector();
        fStructureModel = model;
        // Taken after the model is stored, so later tableChanged calls compare against the
        // starting count; as a result the refresh below only records the count, and the default
        // selection waits for a change from zero records.
        fOldNumberOfRecords = fStructureModel.getRecordCount();

        fSimpleVariableListener = new Vector();
        fSaveAction = new SaveAction();
        fExtractAction = new ExtractAction();
        // The extract entry goes into the popup before any graphing entries;
        // refreshObjectSpecificPopup later appends and removes those at the end.
        fSelectionPopupMenu.add(fExtractAction);

        setColumnSelectionAllowed(true);
        setRowSelectionAllowed(true);
        setRightSelectionEnabled(true);
        getTableHeader().setReorderingAllowed(false);

        HeaderRenderer headerRenderer = new HeaderRenderer(1, 2, 2);
        setGridColor(headerRenderer.getPreferredGridColor());
        getColumnModel().getColumn(0).setCellRenderer(headerRenderer);
        ItTableCellRenderer itTableCellRenderer = new ItTableCellRenderer();
        getColumn(ArrayUtils.getResource("fieldname.value")).setCellRenderer(itTableCellRenderer);
        setShowGrid(true);
        setGridColor(headerRenderer.getPreferredGridColor());
        // The 2048 and 320 widths act as proportions for sizeColumnsToFit(-1), which gives the
        // value column most of the width; after that, only the last column absorbs resizes.
        getColumnModel().getColumn(1).setPreferredWidth(2048);
        getColumnModel().getColumn(0).setPreferredWidth(320);
        sizeColumnsToFit(-1);
        setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        // A model that implements IGenericNameSupplier is passed to the adapter; otherwise a
        // default adapter is used.
        if (fStructureModel instanceof IGenericNameSupplier) {
            fDeletionObserver = new ObserverAdapter((IGenericNameSupplier) fStructureModel);
        } else {
            fDeletionObserver = new ObserverAdapter();
        }
        setDeletionObserver(fDeletionObserver);
        fDeletionObserver.enableDeletionConfirmDialog(this,
                        ArrayUtils.getResource("dialog.confirm.delete.title"));
        setEditingObserver(fDeletionObserver);
        fDeletionObserver.enableEditingFailureDialog(this,
                        ArrayUtils.getResource("dialog.edit.failed.title"));
        refreshSelectionIfNecessary();

        fMorePlotsAction = new MorePlotsAction();

        SelListener selListener = new SelListener(); // listen for selection of rows
        getSelectionModel().addListSelectionListener(selListener);

        // bind the opening action to the platform menu shortcut key plus E
        fOpeningAction.setAccelerator(KeyStroke.getKeyStroke(
                        KeyEvent.VK_E, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        // The accelerator is registered in the focused-component input map under the action's
        // name, so the shortcut works while the table has focus.
        getInputMap().put(fOpeningAction.getAccelerator(), fOpeningAction.getValue(Action.NAME));
        getActionMap().put(fOpeningAction.getValue(Action.NAME), fOpeningAction);
    }

    /**
     * Returns 128 for every column; columnNum is ignored.
     */
    private int getPreferredWidthForColumn(int columnNum) {
        return 128; // nominal preferred width
    }

    /**
     * Point.x is the column and Point.y the row; they are applied to the column and row selection
     * models separately.
     */
    private void setAnchorLocation(Point newLocation) {
        getSelectionModel().setAnchorSelectionIndex(newLocation.y);
        getColumnModel().getSelectionModel().setAnchorSelectionIndex(newLocation.x);
    }

    /**
     * Sets a default selection (row 0, value column 1, anchor at row 0, column 0) only when the
     * model goes from no records to some, then stores the new count; a null model resets the
     * stored count to 0.
     */
    private void refreshSelectionIfNecessary() {
        if (fStructureModel == null) {
            fOldNumberOfRecords = 0;
            return;
        }
        if ((fOldNumberOfRecords == 0) && (fStructureModel.getRecordCount() > 0)) {
            // if no selection is set, establish default selection
            getColumnModel().getSelectionModel().setSelectionInterval(1, 1);
            getSelectionModel().setSelectionInterval(0, 0);
            setAnchorLocation(new Point(0, 0));
        }
        fOldNumberOfRecords = fStructureModel.getRecordCount();
    }

    /**
     * Asks the model to update its data.
     */
    public void updateData() {
        fStructureModel.updateData();
    }

    /* requests to change editability are ignored */
    public void setEditable(boolean editable) {

    }

    /**
     * Always reports editable, whatever was passed to setEditable.
     */
    public boolean isEditable() {
        return true;
    }
    
    

    /**
     * The structure name is the prefix of every field expression built here.
     */
    String getVariableName() {
        return fStructureModel.getStructureName();
    }

    /**
     * Reads field names from column 0 of the given rows; if the first one is null, the whole
     * result is an empty array, which callers treat as no usable selection.
     */
    private String[] getFieldNames(int[] rows) {
        String[] ret = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            ret[i] = (String) getValueAt(rows[i], 0);
        }
        if ((ret.length > 0) && (ret[0]==null)) { return new String[0]; }
        return ret;
    }

    /**
     * Prefixes each field name with the structure name and a dot, so field "x" of "s" becomes
     * "s.x"; the array from getFieldNames is overwritten in place.
     */
    private String[] getVariableNames(int[] rows) {
        String[] ret = getFieldNames(rows);
        for (int i = 0; i < ret.length;  i++) {
            ret[i] = new StringBuffer().append(getVariableName()).append(".").append(ret[i]).toString();
        }
        return ret;
    }
    
    /**
     * Reads column 1 as display strings; entries may be null.
     */
    private String[] getVariableValueColumnContents(int[] rows) {
        String[] ret = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            ret[i] = (String) getValueAt(rows[i], 1);
        }
        return ret;
    }

    /**
     * Guesses each value's class from its display text: a leading digit, '-' or '[' gives
     * "double", a leading quote gives "char", text ending in '>' gives the word before it, and
     * null, empty or any other text gives "unknown".
     */
    private String[] getVariableClasses(int[] rows) {
        String[] valueColumnContents = getVariableValueColumnContents(rows);
        String[] ret = new String[valueColumnContents.length];
        for (int i = 0; i < ret.length; i++) {
            String itString = valueColumnContents[i];
            String itClassName = "unknown";
            if ((itString!=null) && (itString.length() > 0)) {
                char ch = itString.charAt(0);
                if (Character.isDigit(ch) || (ch == '-') || (ch == '[')) {
                    itClassName = "double";
                } else if (ch == '\'') {
                    itClassName = "char";
                } else if (itString.endsWith(">"))  {
                    // Takes the text after the last space up to the closing '>', e.g.
                    // "<1x1 struct>" yields "struct".
                    itClassName = itString.substring(itString.lastIndexOf(" ") + 1, itString.length()-1);
                }
            }
            ret[i] = itClassName;
        }
        return ret;
    }

    /**
     * Guesses dimensions from display text: a number gives "1x1", and a bracketed literal is
     * measured by the two constructor parsers below. For "<2x3 double>" it takes the text between
     * '<' and the first space, giving "2x3".
     */
    private String[] getVariableDims(int[] rows) {
        String[] valueColumnContents = getVariableValueColumnContents(rows);
        String[] ret = new String[valueColumnContents.length];
        for (int i = 0; i < ret.length; i++) {
            String itString = valueColumnContents[i];
            String itDimString = "unknown";
            if ((itString!=null) && (itString.length() > 0)) {
                char ch = itString.charAt(0);
                if (Character.isDigit(ch) || (ch == '-')) {
                    itDimString = "1x1";
                } else if (ch == '\'') {
                    // Subtracts the two quote characters from the length, so 'ab' (length 4) gives
                    // "1x2".
                    itDimString = new StringBuffer().append("1x").append(itString.length() - 2).toString();
                } else if (ch == '[') {
                    itDimString = new StringBuffer().append(getArrayRowCountFromCtor(itString)).append("x").append(getArrayColumnCountFromCtor(itString)).toString();
                } else if (itString.startsWith("<")) {
                    itDimString = itString.substring(1, itString.indexOf(" "));
                }
            }
            ret[i] = itDimString;
        }
        return ret;
    }


    /**
     * Counts rows as semicolons plus one: each pass moves pos to the next semicolon, and the pass
     * that finds none still counts, so "[1;2;3]" gives 3. Empty forms give 0 and text with no
     * semicolon gives 1.
     */
    private int getArrayRowCountFromCtor(String itString) {
        if (itString.charAt(0) != '[') { return 1; } // not an array
        if (itString.equals("[]") || itString.equals("[ ]") || itString.equals("''")) {
            return 0;
        }
        if (itString.indexOf(';') == -1) { return 1; }

        int semi = 0;
        int pos = 0;
        while ((pos!=-1) && (itString.indexOf(';', pos) != -1)) {
            pos = itString.indexOf(';', pos+1);
            semi++;
        }
        return semi;
    }

    /**
     * Counts columns in the first row only: the text is cut at the first semicolon, then spaces
     * plus one are counted the same way rows are, so "[1 2;3 4]" becomes "[1 2" and gives 2.
     */
    private int getArrayColumnCountFromCtor(String itString) {
        if (itString.charAt(0) != '[') { return 1; } // not an array
        if (itString.equals("[]") || itString.equals("[ ]") || itString.equals("''")) {
            return 0;
        }

        int semi = itString.indexOf(';');
        if (semi != -1) {
            itString = itString.substring(0, semi);
        }
        if (itString.indexOf(' ') == -1) { return 1; }

        int space = 0;
        int pos = 0;
        while ((pos!=-1) && (itString.indexOf(' ', pos) != -1)) {
            pos = itString.indexOf(' ', pos+1);
            space++;
        }
        return space;
    }

    /**
     * Builds a struct(...) call that copies each selected field; fields a and b of s give
     * "struct('a',{s.a},'b',{s.b});". The text is then passed through
     * StringUtils.quoteSingleQuotes, and the method returns null when no field names are
     * available.
     */
    private String getSelectedFieldsExpression() {
            String[] fieldNames = getFieldNames(getSelectedRows());
            if (fieldNames.length==0) { return null; }
            StringBuffer ret = new StringBuffer("struct(");

            for(int i = 0; i < fieldNames.length; i++){
                ret.append("'").append(fieldNames[i]).append("',").append("{").append(getVariableName()).append('.').append(fieldNames[i]).append("}");
                if( i < fieldNames.length-1){
                    ret.append(",");
                }
            }
            ret.append(");");
            return StringUtils.quoteSingleQuotes(ret.toString());
    }


    /**
     * Runs the superclass handling first, so the table has taken in the change before a default
     * selection is applied to it.
     */
    public void tableChanged(TableModelEvent e) {
        super.tableChanged(e);
        refreshSelectionIfNecessary();
    }

    /**
     * Rebuilds the graphing entries at the end of the popup from fGraphingActions; it must run
     * after fGraphingActions is set, as SelListener does, and relies on those entries still being
     * the last ones in the menu.
     */
    public void refreshObjectSpecificPopup(){
        // nothing to update without a popup menu
        if(fSelectionPopupMenu == null){
            return;
        }

        // First remove the previously added entries
        for(int i = 0; i < fNumberAdded; i++){
            // Removing from the end undoes the previous call's additions; three graphing actions
            // added five entries, so five are removed.
            fSelectionPopupMenu.remove(fSelectionPopupMenu.getComponentCount() - 1);
        }

        if(fGraphingActions.length > 0){
            fSelectionPopupMenu.addSeparator();
            for(int i = 0; i < fGraphingActions.length; i++){
                fSelectionPopupMenu.add(fGraphingActions[i]);
            }
            fSelectionPopupMenu.add(fMorePlotsAction);
            // Remember the size of fGraphingActions + 2 because the separator and
            // the more plots entry have to be removed as well
            fNumberAdded = fGraphingActions.length + 2;
        } else {
            // fGraphingActions.length = 0; Nothing to remove next time
            fNumberAdded = -1;
        }

    }

    /*
     * Begin IClipboardOpProvider methods.
     */

    public Action getCopyAction() {
        // Copy and delete reuse actions inherited from the superclass.
        return fCopyingAction;
    }

    public Action getCutAction() {
        return null;
    }

    public Action getPasteAction() {
        return null;
    }

    /*
     * End IClipboardOpProvider methods.
     */

    public Action getSaveAction() {
        return fSaveAction;
    }

    /*
     * Begin IRegionOpProvider methods.
     */

    public Action getInsertAction() {
        return null;
    }

    public Action getDeleteAction() {
        return fDeletionAction;
    }

    public Action getClearContentsAction() {
        return null;
    }

    /*
     * End IRegionOpProvider methods.
     */

    /*
     * Begin ISimpleVariableProvider methods.
     */

    public SimpleVariableDefinition getSimpleVariableDefinition() {
        // Only the expression slot is filled, with the struct(...) text, or null when nothing
        // usable is selected.
        return new SimpleVariableDefinition(null, getSelectedFieldsExpression(), null);
    }

    public void addSimpleVariableListener(ListSelectionListener listener) {
        fSimpleVariableListener.add(listener);
    }

    public void removeSimpleVariableListener(ListSelectionListener listener) {
        fSimpleVariableListener.remove(listener);
    }

    /*
     * End ISimpleVariableProvider methods.
     */

    public Action getSelectionOpenerAction() {
        return fOpeningAction;
    }

    /*
     * Begin IGraphableInfoProvider methods.
     */

    public String[] getGraphableNames() {
        // Gives a name such as "s.x" for each selected row, in the same row order as the sizes and
        // classes below, so the three arrays line up by index.
        return getVariableNames(getSelectedRows());
    }

    /**
      * Extract the sizes of the variables selected.
      */
    public String[] getGraphableSizes() {
        return getVariableDims(getSelectedRows());
    }

    /**
      * Extract the classes of the variables selected.
      */
    public String[] getGraphableClasses() {
        return getVariableClasses(getSelectedRows());
    }

    public Action getMorePlotsAction() { return fMorePlotsAction; }

    public void addGraphableSelectionListener(ListSelectionListener listener) {
        fGraphicListener.add(listener);
    }

    public void removeGraphableSelectionListener(ListSelectionListener listener) {
        fGraphicListener.remove(listener);
    }

    /*
     * End IGraphableInfoProvider methods.
     */

    protected void printTable(){
        // The printer instance is fetched lazily and kept; the title is a fixed prefix followed by
        // the structure name.
        if(fPrinter == null) {
            fPrinter = ArrayPrinter.getInstance();
        }
        fPrinter.print(this, new StringBuffer().append("MATLAB Array Editor: ").append(getVariableName()).toString(), true);
    }

    protected void printSelection(){
        if(fPrinter == null) {
            fPrinter = ArrayPrinter.getInstance();
        }
        fPrinter.printSelection(this, new StringBuffer().append("MATLAB Array Editor: ").append(getVariableName()).toString(), true);
    }

    protected void pageSetup(){
        if(fPrinter == null) {
            fPrinter = ArrayPrinter.getInstance();
        }
        fPrinter.pageSetup();
    }

    public Action getPrintAction() {
        // A new enabled action is created on each call; it only forwards to printTable, and the
        // two methods below do the same for printSelection and pageSetup.
        Action action = new AbstractPrintAction() {
            public void actionPerformed(ActionEvent e) {
                StructureTable.this.printTable();
            }
        };
        action.setEnabled(true);
        return action;
    }

    public Action getPrintSelectionAction() {
        Action action = new AbstractPrintSelectionAction() {
            public void actionPerformed(ActionEvent e) {
                StructureTable.this.printSelection();
            }
        };
        action.setEnabled(true);
        return action;
    }

    public Action getPageSetupAction() {
        Action action = new AbstractPageSetupAction() {
            public void actionPerformed(ActionEvent e) {
                StructureTable.this.pageSetup();
            }
        };
        action.setEnabled(true);
        return action;
    }


    /**
     * Drops the model reference before the superclass cleanup; refreshSelectionIfNecessary then
     * treats the table as empty.
     */
    public void cleanup() {
        fStructureModel = null;
        super.cleanup();
    }

    /**
     * Saves the whole structure by name rather than the selection; the enclosing Frame, if any, is
     * the dialog parent.
     */
    class SaveAction extends AbstractSaveAction {
        SaveAction() {
            // use the workspace save icon for the button
            setButtonOnlyIcon(new ImageIcon(StructureTable.class.getResource(
                WORKSPACE_RESDIR + "variable_save.gif")));
            setEnabled(true);
        }

        public void actionPerformed(ActionEvent e) {
            WorkspaceCommands.saveVariables(new String[]{getVariableName()},
                                            (Frame) (SwingUtilities.getAncestorOfClass(Frame.class, StructureTable.this)));
        }
    }

    /**
     * Acts only after a selection finishes adjusting; the order matters because the popup refresh
     * reads the fGraphingActions value set just before it.
     */
    class SelListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) { return; }

            // reset the graphing menu with the selected variables
            int[] selectedRows = getSelectedRows();
            fGraphingActions = GraphingActionFactory.getGraphingActions(getVariableNames(selectedRows), getVariableDims(selectedRows), getVariableClasses(selectedRows), true);

            StructureTable.this.refreshObjectSpecificPopup();

            // Each registered listener, graphing listeners first and then simple-variable
            // listeners, receives the same event object.
            if (fGraphicListener != null) {
                for(int i = 0; i < fGraphicListener.size(); i++){
                    ((ListSelectionListener)fGraphicListener.elementAt(i)).valueChanged(e);
                }
            }

            if (fSimpleVariableListener != null) {
                for(int i = 0; i < fSimpleVariableListener.size(); i++){
                    ((ListSelectionListener)fSimpleVariableListener.elementAt(i)).valueChanged(e);
                }
            }
            // Extraction is enabled only while rows are selected.
            fExtractAction.setEnabled(getSelectedRows().length > 0);
        }
    }

    /**
     * Creates a new workspace variable from the selected fields.
     */
    class ExtractAction extends MJAbstractAction {
        public ExtractAction() {
            super(ArrayUtils.getResource("menu.createFromSelection"));
            setTip(ArrayUtils.getResource("tip.createFromSelection"));
            setComponentName("CreateVarFromSel");
            setEnabled(true);
        }
        public void actionPerformed(ActionEvent e) {
            // reference SimpleVariableDefinition from ISimpleVariableProvider interface method
            SimpleVariableDefinition varDef = getSimpleVariableDefinition();
            // Tries the variable, then the expression, then the literal; with the definition built
            // above, only the expression can be non-null, so a null expression means nothing is
            // created.
            String expr = varDef.getVariable();
            if(expr == null) {
                expr = varDef.getExpression();
            }
            if(expr == null) {
                expr = varDef.getLiteral();
            }
            if (expr != null) {
                WorkspaceCommands.createVariableUsingValue(expr); // expr is StringUtils.quoted
            }
        }
    }

    class MorePlotsAction extends MJAbstractAction {
        public MorePlotsAction()  {
            super(ArrayUtils.getResource("menu.morePlots"));
            setTip(ArrayUtils.getResource("tip.morePlots"));
            setComponentName("MorePlots");
        }

        /**
         * The dialog is fetched once and reused; its plotted variables are replaced with the
         * current selection each time before it is shown.
         */
        public void actionPerformed(ActionEvent e){
            // If it not been displayed even once yet, instantiate a new
            // instance of the dialog
            if(fMorePlotsDlg == null){
                fMorePlotsDlg = PlotCatalog.getInstance();
            }
            fMorePlotsDlg.setPlottedVars(getVariableNames(getSelectedRows()));
            fMorePlotsDlg.show();
        }
    }

    /**
     * Renders the value column: text starting with '<', such as "<1x1 struct>", is drawn in
     * italics, and the focused selected cell gets a black border. The superclass call resets font
     * and border on each call, so neither carries over to other cells.
     */
    class ItTableCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                boolean hasFocus, int row, int column) {
            Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if ((value instanceof String)) {
                String val = (String) value;
                if (val.startsWith("<")) {
                    Font font = comp.getFont();
                    comp.setFont(font.deriveFont(Font.ITALIC));
                }
            }
            if (isSelected && hasFocus){
                // outline the focused cell
                ((JComponent) comp).setBorder(new LineBorder(Color.black));
            }
            return comp;
        }
    }
}
