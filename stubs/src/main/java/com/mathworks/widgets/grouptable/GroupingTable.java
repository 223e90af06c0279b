// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mwswing.MJTable;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.ClosableToolTipData;
import com.mathworks.widgets.WorkMonitor;
import com.mathworks.widgets.grouptable.transfer.ReceiveHandler;
import com.mathworks.widgets.grouptable.transfer.SendHandler;
import com.mathworks.widgets.grouptable.transfer.Transfer;

import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A table of items grouped under headings, with nested rows for expanded items, in-place editing
 * through the columns' editors, and copy, cut and paste through send and receive handlers.
 */
public class GroupingTable<T> extends MJTable {
    private static final Clipboard sLocalClipboard = new Clipboard("grouping table");

    private final GroupingTableModel<T> fModel;
    private final List<GroupingTableSelectionListener<T>> fSelectionListeners =
            new CopyOnWriteArrayList<GroupingTableSelectionListener<T>>();
    private final List<SendHandler<T>> fSendHandlers = new ArrayList<SendHandler<T>>();
    private final List<ReceiveHandler<T>> fReceiveHandlers = new ArrayList<ReceiveHandler<T>>();
    private final List<ParameterRunnable<T>> fAfterNextEdit = new ArrayList<ParameterRunnable<T>>();
    private final List<TreeWillExpandListener> fTreeWillExpandListeners = new ArrayList<TreeWillExpandListener>();
    private final WorkMonitor fWorkMonitor;
    private EditOnClickHandler fEditOnClickHandler;
    private int fIndent = 16;
    private String fMessageText;
    private boolean fAddedToClient;
    private boolean fLastCopyWasCut;
    private TableCellEditor fActiveEditor;

