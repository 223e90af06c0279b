/*
 * Renders and edits the text table's column headers. Each header combines the variable name from
 * the base class, a data type drop-down button and, in fixed-width mode, a character ruler. One
 * panel is stamped for every column during painting, and a separate editor panel serves the name
 * edit. The renderer is therefore reconfigured per column before painting or measuring. The mouse
 * adapter uses getRulerDropDownBounds to place a click, then showListItemPopup and
 * hideListItemPopup to drive the list. The editing flag ties the editor methods to the adapter's
 * checks.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.mlwidgets.importtool.popuplist.EditablePopupList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;

/**
 * Column header of the text import table: the variable name, the column's data type drop-down
 * (the parse rule), and, for fixed-width files, a character ruler along the bottom on which the
 * column splitters are placed.
 */
public class TextTableHeaderRenderer extends VariableHeaderRenderer {

    /**
     * Also sets the tick lengths: long ticks are 6 px (RULER_HEIGHT - 2) and short ones 4 px
     * (RULER_HEIGHT / 2).
     */
    private static final int RULER_HEIGHT = 8;

    /**
     * There are two buttons because the view panel is repainted for each column in turn, while the
     * editor panel belongs to the one header being edited.
     */
    protected DataTypeDropDownButton fDataTypeViewDropDownButton = null;
    protected DataTypeDropDownButton fDataTypeEditDropDownButton = null;
    /**
     * Kept so that getCellEditorValue can rebuild the header with the original column and rules.
     */
    private TextImportDataHeader fLastEditedImportDataHeader;
    private final RulerLabel fRulerLabel = new RulerLabel();
    private boolean fFixedWidth = false;
    private boolean fHeaderEditing = false;
    private int fHoverSplitterColumn = -1;

