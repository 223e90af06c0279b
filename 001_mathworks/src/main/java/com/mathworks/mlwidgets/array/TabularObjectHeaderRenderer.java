/*
 * Renders the row and column headers of a spreadsheet-style table as one reused panel that holds
 * an index label and a read-only name field. For column headers it also acts as a cell editor,
 * laying a separate editor panel over the header so the user can rename a column. On each render
 * call, getTableCellRendererComponent sets up the shared panel's colors from the selection state,
 * sets its arrow and hover flags, and fills its text from a NamedHeaderContent value. An edit
 * starts in editColumnHeaderCellAt: it fills the editor through getTableCellEditorComponent, adds
 * the editor panel to the table header and gives it focus. Enter, or a permanent loss of focus,
 * calls fireEditingStopped, which takes the panel off the header again. The header colors are
 * static, so every instance shares the same palette.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.spreadsheet.HeaderBorder;
import com.mathworks.widgets.spreadsheet.IHeaderRenderer;
import com.mathworks.widgets.spreadsheet.IUndoOpProvider;
import com.mathworks.widgets.spreadsheet.SpreadsheetColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.table.TableCellEditor;

import org.jetbrains.annotations.Nullable;

/**
 * The header renderer for rows and columns in tabular objects.
 *
 * For columns, this class is also used as a cell editor, to allow editing of
 * the column names.
 *
 * The header for columns can also show a drop arrow.
 */

