// Stand-in for the platform's spreadsheet table widget (com.mathworks.widgets.spreadsheet), written from its callers.
package com.mathworks.widgets.spreadsheet;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.widgets.spreadsheet.format.FormatIdentifier;
import com.mathworks.widgets.spreadsheet.format.FormattableDisplay;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A table that selects like a spreadsheet (cells, whole rows by the row header, whole columns by
 * the column header), shows numbers in a display format, and offers the row and column selections
 * as range selection models.
 */
public abstract class AbstractSpreadsheetTable extends com.mathworks.mwswing.MJTable implements FormattableDisplay, ISpreadsheetSelectionController {

    protected MJPopupMenu fSelectionPopupMenu;
    protected IHeaderRenderer fHeaderRenderer;
    protected SpreadsheetColor fSpreadsheetColor = new SpreadsheetColor(this);
    protected boolean fEditable = true;
    protected final SpreadsheetResultObservable fObservable = new SpreadsheetResultObservable();
    protected boolean fMotionOnEnter = true;
    protected int fMotionOnEnterDirection = 0;
    protected Action fSelectAllAction;
    protected java.awt.event.FocusListener fAFD;
    private boolean fHorizontalAutoScroll = true;
    private FormatIdentifier fFormat = FormatIdentifier.getDefaultInstance();
    private boolean fSelectionModeByHeader;
    private boolean fSelectedRowsFullySelected;
    private boolean fSelectedColumnsFullySelected;
    private CellLocation fAnchor;
    private final RangeSelection fRowSelection;
    private final RangeSelection fColumnSelection;

    protected AbstractSpreadsheetTable(TableModel model) {
        super(model);
        fRowSelection = new RangeSelection(getSelectionModel(), true);
        fColumnSelection = new RangeSelection(getColumnModel().getSelectionModel(), false);
        setCellSelectionEnabled(true);
        setAutoResizeMode(AUTO_RESIZE_OFF); // columns keep their widths, as in a spreadsheet
        getTableHeader().setReorderingAllowed(false);
        setupSelectionAsPerSpreadsheet();
        installFormatRenderers();
    }

