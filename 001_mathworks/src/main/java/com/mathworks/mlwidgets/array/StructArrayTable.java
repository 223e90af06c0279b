/*
 * Presents a MATLAB struct array as a spreadsheet-like table, where each row is one element and
 * each group of columns is one field, and turns table gestures into MATLAB commands. Paste and
 * insert read the clipboard as either an ObjectIdentifier or tab-separated text. Text data is
 * stored in MATLAB under a key derived from the variable name, and
 * StructArrayVariableEditorAdapter functions then fetch it back by that key. In the default
 * workspace the commands run through the table model's evaluation methods; in any other workspace
 * they run through the user-action MCR. Copy puts an ObjectIdentifier holding a MATLAB selection
 * expression on the clipboard, and cut copies first, then starts a MatlabWorker that deletes the
 * chosen fields or elements. Each selection change trims and rebuilds the tail of the popup menu,
 * counting appended items in fSPItemsAddedCount, and enables the extract actions, which ask the
 * data proxy to create new variables once MATLAB is idle.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabWorker;
import com.mathworks.jmi.mdt.MatlabCallable;
import com.mathworks.jmi.mdt.MatlabEventQueue;
import com.mathworks.mlservices.MLArrayEditorServices;
import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.workspace.WorkspaceMCRProvider;
import com.mathworks.mlwidgets.workspace.graphics.GraphingActionFactory;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.datatransfer.MLDataFlavor;
import com.mathworks.widgets.datatransfer.SimpleVariableDefinition;
import com.mathworks.widgets.recordlist.StringClassUtils;
import com.mathworks.widgets.spreadsheet.IHeaderRenderer;
import com.mathworks.widgets.spreadsheet.IReadOnlyData;
import com.mathworks.widgets.spreadsheet.IUndoManagerProvider;
import com.mathworks.widgets.spreadsheet.SpreadsheetCellEditor;
import com.mathworks.widgets.spreadsheet.SpreadsheetUtils;
import com.mathworks.widgets.spreadsheet.data.StringScalar;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.Nullable;

/**
 * Class: StructArrayTable The table of a StructArrayVariableEditor.
 */
public class StructArrayTable extends TabularObjectTable {

    /**
     * Submenu created in setupContextMenu and refilled by configureExtractMenu on each selection
     * change; refreshObjectSpecificPopup appends it to the popup only when full menus are in use.
     */
    private MJMenu fExtractMenu;

    /**
     * Not final because cleanup sets it to null; its label switches between the single-struct and
     * struct-array resources depending on how many rows are selected.
     */
    private MJAbstractAction fExtractStructArrayAction;
    private final ExtractSeparateVarsAction fExtractSeparateVarsAction;
    /**
     * Its label and the creation type it requests switch between numeric array and cell array
     * through setIsNumeric.
     */
    private final ExtractVariableArrayAction fExtractVariableArrayAction;
    private MJAbstractAction fExtractTableAction = null;
    /**
     * Assigned by installEditorsAndRenderersForFormat and told by editCellAt, before each edit
     * starts, whether the cell being edited holds string data.
     */
    private StructCellEditor fStructCellEditor;

    // Maximum number of struct elements that can be plotted.
    private static final int STRUCT_ARRAY_MAX_PLOT_NUM = 10000;

    public StructArrayTable(TabularObjectTableModel model) {
        // Uses a StructArrayDataProxy when the caller supplies no data proxy.
        this(model, new StructArrayDataProxy());
    }

    public StructArrayTable(TabularObjectTableModel model, VarEditorDataProxy dataProxy) {

        // super(model) runs first; fDataProxy is then assigned ahead of the column model
        // construction further down, which receives fDataProxy as a constructor argument.
        super(model);

        // Install the data proxy ...
        fDataProxy = dataProxy;

        setName("StructArrayVariableTable");

        // Install the bordered cell renderer
        fBorderRenderer = new TabularObjectTable.BorderedCellRenderer(this);

        // Extract struct actions
        fExtractStructArrayAction = new ExtractStructArrayAction();
        // All four extract actions must exist before updateForSelectionChange(null) runs below,
        // since that call enables or disables each of them without a null check.
        fExtractStructArrayAction.setComponentName("ExtractStructArray");
        fExtractVariableArrayAction = new ExtractVariableArrayAction();
        fExtractVariableArrayAction.setComponentName("ExtractMatlabArrays");
        fExtractSeparateVarsAction = new ExtractSeparateVarsAction();
        fExtractSeparateVarsAction.setComponentName("ExtractSeparateArrays");

        fExtractTableAction = new ExtractTableAction();
        fExtractTableAction.setComponentName("ExtractTableFromStruct");

        // Graphing actions
        GraphingActionFactory.addGraphingActionListener(this);

        // Create (but don't initially install) the delete menu items
        setupDeleteActions("structureArray");

        // Init the selection strings
        updateForSelectionChange(null);

        // Install a custom group header
        setupTableHeader("StructArrayTableHeader");

        // Struct array has a different column model
        setColumnModel(new TabularObjectColumnModel(getColumnCount(), getVariableName(), fDataProxy));
        getTableHeader().setUI(new GroupHeaderUI());
        setupColumnModelListener();

        // Insert is disabled
        getInsertAction().setEnabled(false);

        // Update editable on edit
        setupCellEditorListener();

        // Stop editing when the table loses focus
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }

    @Override
    public void adjustVisibleColumnWidths() {
        // Do nothing
    }

    /**
     * Function: removeEmptyRowsFromData Remove empty rows from String array.
     */
    private static Object[][] removeEmptyRowsFromData(final Object[][] originalData) {

        // Drops rows that contain at least one blank String and no non-blank String; elements that
        // are not Strings, including null, leave the flag unchanged, so a row of only numbers or a
        // row with no elements is kept. Example: {"  ", ""} is dropped, {"", "a"} is kept because
        // the loop breaks at "a", and {3.0} is kept.
        final List<Object[]> rowsToAdd = new ArrayList<Object[]>();

        for (final Object[] element : originalData) {

            // Reset for each row; it ends true only when some String element was blank and none
            // was non-blank.
            boolean hasOnlyEmptySpaces = false;

            for (final Object rowElement : element) {

                try {

                    // A non-String element throws ClassCastException at the cast, and a null one
                    // throws NullPointerException from trim; both are caught below and skipped.
                    final String rowStr = ((String) rowElement).trim();

                    if (!rowStr.isEmpty()) {

                        hasOnlyEmptySpaces = false;
                        break;
                    }

                    hasOnlyEmptySpaces = true;

                } catch (final Exception ex) {
                    // Not a string; ignore this element
                }
            }

            if (hasOnlyEmptySpaces) {
                continue;
            }

            rowsToAdd.add(element);
        }

        Object[][] outArray;

        if (rowsToAdd.size() >= 1) {

            // Each output slot is then filled with the original row array, so rows keep their own
            // lengths; the width taken from the first kept row only sizes the arrays that get
            // replaced.
            final int colLength = rowsToAdd.get(0).length;

            outArray = new Object[rowsToAdd.size()][colLength];

            int count = 0;

            for (final Object[] rowObjectArray : rowsToAdd) {
                outArray[count++] = rowObjectArray;
            }

        } else {
            // With no rows left the result is a 0x0 array rather than null, so callers can still
            // read its length.
            outArray = new Object[0][0];
        }

        return outArray;
    }