class TabularObjectHeaderRenderer extends AbstractCellEditor implements IHeaderRenderer,
                                                                        TableCellEditor {

    /**
     * Created as a DropDownPanel and reconfigured on every render call, so it only shows the state
     * of the cell rendered last.
     */
    protected MJPanel fPanel;

    // name field of the non-editable header
    protected final MJTextField fNameTextField;

    /**
     * Shows the row ID of a NamedHeaderContent, or the toString of any other value; it sits west
     * for rows and north for columns.
     */
    protected JLabel fLabel = null;

    // editor components
    protected final JLabel fEditorLabel;

    /**
     * The text typed here becomes the name in getCellEditorValue.
     */
    protected final MJTextField fNameEditField;
    /**
     * Lives inside the table header only while an edit is open; isHeaderEditing checks exactly
     * that.
     */
    protected final MJPanel fEditorPanel;

    /**
     * Records the last label font seen by setLabelState.
     */
    private Font fLabelFont;

    /**
     * Supplies selection state and fonts. The editing methods, isCellEditable and
     * getTableCellEditorComponent read it directly, so they need it to be non-null.
     */
    protected JTable fTable = null;
    /**
     * Registered for color changes in the constructor and released in cleanup, where it is set to
     * null.
     */
    private SpreadsheetColor fSpreadsheetColor = null;
    /**
     * Applied to the panel only when setLabelState renders an unselected cell.
     */
    private final Border fBorderUnselected;

    // Indicates whether this renderer is being used for a row or a column header.
    enum Alignment {
        ROWS,
        COLUMNS,
    }

    /**
     * Always overwritten by the constructor; ROWS and COLUMNS choose different layouts, selection
     * checks and edit support.
     */
    private Alignment fAlignment = Alignment.ROWS;

    // The column under which the drop arrow should appear.  The arrow may not
    // actually appear if there is no name present.  A column of -1 indicates that
    // no arrow is needed.
    protected int fDropArrowColumn = -1;

    // The column that is being hovered over.
    protected int fHoverColumn = -1;

    /**
     * For row headers, true adds right padding to the label sized to the fields-label text.
     */
    private boolean fHasCornerComponent = false;

    /**
     * When non-null, it is applied to both name fields of a row header that renders a
     * NamedHeaderContent.
     */
    protected Border fRowBorder = null;

    /**
     * Painted at the top-left of a header whenever the drop arrow is shown. It is loaded as a
     * classpath resource.
     */
    private static final ImageIcon GRIP_ICON = new ImageIcon(GroupHeaderUI.class.getResource(
        "/com/mathworks/mlwidgets/array/resources/grip.png"));

    /**
     * Painted flush against the right edge when the arrow is shown and the panel supports the
     * metadata popup.
     */
    private static final ImageIcon ARROW_ICON = new ImageIcon(GroupHeaderUI.class.getResource(
        "/com/mathworks/mlwidgets/array/resources/menuarrow.png"));

    private static final ImageIcon CURRENT_GRIP_ICON = GRIP_ICON;

    // The default horizontal gap between the elements (name text, arrow, grip, etc.)
    public static final int DEFAULT_HORIZONTAL_GAP = 5;

    // background and foreground colors
    protected static Color sRowHeaderColorSelected = new Color(200, 200, 200);
    /**
     * Replaced by black when high contrast is on.
     */
    protected static Color sRowHeaderColorUnselected = new Color(241, 242, 244);
    protected static Color sRowHeaderForegroundColorSelected = Color.black;
    protected static Color sRowHeaderForegroundColorUnselected = Color.black;

    static {
        // Runs once, at class load, and sets the shared static palette for every instance.
        if (MJUtilities.isHighContrast()) {
            setHighContrast(true);
        }
    }

    /**
     * The false branch restores the same colors as the field initializers.
     */
    private static void setHighContrast(boolean hiContrast) {
        if (hiContrast) {
            sRowHeaderColorSelected              = Color.white;
            sRowHeaderColorUnselected            = Color.black;
            sRowHeaderForegroundColorSelected    = Color.black;
            sRowHeaderForegroundColorUnselected  = Color.white;
        } else {
            sRowHeaderColorSelected              =  new Color(200, 200, 200);
            sRowHeaderColorUnselected            =  new Color(241, 242, 244);
            sRowHeaderForegroundColorSelected    = Color.black;
            sRowHeaderForegroundColorUnselected  = Color.black;
        }
    }

    /**
     * Defaults: metadata popup supported, no corner component, and the name field at
     * BorderLayout.CENTER.
     */
    TabularObjectHeaderRenderer(JTable table, Alignment alignment) {
        this(table, alignment, true, false);
    }

    TabularObjectHeaderRenderer(JTable table, Alignment alignment, boolean supportsMetadataPopup, boolean hasCornerComponent) {
        this(table, alignment, supportsMetadataPopup, hasCornerComponent, BorderLayout.CENTER);
    }

    /**
     * nameAlignment is a BorderLayout constraint and is only used for row headers; column headers
     * always put the name SOUTH.
     */
    TabularObjectHeaderRenderer(JTable table, Alignment alignment, boolean supportsMetadataPopup, boolean hasCornerComponent, final String nameAlignment) {
        fTable = table;
        fAlignment = alignment;
        fHasCornerComponent = hasCornerComponent;

        // SpreadsheetColor needs a base table, so a new MJTable takes its place when no table is
        // given.
        fSpreadsheetColor = new SpreadsheetColor(((table == null) ? new MJTable() : table));
        fSpreadsheetColor.registerColorInterests();

        fLabel = new MJLabel("", SwingConstants.LEFT);

        fEditorLabel = new MJLabel("", SwingConstants.LEFT);

        // set border
        fBorderUnselected = new HeaderBorder(fSpreadsheetColor.getHeaderUnselectedLine());

        // configure non-editable header panel.
        fPanel = new DropDownPanel(new BorderLayout(DEFAULT_HORIZONTAL_GAP, 0), supportsMetadataPopup);

        // Made read-only and borderless; isEditableAtPoint measures its y offset to decide where a
        // click may start an edit.
        fNameTextField = new MJTextField();
        fNameTextField.setEditable(false);
        fNameTextField.setBorder(null);

        // configure editable header panel.
        fNameEditField = new MJTextField();

        // Anonymous subclass whose only change is to redirect focus requests.
        fEditorPanel = new MJPanel(new BorderLayout(DEFAULT_HORIZONTAL_GAP, 0)) {

                /*
                 * Override request focus so that when the table requests focus, it is forwarded to the
                 * embedded text edit field.
                 */
                @Override
                public void requestFocus() {
                    // selectAll after focusing, so the first key typed replaces the whole old
                    // name.
                    fNameEditField.requestFocus();
                    fNameEditField.selectAll();
                }
            };

        // A temporary focus loss, such as a popup taking focus, leaves the edit open; only a
        // permanent loss commits it.
        fNameEditField.addFocusListener(new FocusAdapter() {

                @Override
                public void focusLost(FocusEvent e) {
                    if (!e.isTemporary()) {
                        fireEditingStopped();
                    }
                }
            });

        // Enter in the field commits the edit.
        fNameEditField.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    fireEditingStopped();
                }
            });

        // support undo functionality
        if (fTable instanceof TabularObjectTable) {
            // Undo is wired only for TabularObjectTable, which is cast to IUndoOpProvider. The key
            // is Ctrl+Z on Windows, Cmd+Z on Mac and Ctrl+Shift+minus on Linux; other platforms
            // get the action but no key.
            fNameEditField.getActionMap().put("undo", ((IUndoOpProvider)fTable).getUndoAction());
            if (PlatformInfo.isWindows()) {
                fNameEditField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK), "undo");
            } else if (PlatformInfo.isMacintosh()) {
                fNameEditField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.META_DOWN_MASK), "undo");
            } else if (PlatformInfo.isLinux()) {
                fNameEditField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK), "undo");
            }
        }

        fNameEditField.setBorder(null);

        // Rows put the label west of the name; columns stack the label above the name.
        if (fAlignment == Alignment.ROWS) {
            // if the row header has a corner component, we do need small padding at right of the vars label
            if (fHasCornerComponent) {
                // Example: if the fields-label text measures 30 px, the right inset is 30 + 2 * 5
                // = 40 px.
                FontMetrics fm = fLabel.getFontMetrics(fLabel.getFont());
                int varsTextWidth  = fm.stringWidth(ArrayUtils.getResource("structureArray.fieldsLabel"));
                fLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, varsTextWidth + (2 * DEFAULT_HORIZONTAL_GAP)));
            }
            fLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            fLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
            fPanel.add(fLabel, BorderLayout.WEST);
            fNameTextField.setHorizontalAlignment(SwingConstants.LEFT);
            fPanel.add(fNameTextField, nameAlignment);

            fEditorLabel.setHorizontalAlignment(SwingConstants.RIGHT);
            fEditorLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
            fEditorPanel.add(fEditorLabel, BorderLayout.WEST);
            fNameEditField.setHorizontalAlignment(SwingConstants.LEFT);
            fEditorPanel.add(fNameEditField, nameAlignment);
        }
        else {
            fLabel.setHorizontalAlignment(SwingConstants.CENTER);
            fLabel.setHorizontalTextPosition(SwingConstants.CENTER);
            fPanel.add(fLabel, BorderLayout.NORTH);
            fNameTextField.setHorizontalAlignment(SwingConstants.CENTER);
            fPanel.add(fNameTextField, BorderLayout.SOUTH);

            // Protected, so subclasses can change the column editor layout; the default matches
            // the column render layout.
            setupColumnEditor();
        }
    }

    protected void setupColumnEditor() {
        fEditorLabel.setHorizontalAlignment(SwingConstants.CENTER);
        fEditorLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        fEditorPanel.add(fEditorLabel, BorderLayout.NORTH);
        fNameEditField.setHorizontalAlignment(SwingConstants.CENTER);
        fEditorPanel.add(fNameEditField, BorderLayout.SOUTH);
    }

    /**
     * Total width of the grip and arrow icons, for callers that reserve room for both.
     */
    public static int getIconWidths() {
        return CURRENT_GRIP_ICON.getIconWidth() + ARROW_ICON.getIconWidth();
    }

    public int getGripIconWidth() {
        return CURRENT_GRIP_ICON.getIconWidth();
    }

    /**
     * Only editable if the point is below the top of the name field.
     * @param p
     * @param column
     * @param value
     */
    boolean isEditableAtPoint(Point p, int column, Object value) {
        // Returns true only when p.y lies strictly below the name field's top and no edit is
        // already open. Example: field top at 16, a click at y=20 is editable, a click at y=16 is
        // not.
        assert (fAlignment == Alignment.COLUMNS);
        if (isHeaderEditing()) {
            return false;
        }

        // Called for its side effects on the editor fields; the table argument is not read, since
        // the font comes from fTable.
        getTableCellEditorComponent(null, value, true, 0, column);

        // This y is relative to the field's parent panel, so p must be given in header-cell
        // coordinates.
        int headerVisualComponentHeight = fNameTextField.getBounds().y;
        return (p.y > headerVisualComponentHeight);
    }

    /**
     * -1 means no arrow; the arrow also needs the value to be a NamedHeaderContent.
     */
    void setDropArrowColumn(int column) {
        assert (fAlignment == Alignment.COLUMNS);
        fDropArrowColumn = column;
    }

    int getDropArrowColumn() {
        assert (fAlignment == Alignment.COLUMNS);
        return fDropArrowColumn;
    }

    /**
     * The column that gets the one-pixel hover line at its left edge; -1 means none.
     */
    void setHoverColumn(int column) {
        assert (fAlignment == Alignment.COLUMNS);
        fHoverColumn = column;
    }

    int getHoverColumn() {
        assert (fAlignment == Alignment.COLUMNS);
        return fHoverColumn;
    }

    boolean isHeaderEditing() {
        assert (fAlignment == Alignment.COLUMNS);
        // True from the moment editColumnHeaderCellAt adds the panel until fireEditingStopped or
        // cancelCellEditing removes it.
        return SwingUtilities.isDescendingFrom(fEditorPanel, fTable.getTableHeader());
    }

    @Override
    public void fireEditingStopped() {
        // The panel is removed before listeners are told, so a listener that re-renders no longer
        // sees the editor. Row headers never add it, so they skip the removal.
        if (fAlignment == Alignment.COLUMNS) {
            fTable.getTableHeader().remove(fEditorPanel);
            fTable.getTableHeader().revalidate();
            fTable.getTableHeader().repaint();
        }
        super.fireEditingStopped();
    }

    /**
     * Overriding this method to ensure that "fEditorPanel" is removed from the table header.
     */
    @Override
    public void cancelCellEditing() {
        // Mirrors fireEditingStopped so that a cancelled edit also leaves nothing behind in the
        // header.
        if (fAlignment == Alignment.COLUMNS) {
            fTable.getTableHeader().remove(fEditorPanel);
            fTable.getTableHeader().revalidate();
            fTable.getTableHeader().repaint();
        }
        super.cancelCellEditing();
    }

    /**
     * Invoke this to trigger a column edit.  If the header associated with the
     * argument column is a spanning column, we trigger an edit on the whole
     * group instead.
     * @param col
     */
    boolean editColumnHeaderCellAt(JTable t, int col) {
        // this should be a valid operation only when the columnModel is a TabularObjectColumnModel
        if (!(t.getColumnModel() instanceof TabularObjectColumnModel)) {
            // Returns false, starting no edit, if the column model is not a
            // TabularObjectColumnModel.
            return false;
        }
        TabularObjectColumnModel cm = (TabularObjectColumnModel) t.getColumnModel();

        // Columns at or past the variable column count cannot be renamed.
        if (col >= cm.getVariableColumnCount()) {
            return false;
        }

        Component comp;
        // group[1] is used exclusively. Example: a group {2,5} covers columns 2 to 4, so the
        // editor bounds join the header rects of columns 2 and 4.
        if (cm.isSpanningColumn(col)) {
            int[] group = ((TabularObjectColumnModel) t.getColumnModel()).getGroupColumnInterval(col);
            // The group's value is taken from its first column, but col is still what is passed to
            // the editor.
            Object headerValue = t.getColumnModel().getColumn(group[0]).getHeaderValue();

            // the editor covers the headers of the whole group
            Rectangle startRect = t.getTableHeader().getHeaderRect(group[0]);
            Rectangle endRect = t.getTableHeader().getHeaderRect(group[1]-1);
            Rectangle bounds = startRect.union(endRect);

            comp = getTableCellEditorComponent(t, headerValue, true, 0, col);
            comp.setBounds(bounds);
        } else {
            comp = getTableCellEditorComponent(t, t.getColumnModel().getColumn(col).getHeaderValue(), true, 0, col);
            comp.setBounds(t.getTableHeader().getHeaderRect(col));
        }
        // Adding the panel to the header is what makes isHeaderEditing true. requestFocus is
        // forwarded to the edit field through the override.
        t.getTableHeader().add(comp);
        comp.validate();
        comp.repaint();
        comp.requestFocus();
        return true;
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        // columns can be edited only if all the columns are selected
        return (fTable.getColumnModel().getSelectionModel().getMinSelectionIndex() == 0 &&
                fTable.getColumnModel().getSelectionModel().getMaxSelectionIndex() == fTable.getColumnCount() - 1);

    }

    /*
     * Returns the renderer component for painting the header.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row, int column) {
        JTable t = table;

        // Selection state is looked up on the renderer's own table when it has one.
        if (fTable != null) {
            // When the renderer has its own table, selection comes from it, not from the table
            // argument.
            t = fTable;
        }

        if (fAlignment == Alignment.ROWS) {
            // Rows use row selection and columns use column selection; the shared panel takes that
            // cell's colors.
            setLabelState(t.isRowSelected(row));
        } else {
            setLabelState(t.isColumnSelected(column));
        }

        // The arrow needs all three: column alignment, a column matching fDropArrowColumn, and
        // named content.
        showArrow( (fAlignment == Alignment.COLUMNS) && (fDropArrowColumn == column) && (value instanceof NamedHeaderContent));

        if (fPanel instanceof DropDownPanel) {
            ((DropDownPanel) fPanel).showHover(fHoverColumn == column);
        }

        if (value instanceof NamedHeaderContent) {
            NamedHeaderContent namedContent = (NamedHeaderContent) value;
            // Named content splits in two: the row ID goes to the label and the name to the text
            // field.
            fLabel.setText(namedContent.getRowID());
            fNameTextField.setText(namedContent.getName());
            if ((fAlignment == Alignment.ROWS) && (fRowBorder != null)) {
                fNameTextField.setBorder(fRowBorder);
                fNameEditField.setBorder(fRowBorder);
            }
        }
        else {
            // set the text of the label
            if (value == null) {
                // A null value shows an empty label. The name field is cleared, so the text of the
                // previously rendered cell does not linger on the shared panel.
                fLabel.setText("");
            } else {
                fLabel.setText(value.toString());
            }

            fNameTextField.setText("");
        }
        // The new text can change the preferred size, so the layout is redone before the panel is
        // returned.
        fPanel.revalidate();
        return fPanel;
    }

    void showArrow(boolean show) {
        if (fPanel instanceof DropDownPanel) {
            ((DropDownPanel) fPanel).showArrow(show);
        }
    }

    /*
     * Calling this method configures the header renderer to be an editor for the given cell.
     */
    @Override
    public Component getTableCellEditorComponent(@Nullable JTable table, Object value,
                                                 boolean isSelected,
                                                 int row, int column) {
        // Configure the editor
        if (value instanceof NamedHeaderContent) {
            // Only named content yields an editor; any other value returns null.
            NamedHeaderContent namedContent = (NamedHeaderContent) value;
            fNameEditField.setText(namedContent.getName());
            // Gives the field a per-column component name, for example "NameEditField3" for column
            // 3.
            fNameEditField.setName("NameEditField" + Integer.toString(column));
            // The editor fonts come from fTable, not from the table argument, which may be null.
            fNameEditField.setFont(fTable.getFont());

            fEditorLabel.setText(namedContent.getRowID());
            fEditorLabel.setFont(fTable.getFont());

            fEditorPanel.revalidate();
            fEditorPanel.repaint();
            fNameEditField.selectAll();
            return fEditorPanel;
        }
        else {
            return null;
        }
    }

    @Override
    public Object getCellEditorValue() {
        // Parses the label text back into the row, so it needs an earlier
        // getTableCellEditorComponent call with named content; on an empty label, Integer.parseInt
        // throws NumberFormatException.
        return new NamedHeaderContent(Integer.parseInt(fEditorLabel.getText()), fNameEditField.getText());
    }

    void setBackground(Color c) {
        // The label is always updated; the name field and panel only when fPanel exists.
        fLabel.setBackground(c);
        if (fPanel != null) {
            fNameTextField.setBackground(c);
            fPanel.setBackground(c);
        }
    }

    void setForeground(Color c) {
        // setLabelState calls this, then sets the label and name-field foregrounds explicitly, and
        // those later calls decide the final colors.
        fLabel.setBackground(c);
        if (fPanel != null) {
            fNameTextField.setForeground(c);
            fPanel.setForeground(c);
        }
    }

    public int getPreferredWidth(FontMetrics fm, Object value) {
        // Renders the value as cell (0, 0), so selection, arrow and hover come from that position.
        // Example: a preferred width of 80 returns 85.
        Component comp = getTableCellRendererComponent(fTable, value, false, false, 0, 0);
        Dimension size = comp.getPreferredSize();
        return size.width + DEFAULT_HORIZONTAL_GAP;
    }

    /*
     * Calling this method updates the fonts for the header and the name.
     */
    public void setFont(Font font) {
        // Set font on the label
        fLabel.setFont(font);
        if (fPanel != null) {
            // Set font on the name text box.
            fNameTextField.setFont(font);
            fPanel.revalidate();

            // The label font may have changed, so the padding for the fields label is measured
            // again.
            if ((fAlignment == Alignment.ROWS) && fHasCornerComponent) {
                FontMetrics fm = fLabel.getFontMetrics(fLabel.getFont());
                int varsTextWidth = fm.stringWidth(ArrayUtils.getResource("structureArray.fieldsLabel"));
                fLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, varsTextWidth + (2 * DEFAULT_HORIZONTAL_GAP)));
            }
        }
    }

    /**
     * Set the border on the cell renderer.
     */
    void setBorder(Border border) {
        // The border goes only on the panel, not on its children.
        if (fPanel != null) {
            fPanel.setBorder(border);
        }
    }

    protected void setLabelState(boolean isSelected) {
        Font font = fLabel.getFont();
        // Keeps a record of the current label font.
        if (!font.equals(fLabelFont)) {
            fLabelFont = font;
        }

        if (isSelected) {
            // Only the unselected branch sets a border; a selected cell keeps whatever border the
            // panel last had.
            setForeground(fSpreadsheetColor.getHeaderSelectedForeground());
            // set the background color
            setBackground(sRowHeaderColorSelected);
            // Set colors on the label
            fLabel.setBackground(sRowHeaderColorSelected);
            fLabel.setForeground(sRowHeaderForegroundColorSelected);
            fNameTextField.setForeground(sRowHeaderForegroundColorSelected);
        }
        else {
            setBorder(fBorderUnselected);
            setForeground(fSpreadsheetColor.getHeaderUnselectedForeground());
            // set the background color
            setBackground(sRowHeaderColorUnselected);
            // Set colors on the label
            fLabel.setBackground(sRowHeaderColorUnselected);
            fLabel.setForeground(sRowHeaderForegroundColorUnselected);
            fNameTextField.setForeground(sRowHeaderForegroundColorUnselected);
        }
    }

    @Override
    public Color getPreferredGridColor() {
        // Same color as the unselected header border, so grid lines match the header edges.
        return fSpreadsheetColor.getHeaderUnselectedLine();
    }

    @Override
    public void cleanup() {
        // Detaches and unregisters the colors, then drops them. Rendering afterwards fails,
        // because setLabelState reads fSpreadsheetColor.
        fSpreadsheetColor.setBaseTable(null);
        fSpreadsheetColor.unregisterColorInterests();
        fSpreadsheetColor=null;
    }

    /**
     * Pairs a row ID with a name; used both as a header value and as the result of an edit.
     */
    static class NamedHeaderContent {
        private final int iRow;
        private final String iName;
        private String fExtraSpace = "";

        NamedHeaderContent(int row, String name) {
            iRow = row;
            iName = name;
        }

        String getName() {
            return iName;
        }

        int getRow() {
            return iRow;
        }

        String getRowID() {
            return Integer.toString(iRow);
        }

        @Override
        public String toString() {
            // Example: row 3 named "Age" gives "3:Age", since fExtraSpace starts empty.
            return getRowID() + fExtraSpace + ":" + getName();
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof NamedHeaderContent))
                return false;
            NamedHeaderContent content = (NamedHeaderContent) obj;
            // Equal when both name and row match; the name must be non-null.
            return (iName.equals(content.getName()) && iRow == content.getRow());
        }

        @Override
        public int hashCode() {
            // Example: row 2 with name hash h gives h + 2000. Equal objects share name and row, so
            // their hashes match.
            return iName.hashCode() + (iRow * 1000);
        }
    }

    /**
     * Header panel which may or may not show a drop arrow and grip icon.
     */
    static class DropDownPanel extends MJPanel {

        /**
         * Set by the renderer for each cell before painting.
         */
        private boolean iShowArrow = false;
        private boolean iShowHover = false;

        /**
         * Controls only the arrow icon; the grip is still painted when the arrow is shown.
         */
        private boolean fSupportsMetadataPopup = false;

        static int getArrowButtonWidth() {
            // Width of the arrow icon, for callers sizing the arrow area.
            return ARROW_ICON.getIconWidth();
        }

        protected DropDownPanel(LayoutManager layout, boolean supportsMetadataPopup) {
            super(layout);
            fSupportsMetadataPopup = supportsMetadataPopup;
        }

        private void showArrow(boolean show) {
            iShowArrow = show;
        }

        public void showHover(boolean showHover) {
            iShowHover = showHover;
        }

        @Override
        public void paint(Graphics g) {
            // Children paint first, then the overlays are drawn on a copy of the graphics so color
            // changes do not reach the caller.
            super.paint(g);
            Graphics2D g2_arrow = (Graphics2D) g.create();
            if (iShowHover) {
                // draw a vertical line of width 1 at the left of the header
                g2_arrow.setColor(Color.BLACK);
                // A one-pixel-wide line at x=0 across the full height.
                g2_arrow.fillRect(0, 0, 1, getHeight());
            }

            // Without the arrow only the hover line is drawn, and neither icon appears.
            if (!iShowArrow) {
                return;
            }

            if (fSupportsMetadataPopup) {
                Rectangle bounds = new Rectangle(0, 0, this.getWidth(), this.getHeight());
                // Example: a 100 px panel with a 12 px icon paints the arrow at x=88.
                ARROW_ICON.paintIcon(this, g2_arrow, bounds.width - ARROW_ICON.getIconWidth(), 0);
            }

            // The grip is drawn whenever the arrow is shown, whether or not the popup is
            // supported.
            CURRENT_GRIP_ICON.paintIcon(this, g2_arrow, 0, 0);
            g2_arrow.dispose();
        }
    }
}
