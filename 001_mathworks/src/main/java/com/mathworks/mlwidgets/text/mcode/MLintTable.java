/*
 * Shows the lint preference messages as a two-level table: one header row per category, with that
 * category's messages listed beneath it. The caller's event list is wrapped in a Swing-thread
 * proxy and then in a TreeList. An EventTableModel with MLintProxyTableModel maps each row onto
 * four columns: modified marker, enabled check box, severity icon and message text. Renderers, the
 * popup menu and the keyboard, selection and mouse listeners all read rows through
 * fEventTableModel and write changes through MLintPrefsHelper, then call refresh to repaint.
 * Search text set with setSearchText is highlighted in both the message cells and the
 * extended-help balloon tips. dispose releases the table model and list layers it created.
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
import com.mathworks.widgets.text.mcode.analyzer.CodeAnalyzerUtils;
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

/**
 * Tree like table for the m-lint preferences that displays lint messages grouped by
 * category. Each category is shown in a single header row, while its messages are
 * shown in rows at the next level down.
 */
public final class MLintTable extends MJTable {
    //--------------------------------------------------------------------------
    // CLASS PROPERTIES AND CONSTANTS

    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("com.mathworks.mlwidgets.text.mcode.resources.RES_mcode");
    /**
     * Prefix for the name of each category's enable button; the category tag is appended to it, so
     * every header button gets its own name.
     */
    public static final String MLINT_CATEGORY_ENABLED_BUTTON_NAME = "MLintCategoryEnabledButton";

    //Keep the bullet size odd.
    private static final int BULLET_SIZE = UIManager.getFont("Table.font").getSize() % 2 == 0 ? UIManager.getFont("Table.font").getSize() - 1 : UIManager.getFont("Table.font").getSize();

    /**
     * Popup for right-click
     */
    private final JPopupMenu fPopup = new MJPopupMenu();
    /**
     * Kept as fields so getComponentPopupMenu can enable or disable them each time the popup is
     * requested.
     */
    private MJMenuItem fEnablePopupMenuItem;
    private MJMenuItem fDisableMenuItem;
    /**
     * The most recent tip built by makeTip; TableTipMouseWheelDispatcher sends wheel events to it
     * while it is showing.
     */
    private BalloonToolTip fTip;

    /**
     * Column indices; they must match the order used by MLintProxyTableModel and by the column
     * setup in setUpRendering.
     */
    public static final int MODIFIED_COLUMN = 0;
    public static final int ENABLED_COLUMN = 1;
    public static final int SEVERITY_COLUMN = 2;
    public static final int MESSAGE_COLUMN = 3;
    /**
     * Name given to every balloon tip dialog created by makeTip.
     */
    public static final String NAME_BALLONTIP = "Preferences.MLintBalloonTip";


    //--------------------------------------------------------------------------
    // INSTANCE PROPERTIES

    private final ToolTipManager fToolTipManager = new ToolTipManager();

    private final MLintPrefsHelper fPrefsHelper;
    private final EventTableModel<MLintTableRow> fEventTableModel;
    /**
     * The visible rows, with category headers and their messages, in display order; table row
     * indices index into this list.
     */
    private final TreeList<MLintTableRow> fTreeList;

    private GlazedTableSupport fSupport;
    /**
     * Set when a left press lands on a message that has extended help, so the selection listener
     * does not show the scroll tip on top of the click tip; every selection event clears it.
     */
    private boolean fJustClicked;
    /**
     * Current search string; setSearchText writes it and getPairs reads it, both while holding
     * this object's lock.
     */
    private String fSearchText;
    /**
     * Swing-thread proxy over the caller's list; TreeList reads from it, and dispose releases it
     * last.
     */
    private TransformedList<MLintTableRow, MLintTableRow> fSwingList;
    /**
     * Viewport of the enclosing scroll pane, if any; makeTip uses its width so the tip spans the
     * visible area rather than the whole table.
     */
    private JViewport fViewport;

    //--------------------------------------------------------------------------
    // CONSTRUCTOR

    public MLintTable(final EventList<MLintTableRow> data, final MLintPrefsHelper prefsHelper) {

        fPrefsHelper = prefsHelper;
        // The write lock keeps the source list from changing while the TreeList and table model
        // attach to it and take their first view of the rows.
        data.getReadWriteLock().writeLock().lock();
        fTreeList = buildTreeList(data);
        fEventTableModel = new EventTableModel<MLintTableRow>(fTreeList, new MLintProxyTableModel());
        data.getReadWriteLock().writeLock().unlock();
        // The model must be set before the column model is read in setUpRendering, since the
        // columns come from the table format.
        setModel(fEventTableModel);
        // Selection is tracked against fTreeList, so selected rows map straight to tree elements.
        setSelectionModel(new EventSelectionModel<MLintTableRow>(fTreeList));
        setUpRendering();

        setRightSelectionEnabled(true);
        setRowSelectionAllowed(true);

        // No header is shown; the category rows act as headings.
        setTableHeader(null);

        setSelectionAppearanceReflectsFocus(false);

        setUpListeners();

        //Do last so that all component data preset.
        buildPopupMenu();
    }