    public GroupingTable(GroupingTableModel<T> model) {
        super();
        fModel = model;
        fWorkMonitor = model.getWorkMonitor() == null ? new WorkMonitor() : model.getWorkMonitor();
        setModel(model);
        setShowGrid(false);
        setFillsViewportHeight(true);
        // A column with a header icon shows the icon in its header, in place of its name.
        final TableCellRenderer header = getTableHeader().getDefaultRenderer();
        getTableHeader().setDefaultRenderer(new TableCellRenderer() {
            public Component getTableCellRendererComponent(javax.swing.JTable table, Object value, boolean selected,
                                                           boolean focused, int row, int column) {
                Icon icon = fModel.getConfiguration().getVisibleColumn(convertColumnIndexToModel(column)).getHeaderIcon();
                Component c = header.getTableCellRendererComponent(table, icon == null ? value : "", selected, focused, row, column);
                if (c instanceof javax.swing.JLabel) {
                    ((javax.swing.JLabel) c).setIcon(icon);
                }
                return c;
            }
        });
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (!e.getValueIsAdjusting()) {
                    List<T> selected = getSelectedItems();
                    for (GroupingTableSelectionListener<T> listener : fSelectionListeners) {
                        listener.valueChanged(selected);
                    }
                }
            }
        });
        ToolTipSupport.install(this);
        installHeaderMenu();
    }

    /**
     * A click on a column's header sorts by that column (again: the other way); the header's popup
     * groups the rows by a column's grouping modes and shows or hides columns.
     */
    private void installHeaderMenu() {
        getTableHeader().addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showMenu(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showMenu(e);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                int column = getTableHeader().columnAtPoint(e.getPoint());
                if (SwingUtilities.isLeftMouseButton(e) && column >= 0 && !e.isPopupTrigger()) {
                    GroupingTableColumn<T> sortBy = getConfiguration().getVisibleColumn(convertColumnIndexToModel(column));
                    boolean same = sortBy.equals(getConfiguration().getSortColumn());
                    getConfiguration().setSortColumnAndDescending(sortBy, same && !getConfiguration().isSortedDescending());
                }
            }

            private void showMenu(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    getTableHeader().setDraggedColumn(null); // the menu takes the release that would end a drag
                    createHeaderMenu().show(getTableHeader(), e.getX(), e.getY());
                }
            }
        });
    }

    private javax.swing.JPopupMenu createHeaderMenu() {
        final GroupingTableConfiguration<T> config = getConfiguration();
        javax.swing.JPopupMenu menu = new javax.swing.JPopupMenu();
        javax.swing.JMenu groupBy = new javax.swing.JMenu("Group By");
        javax.swing.JRadioButtonMenuItem none = new javax.swing.JRadioButtonMenuItem("No Grouping", config.getGroupMode() == null);
        none.addActionListener(e -> config.setGroupMode(null, null));
        groupBy.add(none);
        java.util.Set<String> keys = new java.util.HashSet<String>();
        for (final GroupingTableColumn<T> column : config.getAllColumns()) {
            for (final GroupingMode<T> mode : column.getGroupingModes()) {
                if (!keys.add(mode.getKey())) {
                    continue; // two columns may group alike (e.g. by type)
                }
                javax.swing.JRadioButtonMenuItem item = new javax.swing.JRadioButtonMenuItem(mode.getName(), mode.equals(config.getGroupMode()));
                item.addActionListener(e -> config.setGroupMode(column, mode));
                groupBy.add(item);
            }
        }
        menu.add(groupBy);
        menu.addSeparator();
        for (final GroupingTableColumn<T> column : config.getAllColumns()) {
            final boolean shown = config.getVisibleColumns().contains(column);
            javax.swing.JCheckBoxMenuItem item = new javax.swing.JCheckBoxMenuItem(
                    column.getHeaderIcon() == null ? column.getName() : null, column.getHeaderIcon(), shown);
            // the last shown column stays
            item.setEnabled(!shown || config.getVisibleColumns().size() > 1);
            item.addActionListener(e -> config.setColumnVisible(column, !shown));
            menu.add(item);
        }
        return menu;
    }

    public GroupingTableModel<T> getGroupingModel() {
        return fModel;
    }

    public GroupingTableConfiguration<T> getConfiguration() {
        return fModel.getConfiguration();
    }

    public GroupingTableRow<T> getRowAt(int row) {
        return fModel.getRowAt(row);
    }

    public T getItem(int row) {
        return fModel.getItem(row);
    }

    /** The item of the row (null for a group heading). */
    public T get(int row) {
        return fModel.getItem(row);
    }

    public int getRowIndex(GroupingTableRow<?> row) {
        return fModel.getRowIndex(row);
    }

    /** The items of the selected rows (group headings left out), in row order. */
    public List<T> getSelectedItems() {
        List<T> items = new ArrayList<T>();
        for (int row : getSelectedRows()) {
            T item = fModel.getItem(row);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    public void addSelectionListener(GroupingTableSelectionListener<T> listener) {
        fSelectionListeners.add(listener);
    }

    public void removeSelectionListener(GroupingTableSelectionListener<T> listener) {
        fSelectionListeners.remove(listener);
    }

    public void addTreeWillExpandListener(TreeWillExpandListener listener) {
        fTreeWillExpandListeners.add(listener);
    }

    public void expandRow(int row, boolean expand) {
        fModel.expandRow(row, expand);
    }

    /** Closes every open group and every expanded item of the first level. */
    public void collapseFirstLevel() {
        for (int row = getRowCount() - 1; row >= 0; row--) {
            GroupingTableRow<T> tableRow = getRowAt(row);
            if (tableRow != null && tableRow.getLevel() <= 1 && tableRow.isExpanded() && !tableRow.isGroupRow()) {
                fModel.expandRow(row, false);
            }
        }
        getConfiguration().collapseAllGroups();
    }

    public int getIndent() {
        return fIndent;
    }

    public void setIndent(int indent) {
        fIndent = indent;
        repaint();
    }

    public int getLineHeight() {
        return getFontMetrics(getFont()).getHeight();
    }

    /** Fits the row height to the font and the visible vertical attributes. */
    public void adjustRowHeight() {
        int lines = 1 + getConfiguration().getVisibleVerticalAttributeCount();
        setRowHeight(Math.max(16, lines * getLineHeight() + 2));
    }

    /** True when the point is right of the row's indentation (on the item, not its nesting space). */
    public boolean isRightOfIndentation(Point point) {
        int row = rowAtPoint(point);
        GroupingTableRow<T> tableRow = getRowAt(row);
        return tableRow != null && point.x >= tableRow.getLevel() * fIndent;
    }

    public void setAddedToClient() {
        fAddedToClient = true;
    }


    public WorkMonitor getWorkMonitor() {
        return fWorkMonitor;
    }

    public void addToWorkMonitor(Status status) {
        fWorkMonitor.add(status);
    }

    /** A message shown in place of the rows (e.g. "This folder is empty"); null for none. */
    public void setMessageText(String text) {
        fMessageText = text;
        repaint();
    }


    /** Draws the message text over an empty table. */
    @Override
    protected void paintComponent(java.awt.Graphics g) {
        super.paintComponent(g);
        if (fMessageText != null && getRowCount() == 0) {
            g.setColor(java.awt.Color.GRAY);
            g.drawString(fMessageText, 8, getFontMetrics(getFont()).getAscent() + 8);
        }
    }

    public EditOnClickHandler getEditOnClickHandler() {
        return fEditOnClickHandler;
    }

    public void setEditOnClickHandler(EditOnClickHandler handler) {
        fEditOnClickHandler = handler;
    }

    /** Runs the runnable after the row changes already posted have been made. */
    public void continueAfterPendingTransactions(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    // --- rendering -------------------------------------------------------------------------

    @Override
    public TableCellRenderer getCellRenderer(final int row, final int column) {
        final GroupingTableRow<T> tableRow = getRowAt(row);
        final GroupingTableColumn<T> gtColumn = getConfiguration().getVisibleColumn(convertColumnIndexToModel(column));
        final TableCellRenderer renderer = gtColumn.getCellRenderer(tableRow != null && tableRow.isGroupRow(), column == 0);
        return new NonRectangularCellRenderer() {
            public boolean allowRightClickSelection(Point point) {
                java.awt.Rectangle cell = getCellRect(row, column, false);
                Component shown = getTableCellRendererComponent(GroupingTable.this, getValueAt(row, column), false, false, row, column);
                return point.x >= cell.x && point.x < cell.x + shown.getPreferredSize().width;
            }

            public Component getTableCellRendererComponent(javax.swing.JTable table, Object value, boolean selected,
                                                           boolean focused, int r, int c) {
                Component component = renderer.getTableCellRendererComponent(table, value, selected, focused, r, c);
                if (component instanceof JLabel && c == 0 && tableRow != null) {
                    ((JLabel) component).setBorder(BorderFactory.createEmptyBorder(0, tableRow.getLevel() * fIndent, 0, 0));
                }
                if (component instanceof JComponent && tableRow != null && !tableRow.isGroupRow()) {
                    DisplayEffects effects = getDisplayEffects(tableRow.getItem());
                    if (effects != null && !selected) {
                        component.setForeground(effects.getColorStyle().getForegroundColor((JComponent) component));
                        if (component instanceof JLabel) {
                            ((JLabel) component).setIcon(effects.getColorStyle().getIcon((JComponent) component, ((JLabel) component).getIcon()));
                        }
                    }
                }
                return component;
            }
        };
    }

    private DisplayEffects getDisplayEffects(T item) {
        List<T> items = new ArrayList<T>();
        items.add(item);
        for (Affordance<T> affordance : getConfiguration().getAffordances()) {
            Map<T, DisplayEffects> effects = affordance.getDisplayEffects(items);
            if (effects != null && effects.get(item) != null) {
                return effects.get(item);
            }
        }
        return null;
    }

    /** The tooltip of the row under the mouse, from the affordances. */
    public ClosableToolTipData getToolTipData(MouseEvent event) {
        T item = fModel.getItem(rowAtPoint(event.getPoint()));
        if (item == null) {
            return null;
        }
        DisplayEffects effects = getDisplayEffects(item);
        return effects == null ? null : effects.getToolTipData();
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        ClosableToolTipData data = getToolTipData(event);
        return data == null ? null : data.getText();
    }

    // --- editing ---------------------------------------------------------------------------

    private GroupingTableEditor<T> getEditor(int column) {
        return getConfiguration().getVisibleColumn(convertColumnIndexToModel(column)).getEditor();
    }

    /** Editing starts from the code (a rename, the edit-on-click handler), never from a mouse click on the cell. */
    @Override
    public boolean editCellAt(int row, int column, java.util.EventObject e) {
        return !(e instanceof MouseEvent) && super.editCellAt(row, column, e);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        T item = fModel.getItem(row);
        GroupingTableEditor<T> editor = getEditor(column);
        return item != null && editor != null && editor.isEditable(item);
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        GroupingTableEditor<T> editor = getEditor(column);
        if (editor != null) {
            CloseableEditor closeable = editor.createCellEditor(this);
            if (closeable instanceof TableCellEditor) {
                fActiveEditor = (TableCellEditor) closeable;
                return fActiveEditor;
            }
        }
        return super.getCellEditor(row, column);
    }

    /** Editing ended (committed or cancelled): the editor made for it is closed. */
    @Override
    public void removeEditor() {
        TableCellEditor editor = fActiveEditor;
        fActiveEditor = null;
        super.removeEditor();
        if (editor instanceof CloseableEditor) {
            ((CloseableEditor) editor).close();
        }
    }

    /** The edited value is applied through the column's editor; the runnables of runAfterNextEdit get the result. */
    @Override
    public void setValueAt(Object value, int row, int column) {
        T item = fModel.getItem(row);
        GroupingTableEditor<T> editor = getEditor(column);
        T result = item;
        if (item != null && editor != null && value != null) {
            result = editor.edit(this, item, value.toString());
        }
        List<ParameterRunnable<T>> runnables;
        synchronized (fAfterNextEdit) {
            runnables = new ArrayList<ParameterRunnable<T>>(fAfterNextEdit);
            fAfterNextEdit.clear();
        }
        if (result != null) {
            for (ParameterRunnable<T> runnable : runnables) {
                runnable.run(result);
            }
        }
    }

    /** Runs the runnable with the edited item once the next edit has been applied. */
    public void runAfterNextEdit(ParameterRunnable<T> runnable) {
        synchronized (fAfterNextEdit) {
            fAfterNextEdit.add(runnable);
        }
    }

    public void clearEdit() {
        synchronized (fAfterNextEdit) {
            fAfterNextEdit.clear();
        }
    }

    /** The column being edited, or null. */
    public GroupingTableColumn<T> getActualEditingColumn() {
        return isEditing() ? getConfiguration().getVisibleColumn(convertColumnIndexToModel(getEditingColumn())) : null;
    }

    public void stopOrCancelEditing() {
        if (getCellEditor() != null && !getCellEditor().stopCellEditing()) {
            getCellEditor().cancelCellEditing();
        }
    }

    /** The text field of the running editor, or null. */
    public JTextField getEditorTextField() {
        Component component = getEditorComponent();
        return component instanceof JTextField ? (JTextField) component : null;
    }

    public void scrollRowToVisible(int row) {
        if (row >= 0 && row < getRowCount()) {
            scrollRectToVisible(getCellRect(row, 0, true));
        }
    }

    // --- copy, cut and paste ---------------------------------------------------------------

    public void addSendHandler(SendHandler<T> handler) {
        fSendHandlers.add(handler);
    }

    public void addReceiveHandler(ReceiveHandler<T> handler) {
        fReceiveHandlers.add(handler);
    }

    private SendHandler<T> getSendHandler(List<T> items) {
        for (SendHandler<T> handler : fSendHandlers) {
            if (handler.accept(items)) {
                return handler;
            }
        }
        return null;
    }

    public boolean canCopy() {
        List<T> items = getSelectedItems();
        SendHandler<T> handler = items.isEmpty() ? null : getSendHandler(items);
        return handler != null && handler.supportsCopy();
    }

    public boolean canCut() {
        List<T> items = getSelectedItems();
        SendHandler<T> handler = items.isEmpty() ? null : getSendHandler(items);
        return handler != null && handler.supportsMove();
    }

    private static Clipboard clipboard() {
        try {
            return Toolkit.getDefaultToolkit().getSystemClipboard();
        } catch (RuntimeException e) {
            return sLocalClipboard;
        }
    }

    private void send(boolean isMove) {
        List<T> items = getSelectedItems();
        SendHandler<T> handler = items.isEmpty() ? null : getSendHandler(items);
        if (handler != null) {
            Transferable transferable = handler.wrap(this, items, isMove);
            fLastCopyWasCut = isMove;
            clipboard().setContents(transferable, null);
        }
    }

    public void copy() {
        send(false);
    }

    public void cut() {
        send(true);
    }

    private T getPasteTarget() {
        List<T> selected = getSelectedItems();
        return selected.size() == 1 ? selected.get(0) : null;
    }

    public boolean canPaste() {
        Transferable contents = clipboard().getContents(this);
        if (contents == null) {
            return false;
        }
        Transfer transfer = new Transfer(contents, fLastCopyWasCut);
        for (ReceiveHandler<T> handler : fReceiveHandlers) {
            if (handler.accept(getPasteTarget(), transfer, true)) {
                return true;
            }
        }
        return false;
    }

    /** Pastes the clipboard on the selected item (or the table): the first handler that accepts it does. */
    public void paste() {
        Transferable contents = clipboard().getContents(this);
        if (contents == null) {
            return;
        }
        Transfer transfer = new Transfer(contents, fLastCopyWasCut);
        T target = getPasteTarget();
        for (ReceiveHandler<T> handler : fReceiveHandlers) {
            if (handler.accept(target, transfer, true)) {
                boolean move = fLastCopyWasCut && !handler.shouldForceCopy(transfer);
                Status status = handler.transfer(this, target, transfer, move, false, true);
                if (status != null) {
                    addToWorkMonitor(status);
                }
                if (move) {
                    fLastCopyWasCut = false;
                }
                return;
            }
        }
    }

    /** Stops reading and lets go of the listeners. */
    public void dispose() {
        fModel.dispose();
        fSelectionListeners.clear();
        ToolTipSupport.uninstall(this);
    }

    @Override
    public void tableChanged(javax.swing.event.TableModelEvent e) {
        super.tableChanged(e);
        if (fModel != null && getColumnCount() > 0) {
            for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
                GroupingTableColumn<T> column = getConfiguration().getVisibleColumn(getColumnModel().getColumn(i).getModelIndex());
                GroupingTableConfiguration.ColumnSize size = getConfiguration().getColumnSize(column);
                if (size.isConfigured()) {
                    getColumnModel().getColumn(i).setPreferredWidth(size.getSize());
                }
            }
        }
    }

}