    public TextTableHeaderRenderer(final TextTable table) {
        super(table);

        getVarNameLabel().setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
        getVarNameEditorTextField().setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));

        fDataTypeViewDropDownButton = new DataTypeDropDownButton(table.getTableHeader());
        fDataTypeEditDropDownButton = new DataTypeDropDownButton(table.getTableHeader());
        getPanel().add(fDataTypeViewDropDownButton);
        getEditorPanel().add(fDataTypeEditDropDownButton);
    }

    @Override
    protected void updatePanelLayout() {
        // The drop-downs are added again after the base update, and the ruler is added only in
        // fixed-width mode. The panels are validated so that their sizes are current for the next
        // paint or bounds query.
        super.updatePanelLayout();
        getPanel().add(fDataTypeViewDropDownButton);
        getEditorPanel().add(fDataTypeEditDropDownButton);
        if (fFixedWidth) {
            getPanel().add(fRulerLabel);
        }
        getPanel().validate();
        getEditorPanel().validate();
    }

    public boolean isFixedWidth() {
        return fFixedWidth;
    }

    /**
     * Shows the character ruler under the headers of a fixed-width file, or hides it.
     */
    public void setFixedWidth(final boolean fixedWidth) {
        // Only a real change triggers a relayout. The header is revalidated because adding or
        // removing the ruler changes the panel's preferred height.
        if (fFixedWidth != fixedWidth) {
            fFixedWidth = fixedWidth;
            updatePanelLayout();
            getTable().getTableHeader().revalidate();
            getTable().getTableHeader().repaint();
        }
    }

    /**
     * The height of the ruler at the bottom of the header; 0 when the file is not fixed width.
     */
    public int getRulerLabelHeight() {
        return fFixedWidth ? RULER_HEIGHT : 0;
    }

    /**
     * The column whose left splitter the mouse is over, drawn highlighted; -1 for none.
     */
    public void setHoverSplitterColumn(final int column) {
        if (fHoverSplitterColumn != column) {
            fHoverSplitterColumn = column;
            getTable().getTableHeader().repaint();
        }
    }

    /**
     * The bounds of the column's data type drop-down within the header; empty when the header is
     * not laid out.
     */
    public Rectangle getRulerDropDownBounds(final int column, final Object value) {
        Rectangle rect = getTable().getTableHeader().getHeaderRect(column);
        // The shared panel is sized and rendered for this column, then laid out at once, so that
        // the button's bounds belong to this column and not to the last one painted.
        getPanel().setSize(new Dimension(rect.width, rect.height));
        getTableCellRendererComponent(getTable(), value, false, false, 0, column);
        getPanel().getLayout().layoutContainer(getPanel());
        Rectangle bounds = fDataTypeViewDropDownButton.getBounds();
        // Converts panel coordinates to header coordinates. For example, a button at (150, 3) in a
        // column starting at x = 200 gives (350, 3).
        bounds.translate(rect.x, rect.y);
        return bounds;
    }

    public boolean isHeaderEditing() {
        return fHeaderEditing;
    }

    public void showListItemPopup(final int column, final ImportClient.TargetType target) {
        // Refreshes the button for this column first, since the view button may still show the
        // text of another column.
        updateDataTypeButton(fDataTypeViewDropDownButton, getTable().getColumnModel().getColumn(column).getHeaderValue());
        fDataTypeViewDropDownButton.showListItemPopup(column, target);
    }

    public void hideListItemPopup() {
        fDataTypeViewDropDownButton.hideListItem();
    }

    public boolean clickInListPopup(final Point location) {
        EditablePopupList popup = fDataTypeViewDropDownButton.getPopupList();
        // The location is a screen point; false when no list exists or it is hidden.
        return popup != null && popup.isVisible() && popup.containsScreenPoint(location);
    }

    private static void updateDataTypeButton(final DataTypeDropDownButton button, final Object value) {
        if (value instanceof TextImportDataHeader) {
            ParseRule rule = ((TextImportDataHeader) value).getParseRule();
            // A null rule shows the text data type. The button holds only the current item, and
            // values that are not text headers leave it unchanged.
            String text = rule == null ? ImportToolUtils.getResourceString("datatypes.text") : rule.toString();
            button.removeAllItems();
            button.addItem(text);
            button.setText(text);
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        updateDataTypeButton(fDataTypeViewDropDownButton, value);
        // The button's background matches the header's selected or unselected colour.
        fDataTypeViewDropDownButton.setBackground(getTable().isColumnSelected(column)
                ? fRowHeaderColorSelected : fRowHeaderColorUnselected);
        // The ruler needs the column to decide whether to draw the left splitter and whether to
        // highlight it.
        fRulerLabel.setColumn(column);
        getPanel().revalidate();
        return getPanel();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        super.getTableCellEditorComponent(table, value, isSelected, row, column);
        // Other values return null and leave the editing flag false.
        if (value instanceof TextImportDataHeader) {
            updateDataTypeButton(fDataTypeEditDropDownButton, value);
            fLastEditedImportDataHeader = (TextImportDataHeader) value;
            fHeaderEditing = true;
            return getEditorPanel();
        }
        return null;
    }

    @Override
    public Object getCellEditorValue() {
        // Requires a prior getTableCellEditorComponent with a TextImportDataHeader. Only the name
        // comes from the text field; the column, parse rule and date rules are copied over.
        return new TextImportDataHeader(fLastEditedImportDataHeader.getColumn(), getVarNameEditorTextField().getText(),
                fLastEditedImportDataHeader.getParseRule(), fLastEditedImportDataHeader.getDateParseRules());
    }

    @Override
    public void fireEditingStopped() {
        // Cleared before the base call, so listeners notified by it already see that editing has
        // ended.
        fHeaderEditing = false;
        super.fireEditingStopped();
    }

    @Override
    public void cancelCellEditing() {
        fHeaderEditing = false;
        super.cancelCellEditing();
    }

    @Override
    public void cleanup() {
        // Each button is checked for null before cleanup, then the base class is cleaned up.
        if (fDataTypeViewDropDownButton != null) {
            fDataTypeViewDropDownButton.cleanup();
        }
        if (fDataTypeEditDropDownButton != null) {
            fDataTypeEditDropDownButton.cleanup();
        }
        super.cleanup();
    }

    /**
     * The character ruler of one column: a tick per character, a longer one every fifth, and the
     * column's left splitter, highlighted while the mouse is over it.
     */
    private class RulerLabel extends JComponent {
        private int fColumn;

        RulerLabel() {
            setPreferredSize(new Dimension(0, RULER_HEIGHT));
            setMaximumSize(new Dimension(Integer.MAX_VALUE, RULER_HEIGHT));
        }

        void setColumn(int column) {
            fColumn = column;
        }

        protected void paintComponent(Graphics g) {
            // Ticks are spaced by the width of '0' in the table font, at least 1 so that the loop
            // always advances. With a width of 7, ticks fall at x = 1, 8, 15 and so on, with long
            // ones at 1, 36, 71.
            int charWidth = Math.max(1, g.getFontMetrics(getTable().getFont()).charWidth('0'));
            g.setColor(Color.GRAY);
            for (int i = 0, x = 1; x < getWidth(); i++, x += charWidth) {
                int tick = (i % 5 == 0) ? RULER_HEIGHT - 2 : RULER_HEIGHT / 2;
                g.drawLine(x, RULER_HEIGHT - tick, x, RULER_HEIGHT);
            }
            // Column 0 has no splitter to its left. The others get a 2 px bar at the left edge,
            // blue while the mouse hovers over it.
            if (fColumn > 0) {
                g.setColor(fColumn == fHoverSplitterColumn ? Color.BLUE : Color.DARK_GRAY);
                g.fillRect(0, 0, 2, RULER_HEIGHT);
            }
        }
    }

    /**
     * The header value of a text column: its variable name, the rule that parses it (null for
     * text) and the date rules offered for it.
     */
    public static class TextImportDataHeader extends ImportDataHeader {
        /**
         * Mutable so that a new data type can be set on the header, while the date rules stay
         * fixed.
         */
        private ParseRule fParseRule;
        private final DateParsingRule[] fDateParseRules;

        public TextImportDataHeader(int column, String name, ParseRule parseRule, DateParsingRule[] dateParseRules) {
            super(column, name);
            fParseRule = parseRule;
            fDateParseRules = dateParseRules;
        }

        public ParseRule getParseRule() {
            return fParseRule;
        }

        public void setParseRule(ParseRule parseRule) {
            fParseRule = parseRule;
        }

        public DateParsingRule[] getDateParseRules() {
            return fDateParseRules;
        }

        public boolean equals(Object o) {
            if (!(o instanceof TextImportDataHeader) || !super.equals(o)) {
                return false;
            }
            TextImportDataHeader other = (TextImportDataHeader) o;
            // Equal only when the base parts, the parse rules (both may be null) and the date rule
            // arrays element by element all match.
            return (fParseRule == null ? other.fParseRule == null : fParseRule.equals(other.fParseRule))
                    && Arrays.equals(fDateParseRules, other.fDateParseRules);
        }

        public int hashCode() {
            // Leaves the date rules out, which still gives equal headers equal hashes.
            return super.hashCode() + (fParseRule == null ? 0 : fParseRule.hashCode());
        }
    }
}