    /**
     * Receives a list and builds a TreeList outer wrapper, putting the messages
     * into categories as they are in the given list.
     *
     * @param eventList The messages which need to be displayed.
     * @return a TreeList which will be displayed within this table.
     */
    private TreeList<MLintTableRow> buildTreeList(EventList<MLintTableRow> eventList) {

        // Wrap the data to guarantee we never manipulate it from two different threads
        fSwingList = GlazedListsSwing.swingThreadProxyList(eventList);

        // Each message gets a two-element path: a category row, then the message itself. Category
        // rows compare equal by name, so messages that share a category name end up under one
        // header.
        TreeList.Format<MLintTableRow> treeFormat = new TreeList.Format<MLintTableRow>() {
            /**
             * Places each message below a row for its category.
             */
            public void getPath(List<MLintTableRow> path, MLintTableRow item) {
                assert (item != null) : "Provided a null message" + path;
                // A fresh CategoryRow is created for every message; the TreeList relies on the
                // comparator, not on object identity, to merge them into one header.
                String catTag = item.getCategoryTag();
                path.add(new CategoryRow(catTag, fPrefsHelper.getCategoryName(item)));
                path.add(item);
            }

            // Only category rows can have children, which keeps the tree at two levels.
            public boolean allowsChildren(MLintTableRow element) {
                return element.isCategory();
            }

            // The same name comparator is returned for every depth.
            public java.util.Comparator<? super MLintTableRow> getComparator(int depth) {
                return new ProxyCategoryComparator();
            }
        };

        // The ProxyCategoryComparator sorts the category rows alphabetically by name.
        final TreeList.Format treeFormat2 = treeFormat;
        // Every category starts expanded.
        return new TreeList<MLintTableRow>(fSwingList, treeFormat2, TreeList.NODES_START_EXPANDED);
    }

    private void setUpRendering() {
        setShowGrid(false);

        setCellViewerEnabled(true);
        // One em of padding is added to each fixed column's width.
        final int emSize = WidgetUtils.getEmSize().width;
        TableColumnModel cm = getColumnModel();
        TableColumn upDownWidget = cm.getColumn(MODIFIED_COLUMN);
        TableColumn enabledWidget = cm.getColumn(ENABLED_COLUMN);
        TableColumn severityWidget = cm.getColumn(SEVERITY_COLUMN);

        TableColumn messageText = cm.getColumn(MESSAGE_COLUMN);

        upDownWidget.setResizable(false);
        enabledWidget.setResizable(false);
        severityWidget.setResizable(false);

        // The first three columns cannot be resized, and their maximum widths are set to their
        // content plus an em; the message column takes the remaining width.
        upDownWidget.setMaxWidth(BULLET_SIZE + emSize);
        upDownWidget.setCellRenderer(new ModifiedFromDefaultRenderer());

        enabledWidget.setCellRenderer(new MLintCheckBoxRenderer());
        // Built with the same factory as the renderer and editor check boxes, so the width matches
        // what is drawn.
        enabledWidget.setMaxWidth(buildTableCheckBox().getPreferredSize().width + emSize);
        enabledWidget.setCellEditor(new MLintCheckBoxEditor());

        severityWidget.setCellRenderer(new SeverityCellRenderer());
        // Sized to the modified marker icon.
        severityWidget.setMaxWidth(MiscellaneousIcon.DIRTY_MARKER.getIcon().getIconWidth() + emSize);

        messageText.setCellRenderer(new MessageRenderer());

        // One object serves as the message column's editor and is also handed to
        // GlazedTableSupport. isEditable lets the message column be edited only on enableable
        // category rows, so only those header rows get this editor and their button can be
        // clicked.
        CustomTitleRowRenderer customTitleRowRenderer = new CustomTitleRowRenderer();
        messageText.setCellEditor(customTitleRowRenderer);

        fSupport = GlazedTableSupport.install(this, fTreeList, customTitleRowRenderer);
    }

    /**
     * For the message column the editor component is the component of the column's
     * renderer; all other columns use the default editor handling.
     */
    public Component prepareEditor(TableCellEditor editor, int row, int column) {
        // Columns other than the message column use JTable's normal editor preparation.
        if (column != MESSAGE_COLUMN) {
            return super.prepareEditor(editor, row, column);
        }
        // For the message column the component comes from the column's current renderer, called
        // with a null value and drawn as selected.
        return getColumn(getColumnName(MESSAGE_COLUMN)).getCellRenderer().getTableCellRendererComponent(this, null, true, false, row, column);
    }