    /** Cells are selected in blocks, rows and columns together. */
    protected void setupSelectionAsPerSpreadsheet() {
        setRowSelectionAllowed(true);
        setColumnSelectionAllowed(true);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    // ------------------------------------------------------------------ format

    public FormatIdentifier getFormat() {
        return fFormat;
    }

    public void setFormat(FormatIdentifier format) {
        fFormat = format;
        installEditorsAndRenderersForFormat();
        repaint();
    }

    /** Installs a renderer and an editor that show values in the current format. */
    protected void installEditorsAndRenderersForFormat() {
        installFormatRenderers();
    }

    private void installFormatRenderers() {
        setDefaultRenderer(Object.class, new SpreadsheetCellRenderer(getFormat()));
        setDefaultEditor(Object.class, new SpreadsheetCellEditor(new javax.swing.JTextField(), getFormat().getEditorIdentifier()));
    }

    // ------------------------------------------------------------------ selection

    /** Sorted indices as intervals {first, last}. */
    public static List<int[]> getSelectionIntervals(int[] indices) {
        return SpreadsheetUtils.getSelectionIntervals(indices);
    }

    public RangeSelectionModel getSpreadsheetRowSelectionModel() {
        return fRowSelection;
    }

    public RangeSelectionModel getSpreadsheetColumnSelectionModel() {
        return fColumnSelection;
    }

    /** The row (dim 0) or column (dim 1) indices of a selection that lie within the data. */
    public int[] restrictRowColumnSpecToValidRegion(int[] spec, int dim) {
        int limit = dim == 0 ? getLastDataRow() : getLastDataColumn();
        List<Integer> out = new ArrayList<Integer>();
        for (int i : spec)
            if (i <= limit)
                out.add(i);
        int[] r = new int[out.size()];
        for (int i = 0; i < r.length; i++)
            r[i] = out.get(i);
        return r;
    }

    /** The last row holding data: the data model's when it says, else the last row. */
    public int getLastDataRow() {
        TableModel m = getModel();
        if (m instanceof IDataBoundsSupplier)
            return ((IDataBoundsSupplier) m).getLastDataRow();
        if (m instanceof ResizingTableModelWrapper)
            return ((ResizingTableModelWrapper) m).getModel().getRowCount() - 1;
        return getRowCount() - 1;
    }

    public int getLastDataColumn() {
        TableModel m = getModel();
        if (m instanceof IDataBoundsSupplier)
            return ((IDataBoundsSupplier) m).getLastDataColumn();
        if (m instanceof ResizingTableModelWrapper)
            return ((ResizingTableModelWrapper) m).getModel().getColumnCount() - 1;
        return getColumnCount() - 1;
    }

    public boolean isSelectionModeByHeader() {
        return fSelectionModeByHeader;
    }

    public void setSelectionModeByHeader(boolean byHeader) {
        fSelectionModeByHeader = byHeader;
    }

    public CellLocation getAnchorLocation() {
        return fAnchor != null ? fAnchor
                : new CellLocation(getSelectionModel().getAnchorSelectionIndex(), getColumnModel().getSelectionModel().getAnchorSelectionIndex());
    }

    public void setAnchorLocation(CellLocation location) {
        fAnchor = location;
    }

    public void setSelectedRowsFullySelected(boolean full) {
        fSelectedRowsFullySelected = full;
    }

    public boolean getSelectedRowsFullySelected() {
        return fSelectedRowsFullySelected;
    }

    public void setSelectedColumnsFullySelected(boolean full) {
        fSelectedColumnsFullySelected = full;
    }

    public boolean getSelectedColumnsFullySelected() {
        return fSelectedColumnsFullySelected;
    }

    public void setDragSelectionEnabled(boolean enabled) {
        setDragEnabled(!enabled);
    }

    public void setRightSelectionEnabled(boolean enabled) {
    }

    // ------------------------------------------------------------------ Enter key motion

    public void setMotionOnEnter(boolean motion) {
        fMotionOnEnter = motion;
    }

    public boolean isMotionOnEnter() {
        return fMotionOnEnter;
    }

    public void setMotionOnEnterDirection(int direction) {
        fMotionOnEnterDirection = direction;
    }

    public int getMotionOnEnterDirection() {
        return fMotionOnEnterDirection;
    }

    // ------------------------------------------------------------------ actions and menus

    /** Binds an action's accelerator to it in this table's input and action maps. */
    public void registerWithInputMap(Action action) {
        Object name = action.getValue(Action.NAME);
        KeyStroke ks = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
        getActionMap().put(name, action);
        if (ks != null)
            getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ks, name);
    }

    /** Binds a key stroke to an action in this table's focused input map and action map. */
    public void registerWithInputMapNoKeyBindingManager(KeyStroke ks, Action action) {
        Object name = action.getValue(Action.NAME);
        getActionMap().put(name, action);
        getInputMap(JComponent.WHEN_FOCUSED).put(ks, name);
    }

    /** Whether key bindings come from the desktop's key binding manager; this stand-in has none. */
    public boolean useDeprecatedKeybindingManager() {
        return false;
    }

    /** Binds an action under a named key binding: its accelerator. */
    public void doKeybindingSetup(MJAbstractAction action, String bindingName) {
        registerWithInputMap(action);
    }

    /** Binds an action to the key with the platform's menu shortcut modifier (or none). */
    public void doDeprecatedKeybindingSetup(MJAbstractAction action, int keyCode, boolean menuShortcut) {
        int mask = menuShortcut ? java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() : 0;
        registerWithInputMapNoKeyBindingManager(KeyStroke.getKeyStroke(keyCode, mask), action);
    }

    /** Binds an action to a key stroke and, when given, a second one. */
    public void doDeprecatedKeybindingSetup(MJAbstractAction action, KeyStroke ks, KeyStroke alternate) {
        registerWithInputMapNoKeyBindingManager(ks, action);
        if (alternate != null) registerWithInputMapNoKeyBindingManager(alternate, action);
    }

    /** The spreadsheet's own key bindings: select all. */
    protected void bindKeysAsPerSpreadsheet() {
        registerWithInputMapNoKeyBindingManager(KeyStroke.getKeyStroke(KeyEvent.VK_A,
                java.awt.Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), new SelectAllAction(this));
    }

