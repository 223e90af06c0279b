// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.widgets.spreadsheet.format.SupplementalFormatterFactory;
import com.mathworks.widgets.spreadsheet.format.Formatter;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.util.List;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.undo.UndoManager;

/**
 * A spreadsheet table with the editing commands of a spreadsheet: cut, copy and paste of cell
 * blocks as tab-separated text, clear, insert and delete of rows and columns, select all, undo
 * and redo. Each command works through the interfaces that the table's model implements.
 */
public class SpreadsheetTable extends AbstractSpreadsheetTable
        implements IClipboardOpProvider, ISelectionOpProvider, IUndoOpProvider {

    private static final int MENU = com.mathworks.mwswing.MJAbstractAction.MENU_SHORTCUT_KEY_MASK;

    private final MJAbstractAction fCutAction = new Command("Cut", KeyEvent.VK_X) {
        public void actionPerformed(ActionEvent e) {
            copySelection();
            clearSelection(true);
        }
    };
    private final MJAbstractAction fCopyAction = new Command("Copy", KeyEvent.VK_C) {
        public void actionPerformed(ActionEvent e) {
            copySelection();
        }
    };
    private final MJAbstractAction fPasteAction = new Command("Paste", KeyEvent.VK_V) {
        public void actionPerformed(ActionEvent e) {
            doPaste(0);
        }
    };
    private final MJAbstractAction fExcelPasteAction = new Command("Paste Excel Data", 0) {
        public void actionPerformed(ActionEvent e) {
            doPaste(0);
        }
    };
    private final MJAbstractAction fSelectAllAction = new Command("Select All", KeyEvent.VK_A) {
        public void actionPerformed(ActionEvent e) {
            selectAll();
        }
    };
    private final MJAbstractAction fClearContentsAction = new Command("Clear Contents", 0) {
        public void actionPerformed(ActionEvent e) {
            clearSelection(true);
        }
    };
    private final MJAbstractAction fInsertAction = new Command("Insert", 0) {
        public void actionPerformed(ActionEvent e) {
            TableModel m = getModel();
            if (m instanceof IRowController && getSelectedRowCount() > 0)
                ((IRowController) m).insertRows(getSelectedRows());
            else if (m instanceof IColumnController && getSelectedColumnCount() > 0)
                ((IColumnController) m).insertColumns(getSelectedColumns());
        }
    };
    private final MJAbstractAction fDeleteAction = new Command("Delete", 0) {
        public void actionPerformed(ActionEvent e) {
            TableModel m = getModel();
            if (m instanceof IRowController && getSelectedRowCount() > 0)
                ((IRowController) m).deleteRows(getSelectedRows());
            else if (m instanceof IColumnController && getSelectedColumnCount() > 0)
                ((IColumnController) m).deleteColumns(getSelectedColumns());
        }
    };
    private final MJAbstractAction fUndoAction = new Command("Undo", KeyEvent.VK_Z) {
        public void actionPerformed(ActionEvent e) {
            UndoManager um = undoManager();
            if (um != null && um.canUndo())
                um.undo();
        }
    };
    private final MJAbstractAction fRedoAction = new Command("Redo", KeyEvent.VK_Y) {
        public void actionPerformed(ActionEvent e) {
            UndoManager um = undoManager();
            if (um != null && um.canRedo())
                um.redo();
        }
    };

    public SpreadsheetTable() {
        this(new DefaultTableModel(0, 0));
    }

    /** An empty table of the given number of rows and columns. */
    public SpreadsheetTable(int rows, int columns) {
        this(new DefaultTableModel(rows, columns));
    }

    public SpreadsheetTable(TableModel model) {
        super(model);
        for (Action a : new Action[] { fCutAction, fCopyAction, fPasteAction, fSelectAllAction, fUndoAction, fRedoAction })
            registerWithInputMap(a);
        // The desktop's Edit menu and quick access bar run the focused component's "undo" and "redo".
        getActionMap().put("undo", fUndoAction);
        getActionMap().put("redo", fRedoAction);
        // The selection's context menu: the clipboard actions; subclasses add their own items.
        fSelectionPopupMenu = new com.mathworks.mwswing.MJPopupMenu();
        for (Action a : new Action[] { fCutAction, fCopyAction, fPasteAction })
            fSelectionPopupMenu.add(a);
        addContextMenuMouseListener();
    }

    private final com.mathworks.widgets.spreadsheet.color.ColorArrayTableModel fCellColors = new com.mathworks.widgets.spreadsheet.color.ColorArrayTableModel();
    private final com.mathworks.widgets.spreadsheet.color.ColorArrayTableModel fBorderColors = new com.mathworks.widgets.spreadsheet.color.ColorArrayTableModel();

    /** The colour layers of the cells' backgrounds (e.g. brushing marks). */
    public com.mathworks.widgets.spreadsheet.color.ColorArrayTableModel getCellColorArrayTableModel() {
        return fCellColors;
    }

    private final java.util.Set<java.awt.Component> fColouredRenderers = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());

    /**
     * A cell that a colour layer marks (e.g. a brushed row) shows the last layer's colour; a
     * renderer that showed one gets the table's own colours back for the other cells.
     */
    @Override
    public java.awt.Component prepareRenderer(javax.swing.table.TableCellRenderer renderer, int row, int column) {
        java.awt.Component c = super.prepareRenderer(renderer, row, column);
        java.awt.Color[] colors = fCellColors.getColorsAt(row, column);
        if (colors.length > 0) {
            c.setBackground(colors[colors.length - 1]);
            fColouredRenderers.add(c);
        } else if (fColouredRenderers.contains(c)) {
            c.setBackground(isCellSelected(row, column) ? getSelectionBackground() : getBackground());
        }
        return c;
    }

    /** The colour layers of the cells' borders. */
    public com.mathworks.widgets.spreadsheet.color.ColorArrayTableModel getBorderColorArrayTableModel() {
        return fBorderColors;
    }

    /** The colour scheme (0: the standard one); this table uses the look and feel's colours. */
    public void setScheme(int scheme) {
    }

    private UndoManager undoManager() {
        return getModel() instanceof IUndoManagerProvider ? ((IUndoManagerProvider) getModel()).getUndoManager() : null;
    }

    public Action getCutAction() { return fCutAction; }
    public Action getCopyAction() { return fCopyAction; }
    public Action getPasteAction() { return fPasteAction; }
    public Action getExcelPasteAction() { return fExcelPasteAction; }
    public Action getSelectAllAction() { return fSelectAllAction; }
    public Action getClearContentsAction() { return fClearContentsAction; }
    public Action getInsertAction() { return fInsertAction; }
    public Action getDeleteAction() { return fDeleteAction; }

    /** The insert and delete actions made so far, by scope; subclasses list them in their popup menus. */
    protected final java.util.Map<IRegionOpProvider.Scope, MJAbstractAction> fInsertActions =
            new java.util.EnumMap<IRegionOpProvider.Scope, MJAbstractAction>(IRegionOpProvider.Scope.class);
    protected final java.util.Map<IRegionOpProvider.Scope, MJAbstractAction> fDeleteActions =
            new java.util.EnumMap<IRegionOpProvider.Scope, MJAbstractAction>(IRegionOpProvider.Scope.class);
    protected int fNumInsertDeleteItemsAdded = 0;
    protected int fInsertDeleteStartIndex = 0;
    protected final javax.swing.JPopupMenu.Separator fInsertDeleteSeparator = new javax.swing.JPopupMenu.Separator();

    /** Inserts rows (above, or below) or columns (to the left of, or to the right of) the selection, by the model's controllers. */
    public Action getInsertAction(final IRegionOpProvider.Scope scope, int count) {
        MJAbstractAction a = fInsertActions.get(scope);
        if (a == null) {
            a = new Command("Insert " + scope.getLabel().replaceAll("(?<=[a-z])(?=[A-Z])", " "), 0) {
                public void actionPerformed(ActionEvent e) {
                    regionOp(scope, true);
                }
            };
            fInsertActions.put(scope, a);
        }
        return a;
    }

    public Action getDeleteAction(final IRegionOpProvider.Scope scope, int count) {
        MJAbstractAction a = fDeleteActions.get(scope);
        if (a == null) {
            a = new Command("Delete " + scope.getLabel().replaceAll("(?<=[a-z])(?=[A-Z])", " "), 0) {
                public void actionPerformed(ActionEvent e) {
                    regionOp(scope, false);
                }
            };
            fDeleteActions.put(scope, a);
        }
        return a;
    }

    private void regionOp(IRegionOpProvider.Scope scope, boolean insert) {
        TableModel m = getModel();
        int[] rows = getSelectedRows();
        int[] cols = getSelectedColumns();
        // below and to the right: the new rows or columns go before the ones after the selection
        for (int i = 0; insert && scope == IRegionOpProvider.Scope.ROWS_BELOW && i < rows.length; i++) rows[i]++;
        for (int i = 0; insert && scope == IRegionOpProvider.Scope.COLUMNS_TO_THE_RIGHT && i < cols.length; i++) cols[i]++;
        switch (scope) {
            case ROWS:
            case ROWS_BELOW:
                if (m instanceof IRowController) {
                    if (insert) ((IRowController) m).insertRows(rows); else ((IRowController) m).deleteRows(rows);
                }
                break;
            case COLUMNS:
            case COLUMNS_TO_THE_RIGHT:
                if (m instanceof IColumnController) {
                    if (insert) ((IColumnController) m).insertColumns(cols); else ((IColumnController) m).deleteColumns(cols);
                }
                break;
            default:
                if (m instanceof IRegionController) {
                    if (insert) ((IRegionController) m).insertRegion(rows, cols, 0); else ((IRegionController) m).deleteRegion(rows, cols, 0);
                }
        }
    }
    public Action getUndoAction() { return fUndoAction; }
    public Action getRedoAction() { return fRedoAction; }

    /** The selected block as tab-separated text, in full precision. */
    protected String getSelectionText() {
        int[] rows = getSelectedRows();
        int[] cols = getSelectedColumns();
        Formatter f = SupplementalFormatterFactory.getClipboardFormatter(SpreadsheetPrefs.getDecimalSeparator());
        StringBuilder sb = new StringBuilder();
        for (int r : rows) {
            for (int c = 0; c < cols.length; c++) {
                if (c > 0)
                    sb.append('\t');
                sb.append(f.format(getValueAt(r, cols[c])));
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    protected void copySelection() {
        StringSelection s = new StringSelection(getSelectionText());
        try {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(s, null);
        } catch (Exception e) {
            // no system clipboard (headless)
        }
        fObservable.notifyRegisteredObservers("Copy: Done");
    }

    private void clearSelection(boolean notify) {
        TableModel m = getModel();
        if (m instanceof IDataClearer)
            ((IDataClearer) m).clearRegion(getSelectedRows(), getSelectedColumns());
        if (notify)
            fObservable.notifyRegisteredObservers("ClearContents: Done");
    }

    /** The clipboard's content: its text, or null. */
    protected Object getDataToPaste() {
        try {
            Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
            if (cb.isDataFlavorAvailable(DataFlavor.stringFlavor))
                return cb.getData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            // no system clipboard (headless) or nothing to read
        }
        return null;
    }

    /** Pastes the clipboard's cells at the selected cell. */
    protected void doPaste(int flags) {
        Object o = getDataToPaste();
        if (!(o instanceof String))
            return;
        pasteValues(SpreadsheetUtils.tabbedValuesToArray((String) o));
    }

    protected void pasteValues(Object[][] values) {
        if (values.length == 0)
            return;
        int row = Math.max(0, getSelectionModel().getMinSelectionIndex());
        int col = Math.max(0, getColumnModel().getSelectionModel().getMinSelectionIndex());
        TableModel m = getModel();
        if (m instanceof IBlockValueSetter) {
            ((IBlockValueSetter) m).setValuesAt(values, row, col);
        } else {
            for (int r = 0; r < values.length; r++)
                for (int c = 0; c < values[r].length; c++)
                    m.setValueAt(values[r][c], row + r, col + c);
        }
        fObservable.notifyRegisteredObservers("Paste: Done");
    }

    /** A spreadsheet command with a standard name and shortcut. */
    private abstract class Command extends MJAbstractAction {
        Command(String name, int key) {
            super(name);
            setComponentName(name.replace(" ", ""));
            if (key != 0)
                setAccelerator(KeyStroke.getKeyStroke(key, MENU));
        }
    }

    /** Marks the mouse listener on the column header that selects whole columns. */
    public static class TableHeaderMouseEventListener extends MouseAdapter {
    }

    /** Restores a table's cursor once a copy to the clipboard has finished. */
    public static class CopyChangeListener implements ChangeListener {
        private final JComponent fComponent;
        private final Cursor fCursor;

        public CopyChangeListener(JComponent component, Cursor cursor) {
            fComponent = component;
            fCursor = cursor;
        }

        public void stateChanged(ChangeEvent e) {
            fComponent.setCursor(fCursor);
        }
    }
}