    /**
     * Renders and edits the header row of a category: the category name in bold and,
     * for categories that can be enabled, a button to enable or disable the whole
     * category.
     */
    private class CustomTitleRowRenderer extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {
        /**
         * Builds a new panel each call. The panel holds a bold label with the category name and,
         * for enableable categories, a button whose text reflects the category's current state.
         */
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column) {
            final MLintTableRow headerRow = fEventTableModel.getElementAt(row);
            MJLabel label = new MJLabel(headerRow.getCategoryName());
            label.setFont(label.getFont().deriveFont(Font.BOLD));
            label.setHorizontalAlignment(SwingConstants.LEFT);
            label.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
            label.setBorder(BorderFactory.createEmptyBorder());

            MJPanel panel = new MJPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
            panel.setOpaque(false);
            panel.setBorder(BorderFactory.createEmptyBorder());

            panel.add(label);

            // Only categories that MLintPrefsUtils reports as enableable get a button.
            if (MLintPrefsUtils.isCategoryEnableable(headerRow.getCategoryTag())) {
                final boolean catEnabled = isCategoryEnabled(headerRow);

                final LightButton button = new LightButton();
                // catEnabled is captured when the component is built; the action flips the
                // category to the opposite state and relabels the button to match.
                button.setAction(new AbstractAction(getCategoryDisableButtonName(catEnabled)) {
                    public void actionPerformed(ActionEvent e) {
                        setCategoryEnabled(headerRow, !catEnabled);
                        button.setText(getCategoryDisableButtonName(!catEnabled));
                        // Editing is stopped before refresh, so the table drops this editor
                        // component and repaints every row with the new category state.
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

        private String getCategoryDisableButtonName(final boolean categoryEnabled) {
            return BUNDLE.getString(categoryEnabled ? "mlint.table.disableCategoryButton" : "mlint.table.enableCategoryButton");
        }


        // This still counts as an editor even though it never returns anything.
        public Object getCellEditorValue() {
            // The editor changes preferences directly through the button, so there is no value to
            // return.
            return null;
        }

        public Component getTableCellEditorComponent(JTable table, Object value,
                                                     boolean isSelected, int row,
                                                     int column) {


            // The editor component is the same panel the renderer builds, drawn unselected.
            return getTableCellRendererComponent(table, value, false, false, row, column);
        }
    }

    /**
     * Installs the mouse listeners that make messages with extended help act like
     * hyperlinks, forwards mouse wheel events, toggles messages with the spacebar and
     * shows or hides the extended help tip on selection and focus changes.
     */
    private void setUpListeners() {

        // The same handler receives press and motion events: presses open the help tip, and motion
        // switches the cursor.
        TableHyperlinkFaker tableClickHandler = new TableHyperlinkFaker();
        addMouseListener(tableClickHandler);
        addMouseMotionListener(tableClickHandler);
        // Wheel events go to the open tip or to the enclosing scroll pane; see
        // TableTipMouseWheelDispatcher.
        addMouseWheelListener(new TableTipMouseWheelDispatcher());
        addKeyListener(new KeyAdapter() {
            // Disabling messages using the spacebar.
            public void keyPressed(KeyEvent e) {
                // Space only acts when exactly one row is selected, the configuration is writable
                // and the row's category is enabled.
                if (getSelectedRowCount() == 1) {
                    int row = getSelectedRow();
                    MLintTableRow data = fEventTableModel.getElementAt(row);
                    if (e.getKeyCode() == KeyEvent.VK_SPACE
                        && !fPrefsHelper.getConfiguration().isReadOnly()
                        && isCategoryEnabled(data)) {
                        // On a category row setEnabled does nothing, so space has no effect on
                        // headers.
                        data.setEnabled(!data.isEnabled());
                        refresh();
                        // refresh fires a full data change, which clears JTable's selection; the
                        // row is selected again so keyboard focus stays on it.
                        getSelectionModel().setSelectionInterval(row, row);
                    }
                }
            }
        });

        getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // The lead index is -1 when nothing is selected, which the check below handles.
                int leadEnd = ((ListSelectionModel) e.getSource()).getLeadSelectionIndex();
                // Tips are shown only once the selection has settled, and not while fJustClicked
                // is set.
                if (!e.getValueIsAdjusting() && !fJustClicked) {
                    fToolTipManager.hideTip();
                    if (leadEnd >= 0) {
                        MLintTableRow messageElement = fEventTableModel.getElementAt(leadEnd);
                        if (messageElement.hasExtendedHelp()) {
                            showExtendedHelpTipFromScroll(messageElement);
                        }
                    }
                }
                // The flag is cleared on every selection event, adjusting ones included.
                fJustClicked = false;
            }
        });

        addFocusListener(new FocusAdapter() {
            // Losing focus closes any open help tip.
            public void focusLost(FocusEvent e) {
                fToolTipManager.hideTip();
            }
        });
    }

    /**
     * Builds a menu item that sets the expanded state of every category node within
     * the list. Factory method.
     *
     * @param nameTag resource key for the menu item string
     * @param allowed the expanded state given to every category node
     */
    private MJMenuItem makeCollapseExpandMenuItem(final String nameTag,
                                                  final boolean allowed) {
        MJMenuItem item = new MJMenuItem(new AbstractAction(BUNDLE.getString(nameTag)) {
            public void actionPerformed(ActionEvent e) {
                // fTreeList.size() is read on every pass, because expanding or collapsing changes
                // the number of visible rows. Example: collapsing a category at index 0 that has 3
                // messages removes rows 1 to 3, so index 1 becomes the next category. When
                // expanding, the inserted messages have no children and are skipped.
                for (int ii = 0; ii < fTreeList.size(); ii++) {
                    if (fTreeList.hasChildren(ii)) {
                        fTreeList.setExpanded(ii, allowed);
                    }
                }
            }
        });
        return item;
    }

    /**
     * Builds a menu item that enables or disables the selected messages whose
     * category is enabled.
     */
    private MJMenuItem makeEnableDisableMenuItem(final String nameTag, final boolean enable) {
        // Applies the chosen state to every selected row whose category is enabled; rows in
        // disabled categories are left as they are.
        MJMenuItem item = new MJMenuItem(new AbstractAction(BUNDLE.getString(nameTag)) {
            public void actionPerformed(ActionEvent e) {
                int[] selectedRows = getSelectedRows();
                for (int selectedRow : selectedRows) {
                    final MLintTableRow data = fEventTableModel.getElementAt(selectedRow);
                    if (fPrefsHelper.isCategoryEnabled(data)) {
                        data.setEnabled(enable);
                    }
                }
                refresh();
            }

        });
        return item;
    }

    /**
     * Synchronized with getPairs so the highlighting code never reads a half-updated search
     * string; refresh repaints the highlights.
     */
    public synchronized void setSearchText(String searchText) {
        fSearchText = searchText;
        refresh();
    }

    public void hideExtendedHelp() {
        fToolTipManager.hideTip();
    }

    /**
     * The table format for the rows: supplies the column values and lets the enabled
     * column of messages and the message column of category rows be edited.
     */
    private class MLintProxyTableModel implements WritableTableFormat<MLintTableRow> {


        /**
         * Must match the number of column constants and the column indices used in setUpRendering.
         */
        public int getColumnCount() {
            return 4;
        }

        /**
         * These names act as column identifiers; prepareEditor looks the message column up by its
         * name, so they must stay distinct.
         */
        public String getColumnName(int column) {
            String message = null;
            switch (column) {
                case MODIFIED_COLUMN : {
                    message = "dirty";
                    break;
                }
                case ENABLED_COLUMN : {
                    message = "enabled";
                    break;
                }
                case SEVERITY_COLUMN : {
                    message = "severity";
                    break;
                }
                case MESSAGE_COLUMN : {
                    message = "message";
                    break;
                }
                default : {
                    assert false : "There are only 4 columns";
                }
            }
            return message;
        }

        /**
         * Values are returned boxed; the column renderers cast them back.
         */
        public Object getColumnValue(MLintTableRow baseObject, int column) {
            Object value = null;
            switch (column) {
                case MODIFIED_COLUMN : {
                    value = baseObject.isChangedFromDefault();
                    break;
                }
                case ENABLED_COLUMN : {
                    value = baseObject.isEnabled();
                    break;
                }
                case SEVERITY_COLUMN : {
                    value = baseObject.getSeverity();
                    break;
                }
                case MESSAGE_COLUMN : {
                    value = baseObject.getMessage();
                    break;
                }

                default :

            }
            return value;

        }


        /**
         * Two cases are editable: the enabled check box of a message row, when the configuration
         * is writable and the row's category is enabled; and the message cell of a category row
         * that can be enabled, which opens the header button editor.
         */
        public boolean isEditable(MLintTableRow baseObject, int column) {
            boolean isEditable =
                ((!fPrefsHelper.getConfiguration().isReadOnly()
                  && !baseObject.isCategory()
                  && column == ENABLED_COLUMN
                  && fPrefsHelper.isCategoryEnabled(baseObject))
                 || (baseObject.isCategory()
                     && MLintPrefsUtils.isCategoryEnableable(baseObject.getCategoryTag())
                     && column == MESSAGE_COLUMN));
            return isEditable;
        }

        public MLintTableRow setColumnValue(MLintTableRow baseObject, Object editedValue, int column) {
            if (column == ENABLED_COLUMN) {
                // The value comes from MLintCheckBoxEditor's check box, so it is always a Boolean
                // here.
                final boolean nowEnabled = ((Boolean) editedValue).booleanValue();
                baseObject.setEnabled(nowEnabled);
            }
            // Header edits change preferences through the button, so returning null tells the
            // table model to discard the edit instead of writing a row back.
            if (column == MESSAGE_COLUMN) {
                return null;
            }
            // Returning the same object lets the model record the row as updated.
            return baseObject;
        }
    }


    /**
     * Comparator which sorts the categories within the table on the basis of their
     * names. Notice that this is a test of the rows which represent the categories,
     * these comparisons have no interaction with the individual messages.
     *
     * @see MLintTable#buildTreeList(EventList)
     */
    private static class ProxyCategoryComparator implements Comparator<MLintTableRow> {
        private ProxyCategoryComparator() {
        }

        /**
         * {@inheritDoc}
         */
        public int compare(MLintTableRow xItem, MLintTableRow yItem) {
            // Compares category display names with a collator for the default locale. Messages are
            // compared this way too, so they only differ through their category names.
            return Collator.getInstance().compare(xItem.getCategoryName(), yItem.getCategoryName());
        }
    }

    public String getToolTipText(MouseEvent mouseEvent) {
        int col = columnAtPoint(mouseEvent.getPoint());
        // Only a modified marker cell of a row changed from its default gets its own tooltip;
        // every other cell falls back to JTable's tooltip.
        if (col == MODIFIED_COLUMN && rowAtPoint(mouseEvent.getPoint()) != -1) {
            int row = rowAtPoint(mouseEvent.getPoint());

            final MLintTableRow data = fEventTableModel.getElementAt(row);
            if (data.isChangedFromDefault()) {
                return BUNDLE.getString("mlint.table.changedToolTip");
            }
        }
        return super.getToolTipText(mouseEvent);
    }

    public JPopupMenu getComponentPopupMenu() {
        // The enable and disable items are active only if some selected row is a message in an
        // enabled category and the configuration is writable; expand and collapse are always
        // active.
        boolean atLeastOneDisablable = false;
        for (int selectedRow : getSelectedRows()) {
            final MLintTableRow data = fEventTableModel.getElementAt(selectedRow);
            if (!fPrefsHelper.getConfiguration().isReadOnly()
                && !data.isCategory()
                && fPrefsHelper.isCategoryEnabled(data)) {
                atLeastOneDisablable = true;
                break;
            }
        }
        fEnablePopupMenuItem.setEnabled(atLeastOneDisablable);
        fDisableMenuItem.setEnabled(atLeastOneDisablable);
        return fPopup;
    }

    private void buildPopupMenu() {

        fEnablePopupMenuItem = makeEnableDisableMenuItem("mlint.action.enableSelected", true);
        fPopup.add(fEnablePopupMenuItem);
        fDisableMenuItem = makeEnableDisableMenuItem("mlint.action.disableSelected", false);
        fPopup.add(fDisableMenuItem);

        // Expand and collapse act on every category node, not only the selected ones.
        fPopup.add(makeCollapseExpandMenuItem("mlint.action.expandAll", true));
        fPopup.add(makeCollapseExpandMenuItem("mlint.action.collapseAll", false));

    }

    protected void configureEnclosingScrollPane() {
        super.configureEnclosingScrollPane();
        Container p = getParent();
        // The viewport is recorded only when the table sits directly in a JScrollPane's viewport;
        // otherwise fViewport stays null.
        if (p instanceof JViewport) {
            Container gp = p.getParent();
            if (gp instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane) gp;
                fViewport = scrollPane.getViewport();
            }
        }
    }