    /** Whether moving the selection scrolls the table sideways too. */
    public void setHorizontalAutoScrollEnabled(boolean enabled) {
        fHorizontalAutoScroll = enabled;
    }

    /** Scrolls so that the cell shows (only vertically when horizontal auto scroll is off). */
    public void scrollCellToVisible(int row, int column) {
        java.awt.Rectangle r = getCellRect(row, column, true);
        if (!fHorizontalAutoScroll) {
            java.awt.Rectangle visible = getVisibleRect();
            r.x = visible.x;
            r.width = visible.width;
        }
        scrollRectToVisible(r);
    }

    /** Selects every cell of a table. */
    public static class SelectAllAction extends MJAbstractAction {
        private final JTable fTable;

        public SelectAllAction(JTable table) {
            super("Select All");
            fTable = table;
        }

        public void actionPerformed(ActionEvent e) {
            fTable.selectAll();
        }
    }

    public void registerWithMapsUsingKeyBindingManager(MJAbstractAction action) {
        registerWithInputMap(action);
    }

    private MouseAdapter fContextMenuListener;

    /** Shows the selection popup menu on a popup click (one listener, however often asked). */
    public void addContextMenuMouseListener() {
        if (fContextMenuListener != null)
            return;
        addMouseListener(fContextMenuListener = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                processPossiblePopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                processPossiblePopup(e);
            }
        });
    }

    protected void processPossiblePopup(MouseEvent e) {
        if (e.isPopupTrigger() && fSelectionPopupMenu != null)
            fSelectionPopupMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    /** Called when the selection or the data changed: subclasses enable their actions. */
    protected void reexamineInsertDeleteEnablement() {
    }

    protected void reexamineEditingActions() {
    }

    public void valueChanged(ListSelectionEvent e) {
        super.valueChanged(e);
        if (fRowSelection != null && !e.getValueIsAdjusting()) {
            reexamineInsertDeleteEnablement();
            reexamineEditingActions();
        }
    }

    public void setEditable(boolean editable) {
        fEditable = editable;
        if (!editable)
            stopEditing();
    }

    public boolean isEditable() {
        return fEditable;
    }

    public boolean isCellEditable(int row, int column) {
        return fEditable && super.isCellEditable(row, column);
    }

    /** A cell edit started by typing replaces the cell's value, as in a spreadsheet; Escape starts none. */
    public boolean editCellAt(int row, int column, java.util.EventObject e) {
        if (e instanceof KeyEvent && ((KeyEvent) e).getKeyCode() == KeyEvent.VK_ESCAPE)
            return false;
        boolean editing = super.editCellAt(row, column, e);
        if (editing && e instanceof KeyEvent && ((KeyEvent) e).getKeyChar() != KeyEvent.CHAR_UNDEFINED
                && !Character.isISOControl(((KeyEvent) e).getKeyChar()) && getEditorComponent() instanceof javax.swing.text.JTextComponent)
            ((javax.swing.text.JTextComponent) getEditorComponent()).setText("");
        return editing;
    }

    /** Removes the window that shows a column being dragged, if one is showing. */
    protected void cleanupMoveWindow() {
    }

    /** Ends a cell edit in progress, keeping what was typed. */
    public void stopEditing() {
        if (isEditing())
            getCellEditor().stopCellEditing();
    }

    public boolean areOnlyEntireRowsSelected() {
        return getSelectedRowCount() > 0 && getSelectedColumnCount() == getColumnCount();
    }

    public boolean areOnlyEntireColumnsSelected() {
        return getSelectedColumnCount() > 0 && getSelectedRowCount() == getRowCount();
    }

    public void cleanup() {
        if (fHeaderRenderer != null)
            fHeaderRenderer.cleanup();
        if (getModel() instanceof ResizingTableModelWrapper)
            ((ResizingTableModelWrapper) getModel()).cleanup();
    }

    // ------------------------------------------------------------------ nested types

    /** The header of a spreadsheet's columns. */
    public static class SpreadsheetTableHeader extends JTableHeader {
        protected static final int HEADER_HEIGHT = 20;

        public SpreadsheetTableHeader(TableColumnModel columnModel) {
            super(columnModel);
        }
    }

    /** Tells that a table's model changed, or that making its content failed with an error. */
    public static class TableModelChangeEvent extends ChangeEvent {
        private final Throwable fError;

        public TableModelChangeEvent(Object source) {
            this(source, null);
        }

        public TableModelChangeEvent(Object source, Throwable error) {
            super(source);
            fError = error;
        }

        public Throwable getError() {
            return fError;
        }
    }

    /**
     * A keyboard navigation action that calls a public method (without arguments) of a handler.
     */
    public static class AnonNavigationAction extends MJAbstractAction {
        private final Object fHandler;
        private final Class<?> fHandlerClass;
        private final String fMethod;

        public AnonNavigationAction(JTable table, String name, int keyCode, int modifiers, boolean onPress,
                                    String method, Object handler, Class<?> handlerClass) {
            super(name);
            setAccelerator(KeyStroke.getKeyStroke(keyCode, modifiers, !onPress));
            fHandler = handler;
            fHandlerClass = handlerClass;
            fMethod = method;
        }

        /** Calls the table's own public method. */
        public AnonNavigationAction(JTable table, String name, int keyCode, int modifiers, boolean onPress, String method) {
            this(table, name, keyCode, modifiers, onPress, method, table, table.getClass());
        }

        public void actionPerformed(ActionEvent e) {
            try {
                Method m = fHandlerClass.getMethod(fMethod);
                m.invoke(fHandler);
            } catch (ReflectiveOperationException ex) {
                throw new IllegalStateException("No navigation method " + fMethod, ex);
            }
        }
    }

    /** A row or column selection model seen as index ranges. */
    private static final class RangeSelection implements RangeSelectionModel, ListSelectionListener {
        private final ListSelectionModel fModel;
        private final List<ChangeListener> fListeners = new CopyOnWriteArrayList<ChangeListener>();

        RangeSelection(ListSelectionModel model, boolean rows) {
            fModel = model;
            model.addListSelectionListener(this);
        }

        public String getSelectionRangeString() {
            List<Integer> sel = new ArrayList<Integer>();
            if (fModel.getMinSelectionIndex() >= 0)
                for (int i = fModel.getMinSelectionIndex(); i <= fModel.getMaxSelectionIndex(); i++)
                    if (fModel.isSelectedIndex(i))
                        sel.add(i);
            int[] a = new int[sel.size()];
            for (int i = 0; i < a.length; i++)
                a[i] = sel.get(i);
            return SpreadsheetUtils.getSelectionString(SpreadsheetUtils.getSelectionIntervals(a), -1);
        }

        public void setSelectionIntervals(List<int[]> intervals) {
            fModel.setValueIsAdjusting(true);
            fModel.clearSelection();
            for (int[] iv : intervals)
                fModel.addSelectionInterval(iv[0], iv[1]);
            fModel.setValueIsAdjusting(false);
        }

        public int getSelectionUpperLimit() {
            return fModel.getMaxSelectionIndex();
        }

        public void addSelectionRangeListener(ChangeListener l) {
            fListeners.add(l);
        }

        public void removeSelectionRangeListener(ChangeListener l) {
            fListeners.remove(l);
        }

        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting())
                return;
            ChangeEvent ce = new ChangeEvent(this);
            for (ChangeListener l : fListeners)
                l.stateChanged(ce);
        }
    }

    /**
     * Mouse handling of the table's column header: a press stops cell editing; a popup click
     * shows the table's popup menu.
     */
    protected abstract class AbstractTableHeaderMouseEventListener extends javax.swing.event.MouseInputAdapter {
        private final JTable fTable;

        protected AbstractTableHeaderMouseEventListener(JTable table) {
            fTable = table;
        }

        public void mousePressed(MouseEvent e) {
            if (fTable.isEditing() && fTable.getCellEditor() != null) {
                fTable.getCellEditor().stopCellEditing();
            }
        }

        /** Shows the popup menu when the event is a popup trigger; true when it was. */
        protected boolean processPossiblePopup(MouseEvent e) {
            if (!e.isPopupTrigger()) return false;
            AbstractSpreadsheetTable.this.processPossiblePopup(e);
            return true;
        }
    }
}