    /**
     * Prefers an object identifier from the MATLAB clipboard: if it offers a simple-variable list
     * whose first entry is an ObjectVariableDefinition, that entry's identifier is returned. Any
     * failure in that probe, including an empty list whose get(0) throws, is swallowed, and the
     * inherited clipboard lookup is used instead.
     */
    @Override
    protected Object getDataToPaste() {

        final MJClipboard mjClipboard = MJClipboard.getMJClipboard();

        try {

            if (null != mjClipboard
                && mjClipboard.isDataFlavorAvailable(MLDataFlavor.simpleVariableListFlavor)) {

                @SuppressWarnings("unchecked") final List<SimpleVariableDefinition> simpleVariableList = (List<SimpleVariableDefinition>) mjClipboard.getData(MLDataFlavor.simpleVariableListFlavor);

                // Only the first entry of the list is examined.
                final SimpleVariableDefinition simpleVarDefn = simpleVariableList.get(0);

                if (simpleVarDefn instanceof RefreshableObjectVariableLiteral.ObjectVariableDefinition) {

                    final RefreshableObjectVariableLiteral.ObjectVariableDefinition objVarDefn = (RefreshableObjectVariableLiteral.ObjectVariableDefinition) simpleVarDefn;

                    // object variable defn
                    return objVarDefn.getObjectIdentifier();
                }
            }

        } catch (final Exception ignore) {
        }

        return super.getDataToPaste();
    }