    public Dimension getCellViewerOffset(TableCell cell) {
        final int row = cell.getRow();
        Dimension offset = super.getCellViewerOffset(cell);

        final MLintTableRow data = fEventTableModel.getElementAt(row);
        if (data.isCategory()) {
            // A category header spans the whole row, so the viewer is shifted left by the column's
            // x position to start at the row's left edge.
            offset.width = -TableUtils.getXForColumn(this, cell.getColumn());
        }

        return offset;
    }

    @Override
    public boolean shouldShowCellViewer(TableCell cell) {
        boolean basicDecision = super.shouldShowCellViewer(cell);
        final int row = cell.getRow();
        final MLintTableRow data = fEventTableModel.getElementAt(row);
        if (data.isCategory()) {
            Rectangle visibleRect = getVisibleRect();

            // Column index getColumnCount() lies past the last column, and JTable gives it a
            // rectangle at the table's right edge, so the union covers the full row width.
            Rectangle firstCol = getCellRect(row, 0, true);
            Rectangle lastCol = getCellRect(row, getModel().getColumnCount(), true);

            TableCellRenderer labelGetter = getCellRenderer(row, cell.getColumn());

            Dimension viewerSize;
            // The header is measured by rendering it with a null value and reading its preferred
            // size.
            Component c = labelGetter.getTableCellRendererComponent(this, null, false, false, row, cell.getColumn());
            viewerSize = c.getPreferredSize();

            // For headers, the viewer is shown according to the whole row's bounds rather than the
            // single cell's.
            basicDecision = CellViewer.shouldShow(visibleRect, firstCol.union(lastCol), viewerSize);
        }

        return basicDecision;
    }

