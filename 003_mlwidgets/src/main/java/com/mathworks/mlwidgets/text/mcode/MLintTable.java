/*
 * Shows message rows (MLintTableRow) in a Swing table, grouped under bold category header rows,
 * with columns for a changed-from-default marker, an enabled check box, a severity icon and the
 * message text. The source EventList passes through a Swing-thread proxy into a TreeList that puts
 * one CategoryRow parent above each category's messages. An EventTableModel using
 * MLintProxyTableModel then maps each visible tree node to the four columns, and renderers and
 * listeners look rows up by view index in that model. Enabling changes go to the row itself or,
 * for a whole category, to the MLintPrefsHelper, and each is followed by refresh() to repaint.
 * Search text set through setSearchText drives getPairs, whose highlight spans are used both by
 * the message renderer and by the HTML of the extended-help balloon tips.
 */
package com.mathworks.mlwidgets.text.mcode;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.TransformedList;
import ca.odell.glazedlists.TreeList;
import ca.odell.glazedlists.gui.WritableTableFormat;
import ca.odell.glazedlists.swing.EventSelectionModel;
import ca.odell.glazedlists.swing.EventTableModel;
import ca.odell.glazedlists.swing.GlazedListsSwing;

import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mlwidgets.MatlabHyperlinkHandler;
import com.mathworks.mwswing.CellViewer;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.TableCell;
import com.mathworks.mwswing.TableUtils;
import com.mathworks.mwswing.WindowUtils;
import com.mathworks.services.ColorPrefs;
import com.mathworks.util.HTMLUtils;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.LightButton;
import com.mathworks.widgets.LightScrollPane;
import com.mathworks.widgets.WidgetUtils;
import com.mathworks.widgets.glazedlists.GlazedTableSupport;
import com.mathworks.widgets.text.mcode.MLintPrefsUtils;
import com.mathworks.widgets.text.mcode.MLintUtils;
import com.mathworks.widgets.tooltip.BalloonToolTip;
import com.mathworks.widgets.tooltip.ToolTipManager;
import com.mathworks.widgets.tooltip.TooltipUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.Collator;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public final class MLintTable extends MJTable {
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mlwidgets.text.mcode.resources.RES_mcode");

    /**
     * Prefix of the name given to each category header's toggle button; the category tag is
     * appended, so each category's button has a name of its own.
     */
    public static final String MLINT_CATEGORY_ENABLED_BUTTON_NAME = "MLintCategoryEnabledButton";

    // scale bullet icon based on table font
    // (rounding down to an odd number)
    private static final int BULLET_SIZE = UIManager.getFont("Table.font").getSize() % 2 == 0 ?
                                            UIManager.getFont("Table.font").getSize() - 1 : UIManager.getFont("Table.font").getSize();

    /**
     * Context menu handed out by getComponentPopupMenu; its items are built once in
     * buildPopupMenu, and afterwards only their enabled state changes.
     */
    private final JPopupMenu fPopup = new MJPopupMenu();
    private MJMenuItem fEnablePopupMenuItem;
    private MJMenuItem fDisableMenuItem;
    /**
     * The most recently built balloon tip; the wheel dispatcher checks it to decide whether wheel
     * events go to the tip or to the scroll pane.
     */
    private BalloonToolTip fTip;

    // Different algorithms for matching plain text and HTML
    private interface TermMatcher {
        /**
         * Returns start offsets of term within source; getPairs calls both implementations with
         * upper-cased text and an upper-cased, non-empty term.
         */
        List<Integer> getMatches(String source, String term);
    }

    private static final TermMatcher REGULAR_TERM_MATCHER = new TermMatcher() {
        public List<Integer> getMatches(String source, String term) {
            List<Integer> matches = new Vector<Integer>();

            // The term must be non-empty, because the next search starts at the previous match
            // plus the term length; getPairs drops empty terms before calling.
            int startAt = source.indexOf(term);
            while (startAt != -1) {
                matches.add(startAt);
                // Matches do not overlap: "AA" in "AAAA" yields offsets 0 and 2, not 0, 1 and 2.
                startAt = source.indexOf(term, startAt + term.length());
            }

            return matches;
        }
    };

    private static final TermMatcher HTML_TERM_MATCHER = new TermMatcher() {
        public List<Integer> getMatches(String source, String term) {
            // Used for extended-help HTML; highlightSearchResultsInHtml uses the returned offsets
            // as insertion points in that HTML string.
            return HTMLUtils.findMatchingInText(source, term);
        }
    };

    /**
     * Model column indices; MLintProxyTableModel switches on them, and setUpRendering reads the
     * view columns by the same numbers.
     */
    public static final int MODIFIED_COLUMN = 0;
    public static final int ENABLED_COLUMN = 1;
    public static final int SEVERITY_COLUMN = 2;
    public static final int MESSAGE_COLUMN = 3;

    /**
     * Name set on the balloon tip dialog in makeTip, so the dialog can be found by name.
     */
    public static final String NAME_BALLONTIP = "Preferences.MLintBalloonTip";

    /**
     * Tree view of the source list, with each category row followed by its messages while
     * expanded; table row indices are indices into this list.
     */
    private final TreeList<MLintTableRow> fTreeList;
    private final EventTableModel<MLintTableRow> fEventTableModel;
    private final MLintPrefsHelper fPrefsHelper;
    /**
     * Set in setUpRendering and uninstalled in dispose.
     */
    private GlazedTableSupport fSupport;
    /**
     * Set when a left press on a link row has already shown a tip, so the selection listener skips
     * its own tip; the listener clears it after each selection event.
     */
    private boolean fJustClicked;
    /**
     * Read and written only inside methods synchronized on this table (setSearchText and
     * getPairs).
     */
    private String fSearchText;
    private final ToolTipManager fToolTipManager = new ToolTipManager();
    /**
     * Viewport of the enclosing scroll pane, captured in configureEnclosingScrollPane; while it is
     * null, makeTip uses the table width instead.
     */
    private JViewport fViewport;
    /**
     * Swing-thread proxy between the source list and the tree list, kept so dispose can release
     * it.
     */
    private TransformedList<MLintTableRow,MLintTableRow> fSwingList;

    public MLintTable(EventList<MLintTableRow> list, MLintPrefsHelper prefsHelper) {
        fPrefsHelper = prefsHelper;

        // The tree list and table model are built under the source list's write lock, so the
        // source cannot change while these layers attach to it and read its current contents.
        list.getReadWriteLock().writeLock().lock();
        fTreeList = buildTreeList(list);

        fEventTableModel = new EventTableModel<MLintTableRow>(fTreeList, new MLintProxyTableModel());
        list.getReadWriteLock().writeLock().unlock();
        // The selection model is built over the same tree list, so selected indices are tree
        // indices, just like the model's row indices.
        setModel(fEventTableModel);
        setSelectionModel(new EventSelectionModel<MLintTableRow>(fTreeList));

        // Rendering is set up only after setModel, because it reads the four columns that the
        // model creates.
        setUpRendering();
        setRightSelectionEnabled(true);
        setRowSelectionAllowed(true);
        // Without a header, the category rows act as the table's headings.
        setTableHeader(null);
        setSelectionAppearanceReflectsFocus(false);
        setUpListeners();
        // The popup items must exist before getComponentPopupMenu is first called, since it sets
        // their enabled state.
        buildPopupMenu();
    }

    private TreeList<MLintTableRow> buildTreeList(EventList<MLintTableRow> list) {
        // Events from the source are replayed on the event dispatch thread, so the tree list and
        // the table see changes only there.
        fSwingList = GlazedListsSwing.swingThreadProxyList(list);
        
        TreeList.Format<MLintTableRow> treeFormat = new TreeList.Format<MLintTableRow>() {
            // Each message gets a two-level path: a new CategoryRow for its category, then the
            // message itself. The tree list compares path elements with ProxyCategoryComparator,
            // which looks only at category names, so messages of one category come together under
            // one header row.
            public void getPath(List<MLintTableRow> path, MLintTableRow message) {
                assert message != null : "Proivded a null message" + path;

                String categoryTag = message.getCategoryTag();
                path.add(new CategoryRow(categoryTag, fPrefsHelper.getCategoryName(message)));
                path.add(message);
            }

            public boolean allowsChildren(MLintTableRow message) {
                // Only category rows may have children; message rows are always leaves.
                return message.isCategory();
            }
        };

        // Categories start expanded; the expand-all and collapse-all menu items change this later.
        return new TreeList<MLintTableRow>(fSwingList, treeFormat, TreeList.NODES_START_EXPANDED, new ProxyCategoryComparator());
    }

    private void setUpRendering() {
        setShowGrid(false);
        setCellViewerEnabled(true);

        // One em of padding is added to the capped widths of the three narrow columns; they cannot
        // be resized, so the message column takes the remaining width.
        int extraSpace = WidgetUtils.getEmSize().width;

        TableColumnModel tcm = getColumnModel();
        TableColumn modifiedColumn = tcm.getColumn(MODIFIED_COLUMN);
        TableColumn enableColumn = tcm.getColumn(ENABLED_COLUMN);
        TableColumn severityColumn = tcm.getColumn(SEVERITY_COLUMN);
        TableColumn messageColumn = tcm.getColumn(MESSAGE_COLUMN);

        modifiedColumn.setResizable(false);
        enableColumn.setResizable(false);
        severityColumn.setResizable(false);

        // The marker column is capped at the bullet size plus one em; for example, a 12-point
        // table font gives a bullet size of 11, and with an em 7 pixels wide the column is at most
        // 18 pixels.
        modifiedColumn.setMaxWidth(BULLET_SIZE + extraSpace);
        modifiedColumn.setCellRenderer(new ModifiedFromDefaultRenderer());

        enableColumn.setCellRenderer(new MLintCheckBoxRenderer());
        // The cap is measured from a check box built exactly as the renderer builds it, so the
        // column fits the drawn box plus padding.
        enableColumn.setMaxWidth(buildTableCheckBox().getPreferredSize().width + extraSpace);
        enableColumn.setCellEditor(new MLintCheckBoxEditor());

        severityColumn.setCellRenderer(new SeverityCellRenderer());
        severityColumn.setMaxWidth(MiscellaneousIcon.DIRTY_MARKER.getIcon().getIconWidth() + extraSpace);

        messageColumn.setCellRenderer(new MessageRenderer());

        // One object is both the message column's editor and the renderer handed to
        // GlazedTableSupport.install, so a header panel opened for editing comes from the same
        // code that builds it for drawing.
        CustomTitleRowRenderer cellRendererAndEditor = new CustomTitleRowRenderer();

        messageColumn.setCellEditor(cellRendererAndEditor);
        fSupport = GlazedTableSupport.install(this, fTreeList, cellRendererAndEditor);
    }

    /**
     * In the message column the editor argument is ignored: the component comes from the column's
     * current renderer, called with a null value as a selected cell. Other columns take the normal
     * editor path.
     */
    @Override
    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        if (column != MESSAGE_COLUMN) {
            return super.prepareEditor(editor,row,column);
        }

        // use the message column's renderer component as the editor component
        TableColumn tableColumn = getColumn(getColumnName(MESSAGE_COLUMN));

        TableCellRenderer tableRenderer = tableColumn.getCellRenderer();

        return tableRenderer.getTableCellRendererComponent(this,null,true,false,row,column);
    }

    /**
     * Builds a category header: a bold category name and, if the category can be toggled, a button
     * that enables or disables the whole category. A new panel is built on every call, so no
     * component state carries over from one row to another.
     */
    private class CustomTitleRowRenderer extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {
        public Component getTableCellRendererComponent(JTable jTable, Object o, boolean isSelected, boolean cellHasFocus, int row, int column) {
            // Not bothering with a normal cell renderer since we will grab the equivalent of the cell renderer's objects in the editor instead.
            final MLintTableRow headerRow = fEventTableModel.getElementAt(row);
            MJLabel label = new MJLabel(headerRow.getCategoryName());
            label.setFont(label.getFont().deriveFont(Font.BOLD));
            label.setHorizontalAlignment(SwingConstants.LEFT);
            label.setForeground(isSelected ? jTable.getSelectionForeground() : jTable.getForeground());
            label.setBorder(BorderFactory.createEmptyBorder());

            MJPanel panel = new MJPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
            panel.setOpaque(false);
            panel.setBorder(BorderFactory.createEmptyBorder());
            panel.add(label);

            // Categories that cannot be toggled get a label only, and isEditable also refuses to
            // edit their message cell.
            if (MLintPrefsUtils.isCategoryEnableable(headerRow.getCategoryTag())) {
                // The state is read when the panel is built; the action flips this captured value,
                // and every later render or edit builds a new panel that reads the state again.
                final boolean catEnabled = isCategoryEnabled(headerRow);
                final LightButton button = new LightButton();

                button.setAction(new AbstractAction(getCategoryDisableButtonName(catEnabled)) {
                    public void actionPerformed(ActionEvent e) {
                        final boolean newCatEnabled = !catEnabled;
                        // The change is stored through the prefs helper, whose category state also
                        // decides which message rows are editable and how they are colored.
                        setCategoryEnabled(headerRow, newCatEnabled);
                        button.setText(getCategoryDisableButtonName(newCatEnabled));
                        // Editing stops before the repaint, so the table drops this editor panel
                        // and draws the header again from the current state.
                        fireEditingStopped();
                        refresh();
                    }
                });

                button.setName(MLINT_CATEGORY_ENABLED_BUTTON_NAME + headerRow.getCategoryTag());
                // In a read-only configuration the button is shown but cannot be pressed.
                button.setEnabled(!fPrefsHelper.getConfiguration().isReadOnly());
                panel.add(button);
            }

            return panel;
        }

        private String getCategoryDisableButtonName(boolean categoryEnabled) {
            // flip the logic to load a key that makes more sense for the concept
            return BUNDLE.getString(categoryEnabled ? "mlint.table.disableCategoryButton" : "mlint.table.enableCategoryButton");
        }

        public Object getCellEditorValue() {
            return null;  //The value should be managed in setValueAt, not here.
        }

        /**
         * The editor panel is drawn as an unselected row, whatever the table's selection is.
         */
        public Component getTableCellEditorComponent(JTable jTable, Object o, boolean b, int i, int i1) {
            return getTableCellRendererComponent(jTable, o, false, false, i, i1);
        }
    }

    private void setUpListeners() {
        // Shows the extended help tip when a hyperlink is clicked and changes the cursor over it.
        TableHyperlinkFaker linkFaker = new TableHyperlinkFaker();
        addMouseListener(linkFaker);
        addMouseMotionListener(linkFaker);

        // Forward mouse wheel events to a showing tip
        addMouseWheelListener(new TableTipMouseWheelDispatcher());

        // Space toggles the enabled state of the one selected row; with no rows or several rows
        // selected the key does nothing.
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if (getSelectedRowCount() == 1) {
                    int row = getSelectedRow();
                    final MLintTableRow messageVector = fEventTableModel.getElementAt(row);

                    if (event.getKeyCode() == KeyEvent.VK_SPACE) {
                        messageVector.setEnabled(!messageVector.isEnabled());
                        // refresh fires a full data change, which makes JTable clear its
                        // selection, so the row is selected again afterwards.
                        refresh();
                        getSelectionModel().setSelectionInterval(row, row);
                    }
                }
            }
        });

        // Shows the lead row's extended help once the selection settles, so moving through the
        // table with the keyboard brings up each message's tip.
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                ListSelectionModel selectionModel = (ListSelectionModel) event.getSource();
                int index = selectionModel.getLeadSelectionIndex();

                // Adjusting events are ignored, and while fJustClicked is set the tip opened by
                // the link press is neither hidden nor replaced.
                if (!event.getValueIsAdjusting() && !fJustClicked) {
                    fToolTipManager.hideTip();

                    // The lead index is -1 when nothing is selected.
                    if (index >= 0) {
                        MLintTableRow message = fEventTableModel.getElementAt(index);
                        if (message.hasExtendedHelp()) {
                            showExtendedHelpTipFromScroll(message);
                        }
                    }
                }

            // Cleared after every selection event, adjusting or not.
            fJustClicked=false;
            }
        });

        // Force hide on focus lost.
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent event) {
                fToolTipManager.hideTip();
            }
        });
    }

    /**
     * Builds a menu item that expands or collapses every category row. The loop reads the list
     * size on each pass: collapsing shrinks the list so the next header moves up to i + 1, and
     * expanding inserts message rows, which are skipped because they have no children.
     */
    private MJMenuItem makeCollapseExpandMenuItem(String label, final boolean isExpand) {
        return new MJMenuItem(new AbstractAction(BUNDLE.getString(label)) {
            public void actionPerformed(ActionEvent event) {
                for (int i = 0; i < fTreeList.size(); i++) {
                    if (fTreeList.hasChildren(i)) {
                        fTreeList.setExpanded(i, isExpand);
                    }
                }
            }
        });
    }

    /**
     * Sets each selected row whose category is enabled to the given state. Rows of disabled
     * categories keep their state, and category rows ignore setEnabled.
     */
    private MJMenuItem makeEnableDisableMenuItem(String label, final boolean isEnabling) {
        return new MJMenuItem(new AbstractAction(BUNDLE.getString(label)) {
            public void actionPerformed(ActionEvent event) {
                int[] rows = getSelectedRows();
                for (int row : rows) {
                    MLintTableRow message = fEventTableModel.getElementAt(row);
                    if (fPrefsHelper.isCategoryEnabled(message)) {
                        message.setEnabled(isEnabling);
                    }
                }
                refresh();
            }
        });
    }

    /**
     * Synchronized with getPairs, so a render does not run getPairs while the search changes; the
     * refresh repaints every row with the new highlights.
     */
    public synchronized void setSearchText(String text) {
        fSearchText = text;

        refresh();
    }

    public void hideExtendedHelp() {
        fToolTipManager.hideTip();
    }

    /**
     * Maps each row to four column values and accepts writes only for the enabled column.
     */
    private class MLintProxyTableModel implements WritableTableFormat<MLintTableRow> {
        public int getColumnCount() {
            return 4;
        }

        public String getColumnName(int column) {
            switch (column) {
                case MODIFIED_COLUMN:
                    return "dirty";
                case ENABLED_COLUMN:
                    return "enabled";
                case SEVERITY_COLUMN:
                    return "severity";
                case MESSAGE_COLUMN:
                    return "message";
            }

            assert (false) : "There are only 4 columns";
            return null;
        }

        public Object getColumnValue(MLintTableRow messageVector, int column) {
            Object value = null;

            switch (column) {
                case MODIFIED_COLUMN:
                    value = messageVector.isChangedFromDefault();
                    break;
                case ENABLED_COLUMN:
                    value = messageVector.isEnabled();
                    break;
                case SEVERITY_COLUMN:
                    value = messageVector.getSeverity();
                    break;
                case MESSAGE_COLUMN:
                    value = messageVector.getMessage();
                    break;
            }

            return value;
        }

        /**
         * Two cases are editable. One is the enabled check box of a message row, when the
         * configuration is writable and the row's category is enabled. The other is the message
         * cell of a header whose category can be toggled, which is how the header's button
         * receives clicks.
         */
        public boolean isEditable(MLintTableRow row, int column) {
            boolean result = false;

            final boolean isCategory = row.isCategory();

            if (!fPrefsHelper.getConfiguration().isReadOnly() && !isCategory && column == ENABLED_COLUMN && fPrefsHelper.isCategoryEnabled(row)) {
                result = true;
            } else if (isCategory && MLintPrefsUtils.isCategoryEnableable(row.getCategoryTag()) && column == MESSAGE_COLUMN) {
                result = true;
            }

            return result;
        }

        /**
         * The event table model writes a non-null result back into the list, which fires an update
         * for that row. A null result for the message column means nothing is written; the header
         * button applies its change itself.
         */
        public MLintTableRow setColumnValue(MLintTableRow dataRow, Object o, int column) {
            if (column == ENABLED_COLUMN) {
                dataRow.setEnabled((Boolean) o);
            }
            if (column == MESSAGE_COLUMN) {
                return null;
            }

            return dataRow;
        }
    }

    /**
     * Compares only category names, using the default locale's collator, so headers sort in
     * language order; messages of the same category compare as equal.
     */
    private static class ProxyCategoryComparator implements Comparator<MLintTableRow> {
        public int compare(MLintTableRow row1, MLintTableRow row2) {
            return Collator.getInstance().compare(row1.getCategoryName(), row2.getCategoryName());
        }
    }

    /**
     * Over the marker cell of a changed row, the table shows a fixed explanation; everywhere else
     * the normal table tooltip applies.
     */
    @Override
    public String getToolTipText(MouseEvent event) {
        if (columnAtPoint(event.getPoint()) == MODIFIED_COLUMN && rowAtPoint(event.getPoint()) != -1) {
            int row = rowAtPoint(event.getPoint());
            MLintTableRow messageVector = fEventTableModel.getElementAt(row);

            if (messageVector.isChangedFromDefault()) {
                return BUNDLE.getString("mlint.table.changedToolTip");
            }
        }

        return super.getToolTipText(event);
    }

    /**
     * The enable and disable items are both enabled when at least one selected row can be changed:
     * the configuration is writable, the row is not a category, and its category is enabled. With
     * nothing selected, both items are disabled.
     */
    @Override
    public JPopupMenu getComponentPopupMenu() {
        int[] rows = getSelectedRows();
        boolean isAnyEnabled = false;

        for (int row : rows) {
            MLintTableRow vector = fEventTableModel.getElementAt(row);

            // Allow enabling if configuration is writable, the row is not a category and its category is enabled
            if (!(fPrefsHelper.getConfiguration().isReadOnly() || vector.isCategory()) && fPrefsHelper.isCategoryEnabled(vector)) {
                isAnyEnabled = true;
                break;
            }
        }

        fEnablePopupMenuItem.setEnabled(isAnyEnabled);
        fDisableMenuItem.setEnabled(isAnyEnabled);

        return fPopup;
    }

    private void buildPopupMenu() {
        fEnablePopupMenuItem = makeEnableDisableMenuItem("mlint.action.enableSelected", true);
        fPopup.add(fEnablePopupMenuItem);

        fDisableMenuItem = makeEnableDisableMenuItem("mlint.action.disableSelected", false);
        fPopup.add(fDisableMenuItem);

        fPopup.add(makeCollapseExpandMenuItem("mlint.action.expandAll", true));
        fPopup.add(makeCollapseExpandMenuItem("mlint.action.collapseAll", false));
    }

    /**
     * Besides the usual setup, this remembers the scroll pane's viewport, so tips can span the
     * visible width rather than the whole table width.
     */
    @Override
    protected void configureEnclosingScrollPane() {
        super.configureEnclosingScrollPane();
        Container p = getParent();

        if (p instanceof JViewport) {
            Container gp = p.getParent();

            if (gp instanceof JScrollPane) {
                fViewport = ((JScrollPane) gp).getViewport();
            }
        }
    }

    /**
     * For a category row, the cell viewer is moved left by the cell's x position so that it starts
     * at the row's left edge; for a message cell starting at x = 60, the offset width becomes -60.
     */
    @Override
    public Dimension getCellViewerOffset(TableCell cell) {
        int row = cell.getRow();
        Dimension offset = super.getCellViewerOffset(cell);

        if (fEventTableModel.getElementAt(row).isCategory()) {
            offset.width = - TableUtils.getXForColumn(this,cell.getColumn());
        }

        return offset;
    }

    /**
     * For category rows the decision uses the whole row, since the header spans every column,
     * together with the preferred size of the component from that cell's renderer.
     */
    @Override
    public boolean shouldShowCellViewer(TableCell cell) {
        boolean shouldShow = super.shouldShowCellViewer(cell);
        
        int row = cell.getRow();
        if (fEventTableModel.getElementAt(row).isCategory()) {
            final Rectangle visibleRect = getVisibleRect();
            final Rectangle rowBounds = getCellRect(row,MODIFIED_COLUMN,true);
            // A column index equal to the column count is out of range; JTable then returns a
            // rectangle at the right edge in a left-to-right layout, so the union covers the full
            // row width.
            final Rectangle endOfRowBounds = getCellRect(row,getModel().getColumnCount(),true);

            TableCellRenderer r = getCellRenderer(row,cell.getColumn());
            Component rendererComponent = r.getTableCellRendererComponent(this,null,false,false,row,cell.getColumn());
            Dimension preferredSize = rendererComponent.getPreferredSize();

            shouldShow = CellViewer.shouldShow(visibleRect,rowBounds.union(endOfRowBounds),preferredSize);
        }

        return shouldShow;
    }

    @Override
    public Component getCellPainter(TableCell cell) {
        int row = cell.getRow();
        // Category rows are always painted from column 0, matching the full-row bounds used above.
        if (fEventTableModel.getElementAt(row).isCategory()) {
            cell = new TableCell(row, MODIFIED_COLUMN);
        }

        return super.getCellPainter(cell);
    }

    /**
     * While the enabled check box is being edited, no row is drawn with selection colors;
     * getEditingColumn is -1 when nothing is being edited.
     */
    private static boolean shouldHighlightRow(JTable table, boolean isSelected) {
        return isSelected && table.getEditingColumn() != ENABLED_COLUMN;
    }

    /**
     * Draws only a centered icon, sized by BULLET_SIZE; the text set by the superclass is cleared,
     * and only its colors are kept.
     */
    private static class SeverityCellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, value, shouldHighlightRow(table, isSelected), hasFocus, row, column);

            setText(null);
            Integer severity = (Integer) value;

            // A null severity is drawn as severity 0; category rows report -1, which is passed on
            // unchanged.
            if (severity == null) {
                severity = 0;
            }

            setIcon(MLintUtils.getSeverityIcon(severity.intValue(), BULLET_SIZE));
            setHorizontalAlignment(CENTER);
            setBorder(BorderFactory.createEmptyBorder());

            return this;
        }
    }

    /**
     * Shows the changed marker on rows that differ from their default; highlighted rows use the
     * inverted marker icon.
     */
    private class ModifiedFromDefaultRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            boolean isHighlightingRow = shouldHighlightRow(table, isSelected);
            super.getTableCellRendererComponent(table, value, isHighlightingRow, hasFocus, row, column);

            setText(null);
            setHorizontalAlignment(CENTER);
            setBorder(BorderFactory.createEmptyBorder());


            if (fEventTableModel.getElementAt(row).isChangedFromDefault()) {
                setIcon(isHighlightingRow ? MiscellaneousIcon.DIRTY_MARKER_INVERTED.getIcon() : MiscellaneousIcon.DIRTY_MARKER.getIcon());
            } else {
                setIcon(null);
            }

            return this;
        }
    }

    /**
     * Builds a new StyledLabel for each cell, takes its colors from the superclass, and gives each
     * search match its own background color.
     */
    private class MessageRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component renderer = super.getTableCellRendererComponent(table, value, shouldHighlightRow(table, isSelected), hasFocus, row, column);

            // Treat a null message as empty text
            String label = (String) value;
            if (label == null) {
                label = "";
            }
            StyledLabel styledLabel = new StyledLabel(label);
            styledLabel.setOpaque(true);
            // The label copies the superclass's background, so selected and plain rows keep their
            // usual backgrounds.
            styledLabel.setBackground(renderer.getBackground());

            MLintTableRow m = fEventTableModel.getElementAt(row);

            // Prepare styled label
            int indent = m.hasExtendedHelp() ? 8 : 0;
            // Messages with extended help are indented and, when not selected, drawn in a link
            // color that contrasts with the background. A disabled category overrides the text
            // color with the disabled label color.
            Color color = m.hasExtendedHelp() && !isSelected
                ? ColorUtils.getContrastingHyperlinkColor(renderer.getBackground())
                : renderer.getForeground();

            if (!isCategoryEnabled(m)) {
                color = UIManager.getColor("Label.disabledForeground");
            }

            // Compute individual text spans
            Collection<PairAndColor> pairs = getPairs(label, REGULAR_TERM_MATCHER);

            // Selected rows and rows without matches get one range over the whole text. Otherwise
            // the matches, which getPairs returns in ascending start order, are interleaved with
            // plain ranges. For example, "Unused variable" with the search "var" has a match at 7
            // of length 3, giving ranges 0 to 7 plain, 7 to 10 highlighted and 10 to 15 plain.
            if (!(isSelected || pairs.isEmpty())) {
                int start = 0;
                Iterator<PairAndColor> iter = pairs.iterator();
                while (iter.hasNext()) {
                    PairAndColor pair = iter.next();
                    int pairStart = pair.getStart();
                    int pairLength = pair.getLength();

                    if (pairStart > start) {
                        styledLabel.addStyleRange(new StyleRange(start, pairStart - start, StyledLabel.STYLE_PLAIN, color, indent));
                    }
                    styledLabel.addStyleRange(new StyleRange(pairStart, pairLength, StyledLabel.STYLE_PLAIN, color, pair.getColor(), indent));

                    // start marks the end of the last styled range; any text before the next match
                    // gets a plain range.
                    start = pairStart + pairLength;
                }
                if (start < label.length()) {
                    styledLabel.addStyleRange(new StyleRange(start, label.length() - start, StyledLabel.STYLE_PLAIN, color, indent));
                }
            } else {
                styledLabel.addStyleRange(new StyleRange(0, color, indent, null));
            }

            return styledLabel;
        }
    }

    /**
     * Delegates to the prefs helper; message rows and header rows are both judged by their
     * category.
     */
    private boolean isCategoryEnabled(final MLintTableRow tableRow) {
        return fPrefsHelper.isCategoryEnabled(tableRow);
    }

    private void setCategoryEnabled(final MLintTableRow tableRow, boolean state) {
        fPrefsHelper.setCategoryEnabled(tableRow, state);
    }

    /**
     * Builds a new check box for each cell, checked from the row's own state rather than from the
     * value argument.
     */
    private class MLintCheckBoxRenderer implements TableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JCheckBox checkBox = buildTableCheckBox();

            if (shouldHighlightRow(table, isSelected)) {
                checkBox.setForeground(table.getSelectionForeground());
                checkBox.setBackground(table.getSelectionBackground());
            } else {
                checkBox.setForeground(table.getForeground());
                checkBox.setBackground(table.getBackground());
            }

            MLintTableRow message = fEventTableModel.getElementAt(row);
            checkBox.setSelected(message.isEnabled());

            // Rows of a disabled category, or any row of a read-only configuration, show a greyed
            // box; isEditable refuses these edits too.
            if (!isCategoryEnabled(message) || fPrefsHelper.getConfiguration().isReadOnly()) {
                checkBox.setEnabled(false);
                checkBox.setForeground(UIManager.getColor("Label.disabledForeground"));
            }

            return checkBox;
        }
    }

    /**
     * The editor uses the same check box setup as the renderer; the edited Boolean reaches the row
     * through setColumnValue.
     */
    private static class MLintCheckBoxEditor extends DefaultCellEditor {
        private MLintCheckBoxEditor() {
            super(buildTableCheckBox());
        }
    }

    /**
     * Shared by the renderer, the editor and the width calculation in setUpRendering, so all three
     * agree on the box size.
     */
    private static JCheckBox buildTableCheckBox() {
        JCheckBox checkBox = new JCheckBox();
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        checkBox.putClientProperty("JComponent.sizeVariant", "small");
        checkBox.setBorder(BorderFactory.createEmptyBorder());
        return checkBox;
    }

    /**
     * A highlight span: start and length within the upper-cased text, and the background color
     * picked for the search term that matched.
     */
    public static class PairAndColor {
        private final int fStart;
        private final int fLength;
        private final Color fColor;

        private PairAndColor(int start, int length, Color color) {
            fStart = start;
            fLength = length;
            fColor = color;
        }

        public int getStart() {
            return fStart;
        }

        public int getLength() {
            return fLength;
        }

        public Color getColor() {
            return fColor;
        }

        @Override
        public String toString() {
            return "[PairAndColor " + fStart + "," + fLength + "]";
        }
    }

    /**
     * Wraps each match in a span with its highlight color. Pairs arrive in ascending start order,
     * and offset adds the length of every tag inserted so far. For example, with a 40-character
     * start tag, matches at 5 and 20 are wrapped at 5 and then at 20 + 40 + 7 = 67.
     */
    private String highlightSearchResultsInHtml(String text) {
        String result = text;

        final String plainEndTag = "</span>";
        final int plainEndTagLength = plainEndTag.length();
        int offset = 0;

        final Collection<PairAndColor> pairs = getPairs(text, HTML_TERM_MATCHER);
        for (PairAndColor pair : pairs) {
            String plainStartTag = "<span style='background-color:" + HTMLUtils.convertColorToHex(pair.getColor()) + "'>";
            int plainStartTagLength = plainStartTag.length();
            int start = pair.getStart() + offset;

            String newFront = result.substring(0, start);
            String term = result.substring(start, start + pair.getLength());
            String back = result.substring(start + pair.getLength());
            result = newFront + plainStartTag + term + plainEndTag + back;

            // The html gets longer between this pair and all subsequent pairs by the length of this pair's start and end tags.
            offset += plainStartTagLength + plainEndTagLength;
        }

        return result;
    }

    /**
     * Splits the search on single spaces, upper-cases the search and the text with the default
     * locale, and keys the matches by start offset in a TreeMap, so the values come back in
     * ascending start order. Each term's position in the search picks its color.
     */
    private synchronized Collection<PairAndColor> getPairs(String text, TermMatcher termMatcher) {
        Map<Integer, PairAndColor> pairs = new TreeMap<Integer, PairAndColor>();
        String upperCaseText = text.toUpperCase(Locale.getDefault());

        if (fSearchText != null && fSearchText.length() > 0) {
            String[] terms = fSearchText.toUpperCase(Locale.getDefault()).split(" ");

            for (int i = 0; i < terms.length; i++) {
                String term = terms[i];
                // Empty terms, which come from leading or repeated spaces, are skipped.
                if (term.length() > 0) {
                    List<Integer> matches = termMatcher.getMatches(upperCaseText, term);

                    for (int currentMatch : matches) {
                        int currentLength = term.length();

                        // Store the longest pair found at a given start
                        if (pairs.containsKey(currentMatch)) {
                            int previousLength = pairs.get(currentMatch).getLength();

                            // Only the longest term is kept at each start. For example, the search
                            // "var variable" on "UNUSED VARIABLE" first stores (7, 3) with color
                            // 0; then "VARIABLE" at 7 is longer and replaces it with (7, 8) and
                            // color 1. When lengths are equal, the earlier term stays.
                            if (previousLength < currentLength) {
                                pairs.remove(currentMatch);
                                pairs.put(currentMatch, new PairAndColor(currentMatch, currentLength, ColorPrefs.getSearchResultColor(i)));
                            }
                        } else {
                            pairs.put(currentMatch, new PairAndColor(currentMatch, currentLength, ColorPrefs.getSearchResultColor(i)));
                        }
                    }
                }
            }
        }

        return pairs.values();
    }

    /**
     * Makes message cells of rows with extended help act like links: a hand cursor while over
     * them, and a tip on a left press.
     */
    private class TableHyperlinkFaker extends MouseInputAdapter {
        @Override
        public void mousePressed(MouseEvent event) {
            if (SwingUtilities.isLeftMouseButton(event) && overLink(event)) {
                // While this is set, the selection listener shows no tip of its own, so the press
                // does not open a second tip.
                fJustClicked = true;

                final MLintTableRow messageVector = fEventTableModel.getElementAt(rowAtPoint(event.getPoint()));
                showExtendedHelpTipFromClick(messageVector);
            } else {
                // Any other press clears the flag, so later selection changes show tips again.
                fJustClicked = false;
            }
        }

        // ====================================================================
        // Cursor changing

        private boolean overLink(MouseEvent event) {
            int row = rowAtPoint(event.getPoint());
            int column = columnAtPoint(event.getPoint());

            // Category rows never count as links because they report no extended help.
            return row != -1 && fEventTableModel.getElementAt(row).hasExtendedHelp() && column == MESSAGE_COLUMN;
        }

        @Override
        public void mouseExited(MouseEvent event) {
            // The cursor is reset on exit so the hand cursor does not stay behind.
            event.getComponent().setCursor(Cursor.getDefaultCursor());
        }

        @Override
        public void mouseMoved(MouseEvent event) {
            if (overLink(event)) {
                event.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            } else {
                event.getComponent().setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    // ========================================================================
    // TIPS (EXTENDED HELP)

    // Scrolling through the table in the keyboard will display a balloon tip.
    private void showExtendedHelpTipFromScroll(MLintTableRow messageVector) {
        fToolTipManager.showTipFromScroll(makeTip(messageVector));
    }

    // Clicking on the call-out will display a balloon tip.
    private void showExtendedHelpTipFromClick(MLintTableRow messageVector) {
        fToolTipManager.showTipFromClick(makeTip(messageVector));
    }

    // Not called externally so no locking.
    private BalloonToolTip makeTip(MLintTableRow messageVector) {
        // Get tip information and position
        int rowIndex;
        // Finds the message's view row by equality, to anchor the tip to it.
        for (rowIndex = 0; rowIndex < fEventTableModel.getRowCount(); rowIndex++) {
            if (fEventTableModel.getElementAt(rowIndex).equals(messageVector)) break;
        }
        // The anchor is the message cell's row, moved to screen coordinates and stretched from the
        // table's left edge across the visible width.
        Rectangle cell = getCellRect(rowIndex, MESSAGE_COLUMN, true);
        cell.y = getLocationOnScreen().y + cell.y; // don't draw on scrolled content, draw on screen
        cell.x = getLocationOnScreen().x;
        cell.width = (fViewport == null) ? getWidth() : fViewport.getExtentSize().width;
        // The help HTML gets the same search highlights as the table text.
        String messageString = highlightSearchResultsInHtml(messageVector.getExtendedHelp());

        HyperlinkTextLabel label = new HyperlinkTextLabel(messageString, new MatlabHyperlinkHandler()) {
                @Override
                protected JScrollPane makeScrollPane(final JComponent comp) {
                    return new LightScrollPane(comp);
                }
        };

        // Use tooltip colors and fonts
        label.setBackgroundColor(TooltipUtils.getTooltipBackground());
        label.setFontColor(TooltipUtils.getTooltipFontColor());
        label.setFont(TooltipUtils.getTooltipHtmlFont());

        label.setMargin(new Insets(4, 4, 4, 4));

        // Label is limited to a quarter of the screen
        Dimension maxSize = WindowUtils.getScreenBounds().getSize();
        // For example, a 1920 by 1080 screen limits the label to 480 by 270.
        label.constrainSize(maxSize.width / 4, maxSize.height / 4);

        // Create balloon tip hosted by frame
        MJFrame matlabFrame = MJFrame.getFrame(this);
        // The tip is placed east or west of the anchor, within the screen size, and is owned by
        // the frame that contains this table.
        BalloonToolTip tip = new BalloonToolTip(matlabFrame, label.getComponent(), BalloonToolTip.EAST_WEST, maxSize, cell, null, true);
        tip.getDialog().setName(NAME_BALLONTIP);

        // Kept for the wheel dispatcher; showing and hiding the tip is left to the tool tip
        // manager.
        fTip = tip;
        return tip;
    }

    /**
     * A full data change repaints every row and clears the selection, which the space-key handler
     * restores afterwards.
     */
    public void refresh() {
        fEventTableModel.fireTableDataChanged();
    }

    /**
     * Releases resources in reverse order of creation: the tip manager and table support first,
     * then the table model, the tree list and the proxy, so each layer is released before the list
     * it listens to.
     */
    public void dispose() {
        fToolTipManager.dispose();
        fSupport.uninstall();
        fEventTableModel.dispose();
        fTreeList.dispose();
        fSwingList.dispose();
    }

    /**
     * Synthetic header node that the tree format creates for every message. Its fixed values make
     * it read as disabled, unchanged and without help, with the category name as its message;
     * setEnabled does nothing, so enable actions pass over it.
     */
    private static class CategoryRow implements MLintTableRow{
        private final String fCategoryName;
        private String fCategoryTag;

        private CategoryRow(String categoryTag, String name) {
            fCategoryTag = categoryTag;
            fCategoryName = name;
        }

        public String getCategoryTag() {
            return fCategoryTag;
        }

        public Boolean isEnabled() {
            return false;
        }

        public Integer getSeverity() {
            return -1;
        }

        public String getMessage() {
            return getCategoryName();
        }

        public Boolean hasExtendedHelp() {
            return false;
        }

        public String getCategoryName() {
            return fCategoryName;
        }

        public Boolean isChangedFromDefault() {
            return false;
        }

        public String getExtendedHelp() {
            return "";
        }

        public String getTag() {
            return "";
        }

        public void setEnabled(boolean b) {
        }

        public String getURL() {
            return null;
        }

        public boolean isCategory() {
            return true;
        }
    }

    private TreeList<MLintTableRow> getTreeList() {
        return fTreeList;
    }

    // Forwards mouse wheel events to the tip when a tip is showing; otherwise
    // forwards them to the enclosing scroll pane.
    private class TableTipMouseWheelDispatcher implements MouseWheelListener {
        public void mouseWheelMoved(MouseWheelEvent event) {
            // A showing tip receives the events through its content's listeners, so the wheel
            // scrolls the tip rather than the table.
            if (fTip != null && fTip.isShowing()) {
                MouseWheelListener[] listeners = fTip.getContent().getMouseWheelListeners();

                for (MouseWheelListener listener : listeners) {
                    listener.mouseWheelMoved(event);
                }
            } else {
                // Since this table has a wheel listener of its own, AWT delivers wheel events to
                // it rather than to its ancestors, so the event is passed by hand to the nearest
                // JScrollPane's listeners.
                Container parent = getParent();

                // Look for parent scroll pane to forward event
                while (parent != null && !(parent instanceof JScrollPane)) {
                    parent = parent.getParent();
                }

                if (parent != null) {
                    MouseWheelListener[] listeners = parent.getMouseWheelListeners();

                    for (MouseWheelListener listener : listeners) {
                        // This dispatcher is skipped if it is registered there too, so it never
                        // calls itself.
                        if (listener != this) {
                            listener.mouseWheelMoved(event);
                        }
                    }
                }
            }
        }
    }
}