    /**
     * Pastes at the selected cell, turning the 0-based selection into MATLAB's 1-based indices (no
     * selection gives -1 + 1 = 0). Text data is first stored in MATLAB by storeDataForPaste and
     * sent with rowMajor true, while an object identifier sends its own key with rowMajor false.
     * For variable s with row 2 and column 1 selected, the default-workspace command is
     * ...variableEditorPaste(s, 's', 3, 2, arrayviewfunc('retrieveValue', 's_paste'), true);. Any
     * exception, including a clipboard value that is neither an ObjectIdentifier nor a String,
     * shows the incompatibility dialog.
     */
    @SuppressWarnings("nls")
    @Override
    protected void doPaste(final int pasteType) {
        try {
            Object o = getDataToPaste();
            // A null clipboard value means there is nothing to paste, and the method does nothing.
            if (o != null) {
                boolean rowMajor = false;
                final String key;
                if (o instanceof ObjectIdentifier) {
                    // paste from object identifier
                    key = ((ObjectIdentifier) o).getKey();
                } else {
                    String tabbedText = (String) o;
                    Object[][] data = removeEmptyRowsFromData(SpreadsheetUtils.tabbedValuesToArray(tabbedText));

                    // 1 row on X Windows? Re-read the system clipboard.
                    if (data.length == 1 && PlatformInfo.isXWindows()) {
                        // When the parsed text has exactly one row on X Windows, the data is
                        // re-read from the AWT system clipboard instead; that helper returns null
                        // when no string flavor is offered.
                        data = getTabbedObjIgnoreExc();
                    }

                    rowMajor = true;
                    key = storeDataForPaste(data);
                }

                if (null != key) {
                    final int row = getSelectedRow() + 1;
                    final int column = getSelectedColumn() + 1;
                    final Cursor priorCursor = this.getCursor();
                    // The wait cursor stays until the CursorResetRunnable restores the saved
                    // cursor on the default path, or until the explicit reset after evalNoOutput
                    // returns on the non-default path.
                    this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    if (getVariable().isDefaultWorkspace()) {
                        // Default
                        StringBuilder sb = new StringBuilder();
                        sb.append("internal.matlab.array.StructArrayVariableEditorAdapter.");
                        sb.append(
                            "variableEditorPaste(");
                        sb.append(getVariableName()).append(", ");
                        sb.append("'").append(
                            getVariableName())
                            .append("', ");
                        sb.append(row).append(", ");
                        sb.append(column).append(", ");
                        sb.append("arrayviewfunc(").append("'retrieveValue', '").append(key).append("'), ");
                        // StringBuilder.append(boolean) writes true or false, which MATLAB reads
                        // as its logical true and false functions.
                        sb.append(rowMajor).append(");");
                        ((TabularObjectTableModel) getModel()).evalMatlabString(sb.toString(), false,
                            new CursorResetRunnable(priorCursor, this));
                    } else {
                        // Non-default workspace
                        StringBuilder sb = new StringBuilder();
                        sb.append("internal.matlab.array.StructArrayVariableEditorAdapter.");
                        sb.append(
                            "variableEditorPasteWorkspace(");
                        // Here the first argument is the workspace ID rather than a reference to
                        // the variable, and the variable name follows as a quoted string.
                        sb.append(getVariable().getWorkspaceID()).append(", ");
                        sb.append("'").append(getVariableName()).append("', ");
                        sb.append(row).append(", ");
                        sb.append(column).append(", ");
                        sb.append("arrayviewfunc(").append("'retrieveValue', '").append(key).append("'), ");
                        sb.append(rowMajor).append(");");
                        // This path runs through the user-action MCR and resets to the default
                        // cursor rather than to the one saved in priorCursor.
                        WorkspaceMCRProvider.getMCRForUserActions().evalNoOutput(sb.toString());
                        this.setCursor(Cursor.getDefaultCursor());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showPasteIncompatibilityMsg();
        }
    }

    /**
     * An insert-field request is carried out as a paste of the clipboard data into a new field.
     * The row argument is fixed at 1, and startColumn is the selected column + 1, plus one more
     * for INSERTCOLUMNS_RIGHT. Example: selected column 3 (0-based) gives 4, or 5 when inserting
     * to the right.
     */
    @SuppressWarnings("nls")
    @Override
    void doColumnInsert(TabularObjectTableModel.PasteType pasteType) {
        // We really want to paste rather than insert. The user will see "insert"
        final Object o = getDataToPaste();
        try {
            String key;
            boolean rowMajor = false;
            if (o instanceof ObjectIdentifier) {
                // paste from object identifier (internal only)
                key = ((ObjectIdentifier) o).getKey();
            } else {
                // Same text parsing, X Windows fallback and storage as in doPaste, with rowMajor
                // set to true.
                String tabbedText = (String) o;
                Object[][] data = removeEmptyRowsFromData(SpreadsheetUtils.tabbedValuesToArray(tabbedText));

                // 1 row on X Windows? Re-read the system clipboard.
                if (data.length == 1 && PlatformInfo.isXWindows()) {
                    data = getTabbedObjIgnoreExc();
                }

                rowMajor = true;
                key = storeDataForPaste(data);
            }

            if (null != key) {
                // Work out which column we are on and where we want to paste
                int startColumn = getSelectedColumn() + 1;
                if (pasteType == TabularObjectTableModel.PasteType.INSERTCOLUMNS_RIGHT) {
                    startColumn++;
                }
                final Cursor priorCursor = this.getCursor();
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                if (getVariable().isDefaultWorkspace()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("internal.matlab.array.StructArrayVariableEditorAdapter." );
                    sb.append(
                            "variableEditorInsert(");
                    sb.append(getVariableName()).append(", ");
                    sb.append("'").append(getVariableName()).append("', ");
                    // 'columns' names the dimension of the insertion; the two numbers after it are
                    // the row and column positions, with the unused one held at 1.
                    sb.append("'").append("columns").append("', ");
                    sb.append(1).append(", ");
                    sb.append(startColumn).append(", ");
                    sb.append("arrayviewfunc(").append("'retrieveValue', '").append(key).append("'), ");
                    sb.append(rowMajor).append(");");
                    ((TabularObjectTableModel) getModel()).evalMatlabString(sb.toString(), false,
                        new CursorResetRunnable(priorCursor, this));
                } else {
                    // Non-default workspace
                    StringBuilder sb = new StringBuilder();
                    sb.append("internal.matlab.array.StructArrayVariableEditorAdapter.");
                    sb.append(
                            "variableEditorInsertWorkspace(");
                    sb.append(getVariable().getWorkspaceID()).append(", ");
                    sb.append("'").append(getVariableName()).append("', ");
                    sb.append("'").append("columns").append("', ");
                    sb.append(1).append(", ");
                    sb.append(startColumn).append(", ");
                    sb.append("arrayviewfunc(").append("'retrieveValue', '").append(key).append("'), ");
                    sb.append(rowMajor).append(");");
                    WorkspaceMCRProvider.getMCRForUserActions().evalNoOutput(sb.toString());
                    this.setCursor(Cursor.getDefaultCursor());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showPasteIncompatibilityMsg();
        }
    }

    // Tolerate any exceptions when attempting to get the tabbed data from the system clipboard.
    private static Object[][] getTabbedObjIgnoreExc() {
        // Reads plain text from the AWT system clipboard and parses it like the other paste paths.
        // Returns null when no string flavor is offered or the contents are null, and a 0x0 array
        // when reading or parsing throws.
        final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Object[][] tabbedObj = null;
        try {
            if (clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
                Object contents = clipboard.getData(DataFlavor.stringFlavor);
                if (contents != null) {
                    final String tabbedText = (String) contents;
                    tabbedObj = removeEmptyRowsFromData(SpreadsheetUtils.tabbedValuesToArray(tabbedText));
                }
            }
        } catch (Exception e) {
            // Ignore it
            tabbedObj = new Object[0][0]; // won't cause errors
        }
        return tabbedObj;
    }

    /**
     * Inserts new elements from the clipboard data: startRow is the selected row + 1, plus one
     * more for INSERTROWS_BELOW, and the column argument is fixed at 1. Example: selected row 0
     * gives 1, or 2 when inserting below. The default-workspace command goes through
     * evalMatlabPasteExpression rather than evalMatlabString, and failures show the
     * incompatibility dialog without printing a stack trace.
     */
    @SuppressWarnings("nls")
    @Override
    void doRowInsert(TabularObjectTableModel.PasteType pasteType) {
        try {
            final Object o = getDataToPaste();
            boolean rowMajor = false;
            String key;
            if (o instanceof ObjectIdentifier) {
                // paste from object identifier (internal only)
                key = ((ObjectIdentifier) o).getKey();
            } else {
                String tabbedText = (String) o;
                Object[][] data = removeEmptyRowsFromData(SpreadsheetUtils.tabbedValuesToArray(tabbedText));

                // 1 row on X Windows? Re-read the system clipboard.
                if (data.length == 1 && PlatformInfo.isXWindows()) {
                    data = getTabbedObjIgnoreExc();
                }

                rowMajor = true;
                key = storeDataForPaste(data);
            }

            if (null != key) {
                int startRow = getSelectedRow() + 1;
                if (pasteType == TabularObjectTableModel.PasteType.INSERTROWS_BELOW) {
                    startRow++;
                }

                // Show a wait cursor while MATLAB processes the insert.
                final Cursor priorCursor = this.getCursor();
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                if (getVariable().isDefaultWorkspace()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("internal.matlab.array.StructArrayVariableEditorAdapter.");
                    sb.append(
                            "variableEditorInsert(");
                    sb.append(getVariableName()).append(", ");
                    sb.append("'").append(getVariableName()).append("', ");
                    sb.append("'").append("rows").append("', ");
                    sb.append(startRow).append(", ");
                    sb.append(1).append(", ");
                    sb.append("arrayviewfunc(").append("'retrieveValue', '").append(key).append("'), ");
                    sb.append(rowMajor).append(");");
                    ((TabularObjectTableModel) getModel()).evalMatlabPasteExpression(sb.toString(), new CursorResetRunnable(priorCursor, this));

                } else {
                    // Non-default workspace
                    StringBuilder sb = new StringBuilder();
                    sb.append("internal.matlab.array.StructArrayVariableEditorAdapter.");
                    sb.append(
                            "variableEditorInsertWorkspace(");
                    sb.append(getVariable().getWorkspaceID()).append(", ");
                    sb.append("'").append(getVariableName()).append("', ");
                    sb.append("'").append("rows").append("', ");
                    sb.append(startRow).append(", ");
                    sb.append(1).append(", ");
                    sb.append("arrayviewfunc(").append("'retrieveValue', '").append(key).append("'), ");
                    sb.append(rowMajor).append(");");
                    WorkspaceMCRProvider.getMCRForUserActions().evalNoOutput(sb.toString());
                    this.setCursor(Cursor.getDefaultCursor());
                }
            }
        } catch (final Exception ignored) {
            showPasteIncompatibilityMsg();
        }
    }

    /**
     * Puts a saved cursor back on a component when run. On the default-workspace path, the paste
     * and insert methods build one from the cursor in effect before the wait cursor and hand it to
     * the table model's evaluation methods.
     */
    private class CursorResetRunnable implements Runnable {

        private Cursor fCursor = null;
        private Component fComponent = null;

        CursorResetRunnable (final Cursor cursor, final Component comp) {
            fCursor = cursor;
            fComponent = comp;
        }

        public void run() {
            fComponent.setCursor(fCursor);
        }
    }

    /**
     * Derives the MATLAB-side storage key from the variable name and, when MATLAB is available,
     * stores the data under it with arrayviewfunc('storeValue', key, data). Dots become
     * underscores, and everything from the first '{' to the last '}' is removed greedily. Example:
     * s.a{2}.b gives s_a{2}_b_paste, then s_a_b_paste. The key is returned even when nothing was
     * stored, and the adapter commands later fetch the data with arrayviewfunc('retrieveValue',
     * key).
     */
    private String storeDataForPaste(final Object[][] pasteData) {
        String s = (getVariableName() + "_paste").replace('.', '_');
        if (s.contains("{")) {
            s = s.replaceAll("\\{.*\\}", "");
        }
        if (Matlab.isMatlabAvailable()) {
            Object[] args = new Object[] {
                "storeValue", s, pasteData
            };
            WorkspaceMCRProvider.getMCRForUserActions().fevalNoOutput("arrayviewfunc", args);
        }
        return s;
    }

    /**
     * Resets the cursor first because callers may arrive here with the wait cursor set; the error
     * dialog itself appears only when MATLAB is available.
     */
    private void showPasteIncompatibilityMsg() {
        setCursor(Cursor.getDefaultCursor());
        if (Matlab.isMatlabAvailable()) {
            MJOptionPane.showMessageDialog(MJOptionPane.getFrameForComponent(this),
                    ArrayUtils.getResource("structArray.PasteGeneralIncompatability"),
                    ArrayUtils.getResource("alert.Title"), MJOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Whenever a TabularObjectColumnModel is installed, it is kept in fTabularObjectColumnModel,
     * the shared listener fLSL is attached to its selection model, and its data is refreshed for
     * the current variable if MATLAB is available. Other column models are only passed to the
     * superclass.
     */
    @Override
    public void setColumnModel(TableColumnModel columnModel) {
        super.setColumnModel(columnModel);

        if (columnModel instanceof TabularObjectColumnModel) {
            fTabularObjectColumnModel = (TabularObjectColumnModel) columnModel;
            fTabularObjectColumnModel.getSelectionModel().addListSelectionListener(fLSL);

            // Make sure that the non-visible columns have been fixed up.
            if (Matlab.isMatlabAvailable()) {
                fTabularObjectColumnModel.updateData(getVariableName());
            }
        }
    }

    /**
     * function editCellAt prepare a given cell for editing.
     */
    @Override
    public boolean editCellAt(final int row, final int column, final EventObject event) {

        // There are two paths. A plain left double-click on a read-only ValueDataSection opens
        // that element's field in its own editor. Anything else is edited in place after the
        // shared editor is told whether the cell holds string data.
        Object o = getValueAt(row, column);

        // Interpret double-click as open variable.
        if ((o instanceof ValueDataSection)
                && (((IReadOnlyData) o).isReadOnly())
                && (event instanceof MouseEvent)
                && (((MouseEvent) event).getClickCount() == 2)
                && (((InputEvent) event).getModifiers() == MouseEvent.BUTTON1_MASK)) {

            // The column maps to its field group, and the row to the 1-based element index.
            // Example: row 0 in the group of field pos of variable s gives s(1).pos.
            final int fieldNumber = getTabularObjectColumnModel().getGroupIndex(column);
            final String fieldName = getTabularObjectColumnModel().getVariableName(fieldNumber);
            final String cellSubsref = getVariableName() + "(" + (row + 1) + ")." + fieldName;

            // Opening waits until MATLAB is idle. In a non-default workspace the model's
            // openVariable is tried first, and openVariableLater is the fallback when it returns
            // false; errors are only logged.
            Matlab.whenMatlabIdle(new Runnable() {

                @SuppressWarnings("nls")
                public void run() {
                    try {
                        final WorkspaceVariable workspaceVariable = new WorkspaceVariable(cellSubsref, getVariable().getWorkspaceID());
                        if (getVariable().isDefaultWorkspace()) {
                            // Default workspace
                            MLArrayEditorServices.openVariableLater(workspaceVariable);
                        } else {
                            // Non-default workspace
                            TabularObjectTableModel tabularObjectTableModel = (TabularObjectTableModel) getModel();
                            if (!tabularObjectTableModel.openVariable(cellSubsref)) {
                                MLArrayEditorServices.openVariableLater(workspaceVariable);
                            }
                        }
                    } catch (Exception e) {
                        Log.log(e.toString());
                    }
                }
            });

            return false; // Throw away processing for this event.
        }

        // Delegate the editing ability to the auto-selected editor
        // (based on CellClass), but have a different editor installed
        // for each type of cell.
        if (o == null) {
            // An empty cell borrows the value from row 0 of the same column to decide string
            // handling.
            o = getValueAt(0, column);
        }

        // This must run before super.editCellAt, because JTable fetches the editor component
        // during that call and StructCellEditor reads fIsString at that point.
        fStructCellEditor.setIsString((o instanceof StringScalar) || (o instanceof String));

        return super.editCellAt(row, column, event);
    }

    /**
     * Set up the context menu (called once).
     */
    @SuppressWarnings("nls")
    protected void setupContextMenu() {

        // Generic menu.
        fSelectionPopupMenu = new MJPopupMenu();

        // Edit Menu.
        fSelectionPopupMenu.add(getCutAction());
        // Cut, copy and paste form the fixed head of the popup; items appended after them by
        // refreshObjectSpecificPopup are counted and removed from the end on the next selection
        // change, so these three stay in place.
        fSelectionPopupMenu.add(getCopyAction());
        fSelectionPopupMenu.add(getPasteAction());
        fExtractMenu = new MJMenu(ArrayUtils.getResource("dataset.createfromselect"));
        fExtractMenu.setName("ExtractParent");

        // Insert menu options.
        this.setupInsertActions("structureArray");
        fInsertColumnAction.setComponentName("InsertAsNewField");
        fInsertColumnRightAction.setComponentName("InsertAsNewFieldRight");
        fInsertRowAction.setComponentName("InsertAsNewElement");
        fInsertRowBelowAction.setComponentName("InsertAsNewElementBelow");

        this.addContextMenuMouseListener();
    }

    /**
     * void updateForSelectionChange(String[])
     *
     * Called any time that the column selection changes. Whenever columns are selected or deselected
     * we need to update the context menu.
     */
    @Override
    protected void updateForSelectionChange(final @Nullable String[] selected) {

        // A null or empty selection disables all four extract actions; the constructor calls this
        // method with null to set that initial state.
        boolean enabled = (selected != null) ? (selected.length > 0) : false;

        // Enable the extract actions only when something is selected.
        fExtractStructArrayAction.setEnabled(enabled);
        fExtractVariableArrayAction.setEnabled(enabled);
        fExtractSeparateVarsAction.setEnabled(enabled);
        fExtractTableAction.setEnabled(enabled);

        // There may not be a context menu yet.
        if (null == fSelectionPopupMenu) {
            return;
        }

        // Removes the items appended by the previous call from the end of the popup.
        // fSPItemsAddedCount must equal exactly what was appended, or fixed items would be removed
        // or stale ones left behind.
        for (int i = 0; i < fSPItemsAddedCount; i++) {
            fSelectionPopupMenu.remove(fSelectionPopupMenu.getComponentCount() - 1);
        }

        // Reset before the early return below, so an empty selection leaves only the fixed items.
        fSPItemsAddedCount = 0;

        int nbSelectedColumns = getSelectedColumnCount();
        int nbSelectedRows = getSelectedRowCount();

        // if nothing is current selected then bail out.
        if (nbSelectedColumns <= 0 || nbSelectedRows <= 0) {
            return;
        }

        final boolean allColumns = isAllTabularObjectColumnsSelected();
        final boolean allRows = isAllTabularObjectRowsSelected();

        // Get the selected (possibly non-contiguous/distinct) group columns
        // for future use (e.g. when segregating different sized groups).
        final int[] selectedRows = restrictRowColumnSpecToValidRegion(getSelectedRows(), 0);
        // The second argument 0 restricts row indices and 1 restricts column indices, as in every
        // call in this class; the counts are retaken from the restricted arrays and may now be
        // zero.
        final int[] selectedColumns = restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1);
        nbSelectedColumns = selectedColumns.length;
        nbSelectedRows = selectedRows.length;

        // Menu items specific to the selected object columns.
        refreshObjectSpecificPopup(fSelectionPopupMenu, allRows, allColumns, nbSelectedRows, nbSelectedColumns, selected);
    }

    /*
     * Depending on what is selected, add in object specific menu items.
     */
    @SuppressWarnings("nls")
    private void refreshObjectSpecificPopup(final MJPopupMenu popupMenu, final boolean allRows,
            final boolean allColumns, final int nbSelectedRows,
            final int nbSelectedColumns, final String[] variableNames) {

        // Insert options.
        if (fEditable && (allColumns || allRows) && (!allColumns || !allRows)) {
            // Insert and delete items appear only when the table is editable and exactly one of
            // allRows and allColumns holds. Whole fields selected (allRows) give the two
            // insert-field actions plus delete-field; whole elements selected give the two
            // insert-element actions plus delete-element. Either way, 2 actions + 1 separator + 1
            // delete = 4 counted items.
            if (allRows) {
                popupMenu.add(fInsertColumnAction);
                popupMenu.add(fInsertColumnRightAction);
            } else {
                popupMenu.add(fInsertRowAction);
                popupMenu.add(fInsertRowBelowAction);
            }
            fSPItemsAddedCount += 2;
            popupMenu.addSeparator();
            fSPItemsAddedCount += 1;
            // Delete options.
            if (allRows) {
                popupMenu.add(fDeleteColumnAction);
                fSPItemsAddedCount += 1;
            }
            if (!allRows) {
                popupMenu.add(fDeleteRowAction);
                fSPItemsAddedCount += 1;
            }
        }

        // Every separator is counted because addSeparator appends a component to the popup. Clear
        // contents adds 2 items, sorting adds 3 (only for whole fields of sortable classes), and
        // the extract submenu adds 2, skipped under minimal menus.
        if (nbSelectedRows > 0 && nbSelectedColumns > 0) {
            // Clear Contents
            popupMenu.addSeparator();
            popupMenu.add(getClearContentsAction());
            fSPItemsAddedCount += 2;

            // Sort Menu options.
            if (allRows && isSortEnabled()) {
                popupMenu.addSeparator();
                popupMenu.add(fSortAscendingAction);
                popupMenu.add(fSortDescendingAction);
                fSPItemsAddedCount += 3;
            }

            if (!useMinimalMenus()) {
                // Extract Menu options.
                popupMenu.addSeparator();
                popupMenu.add(fExtractMenu);
                fSPItemsAddedCount += 2;

                if (Matlab.isMatlabAvailable()) {
                    if (null != variableNames && variableNames.length > 0) {
                        // A first selection string starting with '[' selects the numeric label,
                        // matching the bracket getSelectionExpression emits when asked for MATLAB
                        // array code. The submenu is refilled only when MATLAB is available and
                        // names were passed in.
                        configureExtractMenu(variableNames[0].startsWith("["), nbSelectedRows);
                    }
                }
            }
        }

        // Observers are notified on every call that gets this far, whether or not any items were
        // added.
        fObservable.notifyRegisteredObservers("StructArrayMenu: Done");
    }

    /**
     * Function configureExtractMenu Set up the extract menu.
     *
     * @param isDouble whether the selection is numeric.
     */
    private void configureExtractMenu(Boolean isDouble, int nbSelectedRows) {

        // Rebuilt from scratch each time. The struct action's label is singular for exactly one
        // selected row and plural otherwise, and it is followed by separate-variables,
        // numeric-or-cell array and table, in that order.
        fExtractMenu.removeAll();

        if (nbSelectedRows == 1) {
            fExtractStructArrayAction.setName(ArrayUtils.getResource("structureArray.newstruct"));
        } else {
            fExtractStructArrayAction.setName(ArrayUtils.getResource("structureArray.newstructarray"));
        }
        fExtractMenu.add(fExtractStructArrayAction);

        fExtractMenu.add(fExtractSeparateVarsAction);

        fExtractVariableArrayAction.setIsNumeric(isDouble);
        fExtractMenu.add(fExtractVariableArrayAction);

        fExtractMenu.add(fExtractTableAction);
    }

    /**
     * Sorting needs an editable table and at least one selected column, and every selected
     * column's MATLAB class must be double, char, logical or string. Example: a double field plus
     * a cell field gives false; a null class also gives false.
     */
    @Override
    public boolean isSortEnabled() {
        // Check if the columns contain numeric, char, logical or string data
        final int[] cols = restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1);
        if (!fEditable || cols == null || cols.length == 0) {
            return false;
        } else {
            for (final int col : cols) {
                String varClass = getVariableMatlabClass(col);
                if (varClass == null ||
                        !(varClass.equals("double") || varClass.equals("char") || varClass.equals("logical") || varClass.equals("string"))) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Function: getSelectionExpression Build up a Matlab equivalent string descibing the selection.
     *
     * @param matlabCode Produce a string with '[]' if true, '{}' otherwise.
     * @return Array of strings describing the selection
     */
    private String[] getSelectionExpression(final boolean matlabCode) {
        // Need to use grid row/cols
        final int[] rows = restrictRowColumnSpecToValidRegion(getSelectedRows(), 0);
        // Builds one MATLAB expression per selected field, indexed by the selected rows and
        // wrapped in [] for array code or {} otherwise; returns null when there is no field info
        // or no valid row. Examples for field x of s with matlabCode true: rows string 1,3 gives
        // [s([1,3]).x]; 2 gives [s(2).x]; an empty rows string gives [s.x] for the whole array.
        final List<TabularObjectColumnModel.VariableInfo> selectedVariableDetails = getTabularObjectColumnModel().getSelectedVariableInfo(getSelectedColumns());

        final List<String> selectionVariableStrings;
        if (selectedVariableDetails != null && rows != null && rows.length != 0) {
            selectionVariableStrings = new ArrayList<String>(selectedVariableDetails.size());
        } else {
            return null;
        }

        final int[] varSize = ((TabularObjectTableModel) getModel()).getVariableGridSize();
        final char bra = matlabCode ? '[' : '{';
        final char ket = matlabCode ? ']' : '}';
        String s = arrayToMatlabString(rows, varSize[0]);
        for (int i = 0; i < selectedVariableDetails.size(); i++) {
            String fieldName = selectedVariableDetails.get(i).getVarName();
            if (s.isEmpty()) {
                selectionVariableStrings.add(i, bra + getVariableName() + "." + fieldName + ket);
            } else if (s.contains(",")) {
                selectionVariableStrings.add(i, bra + getVariableName() + "([" + s + "])." + fieldName + ket);
            } else {
                selectionVariableStrings.add(i, bra + getVariableName() + "(" + s + ")." + fieldName + ket);
            }
        }
        return selectionVariableStrings.toArray(new String[selectionVariableStrings.size()]);
    }

    @Override
    public String getSelectionNameString() {
        return null;
    }

    /**
     * Returns the selection as an array of Strings that can be evaluated by Matlab.
     */
    @Override
    protected String[] getSelectionVariableStrings() {

        // Restricts the selection to the valid region and reduces it to intervals, returning null
        // if either side is empty. MATLAB is then asked, blocking for up to 5 seconds, whether the
        // selection is scalar numeric. True yields [] expressions from getSelectionExpression;
        // false, a timeout or an error yields {} expressions.
        int[] rows = getSelectedRows();
        int[] columns = getSelectedColumns();
        if (rows.length > 0 && columns.length > 0) {
            // Need to use grid row/cols
            rows = restrictRowColumnSpecToValidRegion(rows, 0);
            columns = restrictRowColumnSpecToValidRegion(columns, 1);
        } else {
            return null;
        }

        List<int[]> colIntervals = getSelectionIntervals(columns);
        List<int[]> rowIntervals = getSelectionIntervals(rows);
        if (colIntervals.isEmpty() || rowIntervals.isEmpty()) {
            return null;
        }

        // Check if the cell is scalar numeric
        String rowIntervalString = VarEditorDataProxyAdapter.getMatlabIntervalArrayString(rowIntervals);
        String colIntervalString = VarEditorDataProxyAdapter.getMatlabIntervalArrayString(colIntervals);
        final String varName = getVariableName();
        boolean isScalar = synchronousMatlabEval(rowIntervalString, colIntervalString, varName);
        return getSelectionExpression(isScalar);
    }

    /*
     * Performs MATLAB eval. Sends blocking request to MATLAB thread.
     */
    @SuppressWarnings("nls")
    private static boolean synchronousMatlabEval(final String rows_str, final String columns_str, final String varName) {

        // Runs the adapter's variableEditorIsScalarNumericSelection on the MATLAB event queue and
        // waits on the future for at most 5000 ms. Only a result of exactly one logical is used;
        // any other shape, an evaluation error, a timeout or an unavailable MATLAB gives false.
        // callOnEdt does nothing, so the answer reaches the caller only through the future.
        if (Matlab.isMatlabAvailable()) {
            final Future<Boolean> future = MatlabEventQueue.invoke(new MatlabCallable<Boolean>() {

                public void callOnEdt(final Boolean retVal, final boolean f) {
                }

                public Boolean call() {
                    boolean retVal = false;
                    try {
                        StringBuilder code = new StringBuilder();
                        code.append("internal.matlab.array.StructArrayVariableEditorAdapter.").
                            append("variableEditorIsScalarNumericSelection(").
                        append(varName).append(", ").
                        append(rows_str).append(", ").
                        append(columns_str).append(");");
                        boolean[] scalarNumeric = (boolean[]) Matlab.mtEval(code.toString(), 1);

                        if (scalarNumeric.length == 1) {
                            retVal = scalarNumeric[0];
                        }
                    } catch (Exception e) {
                        // Ignore
                    }
                    return Boolean.valueOf(retVal);
                }
            });

            try {
                return future.get(5000, TimeUnit.MILLISECONDS).booleanValue();
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /**
     * protected void doRegionCopy(ActionEvent)
     *
     * Copy the selected region from the table using a call to matlab. Need to send the
     * variable name with struct field name and braces (e.g. rather than send copyElementData(foo(1))
     * send copyElementData(foo(1).value)).
     */
    @SuppressWarnings("nls")
    protected void doRegionCopy(ActionEvent e) {

        // Returns without touching the clipboard when there is nothing to express. Otherwise the
        // per-field expressions are merged into one and wrapped, together with the variable name,
        // copy key and workspace ID, in an ObjectIdentifier, the same type getDataToPaste returns
        // when reading object data back.
        final String[] selectionVariableStrings = getSelectionVariableStrings();
        if (null == selectionVariableStrings || selectionVariableStrings.length == 0) {
            return;
        }

        // Create full variable name.
        final String fullArrayName = getFullSelectionVariableStrings(selectionVariableStrings);

        // Remember the key of this copy.
        fLastCopyKey = getCopyKey(getVariableName());

        // Create data with an implied copy, and populate the clipboard.
        final ObjectIdentifier objectIdentifier = new ObjectIdentifier(getVariableName(), fullArrayName, fLastCopyKey, getVariable().getWorkspaceID());
        this.populateClipboardFromIdentifier(objectIdentifier);
    }

    /**
     * protected void doRegionCut()
     *
     * Copy the selected region, then remove the selected fields or elements from the
     * variable using a call to matlab.
     */
    @SuppressWarnings("nls")
    protected void doRegionCut(ActionEvent e) {

        // Handle the the copy portion
        final int[] colSelection = restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1);
        // An empty row or column interval list aborts both copy and delete. When all rows are
        // selected, which is checked first, the selected fields are deleted as columns. When all
        // columns are selected, the selected elements are deleted as rows. Any other selection is
        // copied but not removed.
        final List<int[]> colIntervals = getSelectionIntervals(colSelection);
        final int[] rowSelection = restrictRowColumnSpecToValidRegion(getSelectedRows(), 0);
        final List<int[]> rowIntervals = getSelectionIntervals(rowSelection);
        if (colIntervals.isEmpty() || rowIntervals.isEmpty()) {
            return;
        }

        // First Copy the data
        doRegionCopy(e);

        // Now remove
        if (isAllTabularObjectRowsSelected()) {
            final MatlabWorker<String> deleteColumngWorker = createWorker(getVariableName(), StructArrayCutType.DELETE_COLUMN, colIntervals);
            deleteColumngWorker.start();
        } else if (isAllTabularObjectColumnsSelected()) {
            final MatlabWorker<String> deleteRowWorker = createWorker(getVariableName(), StructArrayCutType.DELETE_ROW, rowIntervals);
            deleteRowWorker.start();
        }
    }

    /**
     * Chooses which adapter delete-code function MatlabDeleteWorker calls.
     */
    private enum StructArrayCutType {
        DELETE_COLUMN, DELETE_ROW
     }

    private MatlabWorker<String> createWorker(final String name, StructArrayCutType cutType, List<int[]> intervals) {
        return new MatlabDeleteWorker(name, cutType, intervals);
    }

    /**
     * Generates deletion code on the MATLAB thread and evaluates it through the table model on the
     * event dispatch thread. The interval string is built in the constructor, so selection changes
     * after the worker is created do not affect it.
     */
    private class MatlabDeleteWorker extends MatlabWorker<String>{

        private final String fVariableName;
        private final String fIntervalArrayString;
        private final StructArrayCutType fCutType;

        MatlabDeleteWorker(final String variableName, StructArrayCutType cutType, List<int[]> intervals){
            fVariableName = variableName;
            fCutType = cutType;
            fIntervalArrayString = VarEditorDataProxyAdapter.getMatlabIntervalArrayString(intervals);
        }

        /**
         * Example for variable s cutting columns:
         * internal.matlab.array.StructArrayVariableEditorAdapter.variableEditorColumnDeleteCode(s,'s',<intervals>)
         * is run through feval of eval with one output, and that output is taken as a code string.
         * Any failure yields null.
         */
        @Override
        public String runOnMatlabThread() {
            String deleteFunctionName = fCutType == StructArrayCutType.DELETE_COLUMN ?
                    "variableEditorColumnDeleteCode" : "variableEditorRowDeleteCode";

            StringBuilder codeString = new StringBuilder();
            codeString.append("internal.matlab.array.StructArrayVariableEditorAdapter.");
            codeString.append(deleteFunctionName);
            codeString.append("(");
            codeString.append(fVariableName).append(",'").append(fVariableName).append("',");
            codeString.append(fIntervalArrayString);
            codeString.append(")");

            String result;
            try {
                result = (String) Matlab.mtFeval("eval", new Object[] {codeString.toString()}, 1);
            } catch (Exception e) {
                result = null;
            }
            return result;
        }

        /**
         * The string generated on the MATLAB thread is evaluated here through the table model.
         */
        @Override
        public void runOnAWTEventDispatchThread(String result) {
            ((TabularObjectTableModel) getModel()).evalMatlabString(result, false);
        }
    }

    /**
     * Stacks the field expressions vertically with semicolons, then applies the non-conjugate
     * transpose .'. Example: [s(2).x] and [s(2).y] become [ [s(2).x];[s(2).y]; ].'.
     */
    @SuppressWarnings("nls")
    private static String getFullSelectionVariableStrings(final String[] selectionVariableStrings) {
        final StringBuilder sb = new StringBuilder();
        sb.append("[ ");
        for (final String element : selectionVariableStrings) {
            sb.append(element);
            sb.append(";");
        }
        sb.append(" ].'");
        return sb.toString();
    }

    /**
     * Requests a STRUCTURE variable from the selection; configureExtractMenu relabels it by row
     * count.
     */
    private class ExtractStructArrayAction extends MJAbstractAction {
        ExtractStructArrayAction() {
            super(ArrayUtils.getResource("structureArray.newstructarray"));
        }

        public void actionPerformed(final ActionEvent e) {
            createVariables(INewVariableProvider.CreationParams.STRUCTURE);
        }
    }

    /**
     * Requests a TABLE variable from the selection.
     */
    private class ExtractTableAction extends MJAbstractAction {
        ExtractTableAction() {
            super(ArrayUtils.getResource("table.newdataset"));
        }

        public void actionPerformed(final ActionEvent e) {
            createVariables(INewVariableProvider.CreationParams.TABLE);
        }
    }

    /**
     * Class:ExtractVariableArrayAction Action to creates a numeric or cell array from the object
     * selection.
     */
    private class ExtractVariableArrayAction extends MJAbstractAction {
        /**
         * Defaults to numeric; setIsNumeric updates both this flag and the label, and
         * actionPerformed picks NUMERIC_ARRAY or CELL_ARRAY from it.
         */
        private boolean fIsNumeric = true;

        void setIsNumeric(final boolean enable) {
            fIsNumeric = enable;
            if (fIsNumeric) {
                setName(ArrayUtils.getResource("dataset.newnumeric"));
            } else {
                setName(ArrayUtils.getResource("dataset.newcell"));
            }
        }

        public void actionPerformed(final ActionEvent e) {
            if (fIsNumeric) {
                createVariables(INewVariableProvider.CreationParams.NUMERIC_ARRAY);
            } else {
                createVariables(INewVariableProvider.CreationParams.CELL_ARRAY);
            }
        }
    }

    /**
     * Class:ExtractSeparateVarsAction Creates new variables from the object selection.
     */
    private class ExtractSeparateVarsAction extends MJAbstractAction {
        /**
         * Requests SEPARATE_VARS creation from the selection.
         */
        ExtractSeparateVarsAction() {
            super(ArrayUtils.getResource("dataset.separatevars"));
        }

        public void actionPerformed(final ActionEvent e) {
            createVariables(INewVariableProvider.CreationParams.SEPARATE_VARS);
        }
    }

    /**
     * void createVariables(CreationParams)
     *
     * Create a set of new variables from the selection of the current object variable.
     */
    private void createVariables(final INewVariableProvider.CreationParams creationType) {

        // Stops quietly without a column model or with no selected rows or columns; the actual
        // creation is deferred until MATLAB is idle.
        final TabularObjectColumnModel columnModel = getTabularObjectColumnModel();
        if (null == columnModel) {
            return;
        }

        if (getSelectedRowCount() == 0 || getSelectedColumnCount() == 0) {
            return;
        }

        // The column model's selection model is temporarily replaced by a wrapper that forwards
        // minimum, maximum and isSelectedIndex queries to the original, so
        // getSelectedVariableNameArray reads the current selection through it; the original is
        // reinstalled afterwards.
        final ListSelectionModel currentSelectionModel = columnModel.getSelectionModel();
        final DefaultListSelectionModel tsm = new DefaultListSelectionModel() {
            public int getMinSelectionIndex() {
                return currentSelectionModel.getMinSelectionIndex();
            }

            public int getMaxSelectionIndex() {
                return currentSelectionModel.getMaxSelectionIndex();
            }

            public boolean isSelectedIndex(int index) {
                return currentSelectionModel.isSelectedIndex(index);
            }
        };

        columnModel.setSelectionModel(tsm);

        final String[] stringArray = getSelectedVariableNameArray();
        if (null == stringArray || stringArray.length == 0) {
            return;
        }

        columnModel.setSelectionModel(currentSelectionModel);

        // Rows and columns are re-read when the runnable executes, not when the action fired, and
        // an empty interval list on either side cancels creation. The model must implement
        // IUndoManagerProvider and return a WorkspaceUndoManager, which the data proxy receives
        // together with the variable and the intervals.
        Matlab.whenMatlabIdle(new Runnable() {
            public void run() {
                // On the Matlab thread
                List<int[]> rowIntervals = getSelectionIntervals(restrictRowColumnSpecToValidRegion(getSelectedRows(), 0));
                List<int[]> columnIntervals = getSelectionIntervals(restrictRowColumnSpecToValidRegion(getSelectedColumns(), 1));
                if (columnIntervals.isEmpty() || rowIntervals.isEmpty()) {
                    return;
                }
                WorkspaceUndoManager um = (WorkspaceUndoManager) ((IUndoManagerProvider) getModel()).getUndoManager();
                fDataProxy.createNewVariable(getVariable(), creationType, rowIntervals, columnIntervals, um);
            }
        });
    }

    /**
     * STRUCTURE, NUMERIC_ARRAY and TABLE are always present; SEPARATE_VARS is added only when the
     * group of the highest selected column is not before the group of the lowest. The
     * NUMERIC_ARRAY entry is the numeric-or-cell action, whose mode is set here from
     * isNumericSelection as a side effect, so no CELL_ARRAY key is added.
     */
    public Map<INewVariableProvider.CreationParams, MJAbstractAction> getCreationActions() {
        Map<INewVariableProvider.CreationParams, MJAbstractAction> actions = new EnumMap<INewVariableProvider.CreationParams, MJAbstractAction>(
                INewVariableProvider.CreationParams.class);

        actions.put(INewVariableProvider.CreationParams.STRUCTURE, fExtractStructArrayAction);

        // Separate variables for the selected groups.
        int startGroup = getTabularObjectColumnModel().getGroupIndex(getTabularObjectColumnModel().getSelectionModel()
                .getMinSelectionIndex());
        int endGroup = getTabularObjectColumnModel().getGroupIndex(getTabularObjectColumnModel().getSelectionModel()
                .getMaxSelectionIndex());
        if (endGroup >= startGroup) {
            actions.put(INewVariableProvider.CreationParams.SEPARATE_VARS, fExtractSeparateVarsAction);
        }

        // Is this a cell or numeric context?
        if (getTabularObjectColumnModel().isNumericSelection()) {
            fExtractVariableArrayAction.setIsNumeric(true);
        } else {
            fExtractVariableArrayAction.setIsNumeric(false);
        }

        actions.put(INewVariableProvider.CreationParams.NUMERIC_ARRAY, fExtractVariableArrayAction);
        actions.put(INewVariableProvider.CreationParams.TABLE, fExtractTableAction);

        return actions;
    }

    // Disable the metadata popup
    @Override
    protected MJPanel showMetadataPopup(final int row) {
        return null;
    }

    /**
     * Releases the struct extract action after the inherited cleanup.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        fExtractStructArrayAction = null;
    }

    /**
     * IHeaderRenderer createColumnHeaderRenderer(JTable)
     *
     * Override: It is anticipated that all tableviews and models have a specific header that is
     * tailored to its type
     */
    @Override
    @SuppressWarnings("nls")
    public IHeaderRenderer createColumnHeaderRenderer(final JTable table) {
        // The table must be a TabularObjectTable, or the cast throws; the renderer is also kept in
        // fHeaderRenderer.
        fHeaderRenderer = new StructArrayHeaderRenderer((TabularObjectTable) table, TabularObjectHeaderRenderer.Alignment.COLUMNS);
        return fHeaderRenderer;
    }

    /**
     * Builds a new row header renderer on each call without storing it.
     */
    public IHeaderRenderer createRowHeaderRenderer(final JTable table) {
        return new TabularObjectHeaderRenderer(table, TabularObjectHeaderRenderer.Alignment.ROWS, false, true);
    }

    /**
     * Delegates to the column model. isSortEnabled and the cell renderer both handle a null
     * result: sorting is refused and text is left-aligned.
     */
    protected String getVariableMatlabClass(int column) {
        return getTabularObjectColumnModel().getVariableMatlabClass(column);
    }

    /**
     * Cut, paste and clear contents follow fEditable alone, replacing whatever enablement the
     * inherited method set.
     */
    @Override
    protected void reexamineEditingActions() {
        super.reexamineEditingActions();
        getClearContentsAction().setEnabled(fEditable);
        getPasteAction().setEnabled(fEditable);
        getCutAction().setEnabled(fEditable);
    }

    /**
     * Minimal menus, or more than STRUCT_ARRAY_MAX_PLOT_NUM selected rows, return the inherited
     * STRINGS. Otherwise the selection expressions are built, which can block on MATLAB for up to
     * 5 seconds. Example: 10000 rows still produce expressions, 10001 do not.
     */
    @Override
    public String[] getGraphableNames() {
        if (useMinimalMenus()) {
            return STRINGS;
        }

        final int[] rows = restrictRowColumnSpecToValidRegion(getSelectedRows(), 0);
        if (rows.length > STRUCT_ARRAY_MAX_PLOT_NUM) {
            return STRINGS;
        } else {
            return getSelectionVariableStrings();
        }
    }

    /**
     * After the inherited styling, labels are aligned by the column's MATLAB class. Double and
     * logical are right-aligned. Classes ending in mixed get string-escape handling of their text,
     * with the alignment left as it was. All other classes, including an unknown one, are
     * left-aligned.
     */
    @Override
    protected void modifyTableCellRendererComponent(Object value, boolean isSelected, boolean hasFocus, int row, int column,
            JComponent component) {

        super.modifyTableCellRendererComponent(value, isSelected, hasFocus, row, column, component);

        if (component instanceof JLabel) {
            JLabel label = (JLabel) component;

            String varClass = getVariableMatlabClass(column);
            if (varClass != null) {
                if (varClass.equals("double") || varClass.equals("logical")) {
                    label.setHorizontalAlignment(SwingConstants.RIGHT);
                } else if (varClass.endsWith("mixed")) {
                    StringClassUtils.updateLabelForStringEscapes(label.getText(), label);
                } else {
                    label.setHorizontalAlignment(SwingConstants.LEFT);
                }
            } else {
                label.setHorizontalAlignment(SwingConstants.LEFT);
            }
        }
    }

    /**
     * A new StructCellEditor is created for the current format on each call, and one renderer and
     * one editor serve both StringScalar cells and every other Object cell; editCellAt configures
     * whichever editor was created last.
     */
    @Override
    protected void installEditorsAndRenderersForFormat() {
        StringCellRenderer fStringCellRenderer = new StringCellRenderer();
        fStructCellEditor = new StructCellEditor(getFormat());
        setDefaultRenderer(StringScalar.class, fStringCellRenderer);
        setDefaultEditor(StringScalar.class, fStructCellEditor);
        setDefaultRenderer(Object.class, fStringCellRenderer);
        setDefaultEditor(Object.class, fStructCellEditor);
    }

    /**
     * Text-field editor whose setup depends on fIsString, which editCellAt sets before each edit.
     * String cells get the string-editor treatment, ValueDataSection text goes through
     * moveToTextFieldEndIfTruncated, and complex scalars are right-aligned.
     */
    private class StructCellEditor extends SpreadsheetCellEditor {
        private boolean fIsString = false;

        StructCellEditor(final FormatIdentifier format) {
            super(new MJTextField(), format.getEditorIdentifier());
        }

        void setIsString(final boolean isString) {
            fIsString = isString;
        }

        /**
         * Only MJTextField components are adjusted, and fIsString takes precedence over the
         * value's own type. A ValueDataSection with neither a string nor a complex scalar value is
         * returned unchanged.
         */
        @Override
        public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row,
                final int column) {
            final Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);

            if (c instanceof MJTextField) {
                if (fIsString) {
                    StringCellEditor.updateStringCellEditorComponent((JTextComponent) c, value);
                } else if (value instanceof ValueDataSection) {
                    final ValueDataSection vds = (ValueDataSection) value;
                    if (vds.getString() != null) {
                        final JTextField textField = (JTextField) c;
                        final String stringVal = vds.getString();
                        StringCellEditor.moveToTextFieldEndIfTruncated(textField, stringVal);

                    } else if (vds.isComplexScalar()) {
                        final JTextField textField = (JTextField) c;
                        textField.setHorizontalAlignment(SwingConstants.RIGHT);
                    }
                }
            }
            return c;
        }
    }
}