    /**
     * For category rows the cell viewer paints the cell of the first column, since the
     * category header spans the whole row.
     *
     * @return The correct component for the row
     */
    public Component getCellPainter(TableCell cell) {

        int rowIndex = cell.getRow();
        final MLintTableRow data = fEventTableModel.getElementAt(rowIndex);
        if (data.isCategory()) {
            // A header cell is replaced by the first cell of its row, so the viewer paints from
            // the row's start.
            cell = new TableCell(rowIndex, 0);
        }
        return super.getCellPainter(cell);
    }

    /**
     * Prevents highlight of the row while the enabled column is being edited.
     *
     * @return true if the row should be drawn as selected
     */
    private static boolean shouldHighlightRow(JTable table, boolean isSelected) {
        // The check uses the editing column only: while any enabled cell is being edited, every
        // selected row draws unselected.
        return (isSelected && table.getEditingColumn() != ENABLED_COLUMN);
    }

    /**
     * Renders the severity column as an icon.
     */
    private static class SeverityCellRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus,
                                                       final int row, int column) {
            super.getTableCellRendererComponent(table, value,
                                                shouldHighlightRow(table, isSelected),
                                                hasFocus, row, column);
            
            // The icon replaces the number that the default renderer would show as text.
            setText(null);
            Integer messsageValue = (Integer) value;
            // A missing severity is treated as 0; category rows pass -1.
            if (messsageValue == null) {
                messsageValue = 0;
            }
            // The bullet is drawn at BULLET_SIZE, the same odd size that limits the modified
            // column's width.
            setIcon(CodeAnalyzerUtils.getSeverityIcon(messsageValue,
                                                      BULLET_SIZE));
            setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
            setBorder(BorderFactory.createEmptyBorder());
            // Screen readers hear "Warning" or "Error" according to CodeAnalyzerUtils.isWarning.
            final String label = CodeAnalyzerUtils.isWarning(messsageValue)
                                 ? "Warning" : "Error";
            getAccessibleContext().setAccessibleName(label);
            return this;
        }
    }

    private class ModifiedFromDefaultRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus,
                                                       final int row, int column) {
            // The same highlight decision picks the marker icon: the inverted marker is used on a
            // highlighted background.
            boolean hasSelection = shouldHighlightRow(table, isSelected);
            super.getTableCellRendererComponent(table, value, hasSelection,
            hasFocus, row, column);
            setText(null);
            setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
            setBorder(BorderFactory.createEmptyBorder());

            final MLintTableRow data = fEventTableModel.getElementAt(row);
            if (data.isChangedFromDefault()) {
                setIcon(hasSelection ? MiscellaneousIcon.DIRTY_MARKER_INVERTED.getIcon() : MiscellaneousIcon.DIRTY_MARKER.getIcon());
            } else {
                setIcon(null);
            }
            return this;
        }
    }

    private class MessageRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable xiTable, Object xiValue, boolean xiIsSelected,
                                                       boolean xiHasFocus, int xiRow, int xiColumn) {


            final Component baseComp = super.getTableCellRendererComponent(xiTable, xiValue,
                                                                           shouldHighlightRow(xiTable, xiIsSelected),
                                                                           xiHasFocus, xiRow, xiColumn);

            String text = (String) xiValue;
            if (text == null) {
                text = "";
            }


            // A new StyledLabel is built on each call; it copies the background that the default
            // renderer chose, so selection colouring is kept.
            StyledLabel label = new StyledLabel(text);
            label.setOpaque(true);
            label.setBackground(baseComp.getBackground());


            final MLintTableRow data = fEventTableModel.getElementAt(xiRow);
            // Messages with extended help, on unselected rows, use a hyperlink colour that
            // contrasts with the background; others use the normal foreground.
            Color defaultColor = data.hasExtendedHelp() && (!xiIsSelected) ? ColorUtils.getContrastingHyperlinkColor(baseComp.getBackground()) : baseComp.getForeground();

            // A disabled category greys its messages and its header, overriding the hyperlink
            // colour.
            if (!isCategoryEnabled(data)) {
                defaultColor = UIManager.getColor("Label.disabledForeground");
            }
            // The value in indent is passed into every style range below, so messages with
            // extended help are styled differently from the others.
            int indent = data.hasExtendedHelp() ? 8 : 0;

            // Highlight the search terms found in the message.
            Collection<PairAndColor> pairs = getPairs(text, REGULAR_TERM_MATCHER);
            // Selected rows, and text with no search matches, get a single range in the default
            // colour over the whole text.
            if (xiIsSelected || pairs.isEmpty()) {
                label.addStyleRange(new StyleRange(0, defaultColor, indent, null));
            } else {
                int pos = 0;
                for (PairAndColor pair : pairs) {
                    int begin = pair.getStart();
                    int length = pair.getLength();

                    // Gaps between matches keep the default colour. Example: "Variable X unused"
                    // with search "x" gives a range of 0 to 9, the match at 9 of length 1, and the
                    // rest from 10 with length 7.
                    if (begin > pos) {
                        label.addStyleRange(new StyleRange(pos, (begin - pos), 0, defaultColor, indent));
                    }

                    // A match range carries the term's colour from getPairs as well as the default
                    // colour.
                    label.addStyleRange(new StyleRange(begin, length, 0, defaultColor, pair.getColor(), indent));
                    pos = begin + length;
                }

                // Put the rest of the string at the end
                if (pos < text.length()) {
                    label.addStyleRange(new StyleRange(pos, (text.length() - pos), 0, defaultColor, indent));
                }
            }
            return label;
        }
    }

    private boolean isCategoryEnabled(MLintTableRow data) {
        return fPrefsHelper.isCategoryEnabled(data);
    }

    private void setCategoryEnabled(final MLintTableRow data, final boolean enabled) {
        fPrefsHelper.setCategoryEnabled(data, enabled);
    }

    private class MLintCheckBoxRenderer implements TableCellRenderer {


        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus,
                                                       final int row, int column) {
            // A new check box per call, built by the same factory as the editor's.
            JCheckBox checkBox = MLintTable.buildTableCheckBox();

            if (shouldHighlightRow(table, isSelected)) {
                checkBox.setForeground(table.getSelectionForeground());
                checkBox.setBackground(table.getSelectionBackground());
            } else {
                checkBox.setForeground(table.getForeground());
                checkBox.setBackground(table.getBackground());
            }
            final MLintTableRow data = fEventTableModel.getElementAt(row);
            checkBox.setSelected(data.isEnabled());

            // The box is disabled and greyed when its category is disabled or the configuration is
            // read-only, which matches isEditable.
            if (!isCategoryEnabled(data)
                || fPrefsHelper.getConfiguration().isReadOnly()) {
                checkBox.setEnabled(false);
                checkBox.setForeground(UIManager.getColor("Label.disabledForeground"));
            }
            return checkBox;
        }
    }

    private static class MLintCheckBoxEditor extends DefaultCellEditor {
        private MLintCheckBoxEditor() {
            // The editor's check box comes from the same factory, so editing does not change the
            // cell's look.
            super(MLintTable.buildTableCheckBox());
        }
    }

    private static JCheckBox buildTableCheckBox() {
        JCheckBox checkBox = new JCheckBox();
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        // Asks for the small size variant, which look-and-feels that support this client property
        // use to draw a smaller box.
        checkBox.putClientProperty("JComponent.sizeVariant", "small");
        checkBox.setBorder(BorderFactory.createEmptyBorder());
        return checkBox;
    }

    public static class PairAndColor {
        /**
         * Start and length are offsets into the uppercased text that getPairs searched.
         */
        private final int fStart;
        private final int fLength;
        private final Color fColor;

        private PairAndColor(int start, int length, Color foregroundColor) {
            fStart = start;
            fLength = length;
            fColor = foregroundColor;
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

    private interface TermMatcher {
        /**
         * Returns the start offsets of term in target, in ascending order.
         */
        List<Integer> getMatches(String target, String term);
    }

    private static final TermMatcher REGULAR_TERM_MATCHER = new TermMatcher() {
        @Override
        public List<Integer> getMatches(String target, String term) {
            // Occurrences do not overlap: each search resumes after the previous match. Example:
            // "AAAA" with "AA" gives 0 and 2. The term must be non-empty, since an empty term
            // would never advance; getPairs skips empty terms.
            List<Integer> v = new Vector<Integer>();
            int begin = target.indexOf(term);
            while (begin != -1) {
                v.add(begin);
                begin = target.indexOf(term, begin + term.length());
            }
            return v;
        }
    };

    private static final TermMatcher HTML_TERM_MATCHER = new TermMatcher() {
        @Override
        public List<Integer> getMatches(String target, String term) {
            // Used for extended help HTML; HTMLUtils does the matching.
            return HTMLUtils.findMatchingInText(target, term);
        }
    };

    private String highlightSearchResultsInHtml(String text) {
        String highlighted = text;
        int offset = 0;
        String highlightClose = "</span>";
        int highlightCloseLength = highlightClose.length();
        for (PairAndColor pair : getPairs(highlighted, HTML_TERM_MATCHER)) {
            String highlightOpen = "<span style='background-color:" + HTMLUtils.convertColorToHex(pair.getColor()) + "'>";
            int highlightOpenLength = highlightOpen.length();
            // Pair offsets refer to the original text, and the pairs arrive in ascending order
            // from the TreeMap, so each earlier insertion shifts later starts by offset. Example:
            // with pairs at 5 and 10, the second is placed at 10 plus the combined length of one
            // opening and one closing tag.
            int start = pair.getStart() + offset;
            highlighted =
                    highlighted.substring(0, start)
                            + highlightOpen
                            + highlighted.substring(start, start + pair.getLength())
                            + highlightClose
                            + highlighted.substring(start + pair.getLength());
            // Each match adds one opening tag, which may differ in length per colour, and one
            // closing tag.
            offset = offset + highlightOpenLength + highlightCloseLength;
        }
        return highlighted;
    }

    /**
     * Given the current search terms and a displayed string, returns the matches of
     * the terms in the string, ordered by starting point, each with the colour that
     * term should be displayed in. Where two terms start at the same point the longer
     * one is kept.
     *
     * @param text The actual display text
     */
    private synchronized Collection<PairAndColor> getPairs(String text, TermMatcher termMatcher) {
        // Keyed by start offset, so values() comes back sorted by position, and each start holds
        // at most one match.
        Map<Integer, PairAndColor> foundPairs = new TreeMap<Integer, PairAndColor>();
        // Both text and terms are uppercased in the default locale, making the search
        // case-insensitive.
        String searchDisplayText = text.toUpperCase(Locale.getDefault());

        if (fSearchText != null && fSearchText.length() > 0) {
            String searchTerm = fSearchText.toUpperCase(Locale.getDefault());
            // Terms are split on single spaces, and a term's colour comes from its index in this
            // split. Runs of spaces produce empty terms that are skipped but still use up an
            // index.
            String[] terms = searchTerm.split(" ");
            for (int ii = 0; ii < terms.length; ii++) {
                String currentTerm = terms[ii];
                if (currentTerm.length() > 0) {
                    List<Integer> pairs = termMatcher.getMatches(searchDisplayText, currentTerm);
                    for (int begin : pairs) {
                        int length = currentTerm.length();

                        // When two terms start at the same offset, the longer one wins, whatever
                        // order the terms were typed in. Example: text "XABC" with search "ab abc"
                        // first stores AB at 1 with length 2, then replaces it with ABC of length
                        // 3 and the second term's colour.
                        if (foundPairs.containsKey(begin)
                            && foundPairs.get(begin).getLength() < length) {
                            // In the case of a longer term being found, after a shorter
                            // it needs to be prioritized
                            foundPairs.remove(begin);
                            foundPairs.put(begin, new PairAndColor(begin, length, ColorPrefs.getSearchResultColor(ii)));
                        } else if (!foundPairs.containsKey(begin)) {
                            foundPairs.put(begin, new PairAndColor(begin, length, ColorPrefs.getSearchResultColor(ii)));
                        }
                    }
                }
            }
        }
        // Matches at different starts may still overlap; all of them are returned.
        return foundPairs.values();
    }

    private class TableHyperlinkFaker extends MouseInputAdapter {
        public void mousePressed(MouseEvent e) {
            // Only a left press over a message cell that has extended help opens the tip; any
            // other press clears fJustClicked.
            if (SwingUtilities.isLeftMouseButton(e) && overLink(e)) {
                fJustClicked = true;
                final MLintTableRow row = fEventTableModel.getElementAt(rowAtPoint(e.getPoint()));
                showExtendedHelpTipFromClick(row);
            } else {
                fJustClicked = false;
            }
        }

        private boolean overLink(MouseEvent e) {

            int row = rowAtPoint(e.getPoint());
            int col = columnAtPoint(e.getPoint());

            // The row is checked for -1 before the model is asked for an element.
            return (row != -1
                    && fEventTableModel.getElementAt(row).hasExtendedHelp()
                    && col == MESSAGE_COLUMN);
        }

        public void mouseExited(MouseEvent evt) {
            evt.getComponent().setCursor(Cursor.getDefaultCursor());
        }

        public void mouseMoved(MouseEvent evt) {
            if (overLink(evt)) {
                // The hand cursor appears over message cells that have extended help, and the
                // default cursor everywhere else.
                evt.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            } else {
                evt.getComponent().setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    private void showExtendedHelpTipFromScroll(final MLintTableRow data) {
        // Both entry points build the same tip; they differ only in which ToolTipManager method
        // shows it.
        fToolTipManager.showTipFromScroll(makeTip(data));
    }

    private void showExtendedHelpTipFromClick(final MLintTableRow data) {
        fToolTipManager.showTipFromClick(makeTip(data));
    }

    private BalloonToolTip makeTip(final MLintTableRow data) {
        int row = 0;
        // Finds the table row of the given element by a linear search that uses equals.
        while (row < fEventTableModel.getRowCount()
               && !fEventTableModel.getElementAt(row).equals(data)) {
            row++;
        }
        Rectangle cellBounds = getCellRect(row, MESSAGE_COLUMN, true);
        // The tip anchor uses screen coordinates: the cell's y, the table's left edge and the
        // visible width.
        cellBounds.y = getLocationOnScreen().y + cellBounds.y;
        cellBounds.x = getLocationOnScreen().x;
        cellBounds.width = fViewport == null ? getWidth() : fViewport.getExtentSize().width;
        String helpHtml = data.getExtendedHelp();
        // Search terms are highlighted in the help HTML as well.
        helpHtml = highlightSearchResultsInHtml(helpHtml);
        final HyperlinkTextLabel hyperlinkTextLabel = new HyperlinkTextLabel(helpHtml, new MatlabHyperlinkHandler()) {
            protected JScrollPane makeScrollPane(final JComponent c) {
                return new LightScrollPane(c);
            }
        };
        hyperlinkTextLabel.setBackgroundColor(TooltipUtils.getTooltipBackground());
        hyperlinkTextLabel.setFontColor(TooltipUtils.getTooltipFontColor());

        hyperlinkTextLabel.setMargin(new Insets(4, 4, 4, 4));

        Dimension tipBounds = WindowUtils.getScreenBounds().getSize();

        // The tip content is limited to a quarter of the screen in each direction; a 1920×1080
        // screen gives 480×270.
        hyperlinkTextLabel.constrainSize(tipBounds.width / 4, tipBounds.height / 4);

        BalloonToolTip tip = new BalloonToolTip(MJFrame.getFrame(this),
                                                hyperlinkTextLabel.getComponent(), BalloonToolTip.EAST_WEST, tipBounds, cellBounds, null, true);
        tip.getDialog().setName(NAME_BALLONTIP);
        // Stored so wheel events can be forwarded to the tip's content.
        fTip = tip;
        return tip;
    }

    /**
     * If the underlying data of the table has been modified in any way then this method
     * will trigger a redraw. All data should be updated before this method happens.
     */
    public void refresh() {
        // A full data change event makes the table repaint every row, and JTable clears its
        // selection as a result.
        fEventTableModel.fireTableDataChanged();
    }

    public void dispose() {
        // The model is disposed before the tree list and the tree list before the Swing proxy,
        // detaching each layer from the one beneath it, from the outermost layer down to the
        // caller's list.
        fToolTipManager.dispose();
        fSupport.uninstall();
        fEventTableModel.dispose();
        fTreeList.dispose();
        fSwingList.dispose();
    }

    private static class CategoryRow implements MLintTableRow {
        private final String fCategoryName;
        private String fCategoryTag;

        /**
         * Synthetic header row created by the tree format; every answer apart from tag and name is
         * a constant.
         */
        private CategoryRow(String catTag, String catName) {
            fCategoryTag = catTag;
            fCategoryName = catName;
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

        /**
         * Returns the category name, so the message column holds the header text.
         */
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

        /**
         * Does nothing, so enabling or disabling a header row through the table has no effect.
         */
        public void setEnabled(boolean enabled) {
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

    private class TableTipMouseWheelDispatcher implements MouseWheelListener {


        public void mouseWheelMoved(MouseWheelEvent e) {

            final Component content;
            // While the tip is showing, wheel events go to its content so it can scroll.
            if (fTip != null && fTip.isShowing()) {
                content = fTip.getContent();
                for (final MouseWheelListener listener : content.getMouseWheelListeners()) {
                    listener.mouseWheelMoved(e);
                }
            } else {
                //Send the event up to the scroll pane outside the table.
                Container parent = getParent();
                // Otherwise the event goes to the nearest enclosing JScrollPane, if there is one.
                while (parent != null && !(parent instanceof JScrollPane)) {
                    parent = parent.getParent();
                }
                if (parent != null) {
                    for (final MouseWheelListener listener : parent.getMouseWheelListeners()) {
                        // This dispatcher is skipped in case it is also registered there, so an
                        // event is never handled by it twice.
                        if (listener != this) {
                            listener.mouseWheelMoved(e);
                        }
                    }
                }
            }
        }
    }
}
