package com.mathworks.mlwidgets.importtool;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.spreadsheet.IHeaderRenderer;
import com.mathworks.widgets.spreadsheet.SpreadsheetColor;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.plaf.ComponentUI;
import javax.swing.table.TableCellEditor;

public class VariableHeaderRenderer extends AbstractCellEditor implements
        IHeaderRenderer, TableCellEditor {

    static ImageIcon sWarningIcon = new ImageIcon(VariableInfoTab.class.getResource("/com/mathworks/mlwidgets/importtool/resources/warning_small.gif"));
    protected MJPanel fPanel;
    private HighlightLabel fVarNameRendererLabel;
    protected JLabel fLabel;
    private Component fGroupVariableFiller;
    private EditorMouseFocusLostListener fEditorMouseFocusLostListener = new EditorMouseFocusLostListener();

    private JLabel fEditorLabel;
    private MJTextField fVarNameEditorTextField;
    private MJPanel fEditorPanel;
    private Component fEditGroupVariableFiller;
    private Font fLabelFont;

    protected JTable fTable = null;

    private SpreadsheetColor fSpreadsheetColor;
    protected Border fBorderUnselected;
    protected Color fRowHeaderColorSelected = new Color(200, 200, 200);
    protected Color fRowHeaderColorUnselected = new Color(241, 242, 244);
    private int fHoverColumn = -1;
    public static int DEFAULT_HORIZONTAL_GAP = 5;
    public static int DEFAULT_VERTICAL_GAP = 0;

    private ImportDataHeader fLastEditedImportDataHeader;
    private boolean fVariableNamesRowVisible = true;
    private boolean fGroupVariableNamesRowVisible = false;

    public static final int GroupVariableFillerHeight = ResolutionUtils.scaleSize(20);

    protected final Border fBevelBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED);

    public VariableHeaderRenderer(JTable aTable) {

        super();
        fTable = aTable;

        // MJLabel for the Column heading.
        fLabel = new MJLabel("", SwingConstants.CENTER);
        fLabel.setAlignmentX(Component.CENTER_ALIGNMENT);

        // MJLabel for the Column heading editor.
        fEditorLabel = new MJLabel("", SwingConstants.CENTER);
        fEditorLabel.setAlignmentX(Component.CENTER_ALIGNMENT);

        // Setting preferred size of Group variable names row so that
        // they have consistent size.

        fLabel.setPreferredSize(new Dimension(0, GroupVariableFillerHeight));
        fLabel.setMaximumSize(new Dimension(Integer.MAX_VALUE, GroupVariableFillerHeight));
        fEditorLabel.setPreferredSize(new Dimension(0, GroupVariableFillerHeight));
        fEditorLabel.setMaximumSize(new Dimension(Integer.MAX_VALUE, GroupVariableFillerHeight));
        fGroupVariableFiller = Box.createRigidArea(new Dimension(1, GroupVariableFillerHeight));
        fGroupVariableFiller.setMaximumSize(new Dimension(Integer.MAX_VALUE, GroupVariableFillerHeight));

        fEditGroupVariableFiller = Box.createRigidArea(new Dimension(1, GroupVariableFillerHeight));
        fEditGroupVariableFiller.setMaximumSize(new Dimension(Integer.MAX_VALUE, GroupVariableFillerHeight));

        // Setting border
        if (Matlab.isMatlabAvailable()) {
            fSpreadsheetColor = new SpreadsheetColor(aTable);
            fSpreadsheetColor.registerColorInterests();
            fBorderUnselected = BorderFactory.createMatteBorder(0, 0, 0, 1, fSpreadsheetColor.getHeaderUnselectedLine());
        } else {
            fBorderUnselected = BorderFactory.createMatteBorder(0, 0, 0, 1, Color.GRAY);
        }

        // Setting label alignment.
        fLabel.setHorizontalAlignment(SwingConstants.CENTER);
        fLabel.setHorizontalTextPosition(SwingConstants.CENTER);

        // Panel to hold the all the column header information
        fPanel = new MJPanel();
        fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.PAGE_AXIS));

        fVarNameRendererLabel = new HighlightLabel();
        fVarNameRendererLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        fVarNameRendererLabel.setOpaque(true);
        fVarNameRendererLabel.setHorizontalAlignment(SwingConstants.CENTER);
        fVarNameRendererLabel.setPreferredSize(new Dimension(0, GroupVariableFillerHeight));
        fVarNameRendererLabel.setMaximumSize(new Dimension(Integer.MAX_VALUE, GroupVariableFillerHeight));
        fVarNameRendererLabel.setBorder(null);

        // MJTextField to edit the variable name
        fVarNameEditorTextField = new MJTextField();
        fVarNameEditorTextField.setAlignmentX(Component.CENTER_ALIGNMENT);

        // Panel to hold the all the column header editor information.

        fEditorPanel = new MJPanel() {
                    // Focus requests on the editor panel are redirected to the text field with its
                    // text selected, so typing replaces the whole name.
                    public void requestFocus() {
                        fVarNameEditorTextField.requestFocus();
                        fVarNameEditorTextField.selectAll();
                    }
                };
        fEditorPanel.setLayout(new BoxLayout(fEditorPanel, BoxLayout.PAGE_AXIS));

        fVarNameEditorTextField.setHorizontalAlignment(SwingConstants.CENTER);

        // Add focus listener to the variable name editor.
        fVarNameEditorTextField.addFocusListener(new FocusAdapter() {

            public void focusLost(final FocusEvent aFocusEvent) {
                // Temporary focus losses, such as switching windows, keep the edit open; only a
                // permanent loss commits it.
                if (!aFocusEvent.isTemporary()) {
                    fireEditingStopped();
                }
            }
        });

        fVarNameEditorTextField.addActionListener(new ActionListener() {

            public void actionPerformed(final ActionEvent aActionEvent) {
                fireEditingStopped();
            }
        });

        fVarNameEditorTextField.addKeyListener(new KeyAdapter() {

            public void keyPressed(final KeyEvent aKeyEvent) {
                super.keyPressed(aKeyEvent);
                // Escape discards the typed text; Enter, through the action listener, commits it.
                if (aKeyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    cancelCellEditing();
                }
            }
        });

        fVarNameEditorTextField.setPreferredSize(new Dimension(0, GroupVariableFillerHeight));
        fVarNameEditorTextField.setBorder(fBevelBorder);

        // Add the panel to the Import Table Header.
        addPanelToImportTableHeader();
    }

    protected void addPanelToImportTableHeader() {
        fPanel.add(fLabel);
        fPanel.add(fGroupVariableFiller);
        fPanel.add(fVarNameRendererLabel);
        fEditorPanel.add(fEditorLabel);
        fEditorPanel.add(fEditGroupVariableFiller);
        fEditorPanel.add(fVarNameEditorTextField);
    }

    /**
     * Rebuilds both panels from scratch so that the top label always comes first and the optional
     * rows keep the same order as in addPanelToImportTableHeader.
     */
    protected void updatePanelLayout() {
        fPanel.removeAll();
        fPanel.add(fLabel);
        if (fGroupVariableNamesRowVisible) {
            fPanel.add(fGroupVariableFiller);
        }
        if (fVariableNamesRowVisible) {
            fPanel.add(fVarNameRendererLabel);
        }

        fEditorPanel.removeAll();
        fEditorPanel.add(fEditorLabel);
        if (fGroupVariableNamesRowVisible) {
            fEditorPanel.add(fEditGroupVariableFiller);
        }
        if (fVariableNamesRowVisible) {
            fEditorPanel.add(fVarNameEditorTextField);
        }

        // Validation is needed after removeAll and add so the new children get bounds before the
        // next measurement.
        fPanel.validate();
        fEditorPanel.validate();
    }

    /**
     * Controls the display of the desired variable names as headers.
     *
     * @param aVisible <code>true</code> if the variable names should be displayed.
     */
    public void setVariableNamesVisible(final boolean aVisible) {
        fVariableNamesRowVisible = aVisible;
        updatePanelLayout();
    }

    /**
     * Provides a way to know if the variable names are being displayed
     *
     * @return <code>true</code> if variable names are currently visible
     */
    public boolean getVariableNamesVisible() {
        return fVariableNamesRowVisible;
    }

    public boolean getGroupVariableNamesRowVisible() {
        return fGroupVariableNamesRowVisible;
    }

    public void setGroupNamesVisible(final boolean aVisible) {
        fGroupVariableNamesRowVisible = aVisible;
        updatePanelLayout();
    }

    // Gets the table used to display the column headers.
    public JTable getTable() {
        return fTable;
    }

    protected MJPanel getPanel() {
        return fPanel;
    }

    protected MJPanel getEditorPanel() {
        return fEditorPanel;
    }

    protected HighlightLabel getVarNameLabel() {
        return fVarNameRendererLabel;
    }

    protected MJTextField getVarNameEditorTextField() {
        return fVarNameEditorTextField;
    }

    public boolean isEditableAtPoint(final Point aPoint, final int aColumnIndex, final Object aObject) {
        // Only one header cell can be edited at a time, because the editor panel and text field
        // are shared by all columns.
        if (isHeaderEditing()) {
            // if a cell has already been edited then
            // we need to stop further editing.
            return false;
        }

        // Loads this column's name into the editor; the bounds read below come from
        // fVarNameRendererLabel, whose layout is whatever the last renderer pass for the header
        // left.
        getTableCellEditorComponent(null, aObject,
                                    true, //aSRowSelected,
                                    0,
                                    aColumnIndex);

        Rectangle labelBounds = fVarNameRendererLabel.getBounds();

        // Hack - columnLabel is in coordinates of the entire table, but when
        // evaluating the component coordinates, it is the coordinates of the
        // panel containing the full header and the column label only, so
        // the height of that panel has to be accounted for too.
        int columnLabelHeight = labelBounds.y;
        if (!fVariableNamesRowVisible) {
            // columnLabelHeight - fLabel.height - columnLabelMargin
            columnLabelHeight -= 19;
        }

        // The test is exclusive at the top edge and inclusive at the bottom; with y 40 and height
        // 20, only points with y from 41 to 60 are editable.
        return (aPoint.y > columnLabelHeight) && (aPoint.y <= (columnLabelHeight + labelBounds.height));
    }

    public Rectangle getGroupVarNameBounds(final int aColumnIndex, final Object aObject) {

        if (fGroupVariableNamesRowVisible && (fTable != null) && (fTable.getTableHeader() != null)) {
            // Get the header rectangle of the specified column.
            Rectangle headerRect = fTable.getTableHeader().getHeaderRect(aColumnIndex);

            // The panel is sized to the header cell and laid out directly so that the child bounds
            // read afterwards match what the header actually paints for this column.
            fPanel.setSize(new Dimension(headerRect.width, headerRect.height));
            getTableCellRendererComponent(fTable,
                                          aObject,
                                          false, //aSRowSelected,
                                          false,
                                          0,
                                          aColumnIndex);
            fPanel.getLayout().layoutContainer(fPanel);

            return fGroupVariableFiller.getBounds();
        }

        // An empty rectangle is returned when the group row is hidden or there is no table or
        // header, so callers get zero size rather than stale bounds.
        return (new Rectangle(0, 0, 0, 0));
    }

    public Rectangle getVarNameEditorBounds(final int aColumnIndex, final Object aObject) {

        // With the name row hidden the label is not in the panel, so its bounds would be
        // meaningless; an empty rectangle is returned instead.
        if (!fVariableNamesRowVisible) {
            return (new Rectangle(0, 0, 0, 0));
        }

        // Get the header rectangle of the specified column.
        Rectangle headerRect = fTable.getTableHeader().getHeaderRect(aColumnIndex);

        fPanel.setSize(new Dimension(headerRect.width, headerRect.height));
        getTableCellRendererComponent(fTable,
                                      aObject,
                                      false, //aSRowSelected,
                                      false,
                                      0,
                                      aColumnIndex);
        fPanel.getLayout().layoutContainer(fPanel);

        return fVarNameRendererLabel.getBounds();
    }

    public int getPreferredHeaderWidth(final int aColumnIndex, final Object aObject) {

        int returnedLocationWidth;

        // Only columns below index 100 are measured by rendering; all later ones get a fixed width
        // of 100 to avoid laying out a panel per column.
        if (aColumnIndex < 100) {

            getTableCellRendererComponent(fTable,
                                          aObject,
                                          false, //aSRowSelected,
                                          false,
                                          0,
                                          aColumnIndex);

            returnedLocationWidth = fPanel.getPreferredSize().width;
        } else {
            // for columns beyond the first 100 a default size is returned.
            returnedLocationWidth = 100;
        }

        return returnedLocationWidth;
    }

    public boolean isSelectionArea(final Point aPoint, final int aColumnIndex, final Object aObject) {

        // Get the header rectangle of the specified column.
        Rectangle headerRect = fTable.getTableHeader().getHeaderRect(aColumnIndex);

        // Size the panel to the entire available column header width and height.
        fPanel.setSize(new Dimension(headerRect.width, headerRect.height));
        getTableCellRendererComponent(fTable,
                                      aObject,
                                      false, //aSRowSelected,
                                      false,
                                      0,
                                      aColumnIndex);
        fPanel.getLayout().layoutContainer(fPanel);

        // The point is a selection area unless it lies within the variable name label
        // of this column header.
        return !fVarNameRendererLabel.getBounds().contains(aPoint);
    }

    void setHoverColumn(int aHoverColumn) {
        fHoverColumn = aHoverColumn;
    }

    int getHoverColumn() {
        return fHoverColumn;
    }


    /**
     * Checks to see if the header editor is currently editing.
     * @return true if a cell is being edited.
     */
    boolean isHeaderEditing() {
        return ((fTable != null) && SwingUtilities.isDescendingFrom(fEditorPanel, fTable.getTableHeader()));
    }

    /**
     * Used by TableCellEditor to indicate that a cell is no longer being edited
     */
    public void fireEditingStopped() {
        // This guard makes the method idempotent: Enter, the focus loss caused by removing the
        // editor, and the mouse listener can all call it, but only the first call removes the
        // panel, the listener and fires the event.
        if (!isHeaderEditing()) {
            return;
        }

        fTable.getTableHeader().remove(fEditorPanel);
        fTable.getTableHeader().revalidate();
        fTable.getTableHeader().repaint();
        if (fTable instanceof TextTable) {
            //
            // get column layout back to right state.
            //
            ((TextTable)fTable).collapseAllFixedWidthColumns();
        }
        // The global listener added in editColumnHeaderCellAt must be removed here, or it keeps
        // receiving every mouse event in the application after editing ends.
        Toolkit.getDefaultToolkit().removeAWTEventListener(fEditorMouseFocusLostListener);
        super.fireEditingStopped();
    }

    /**
     * Called when the user cancels editing.  This causes the Editor to lose focus along
     * with any changes due to editing.
     *
     */
    public void cancelCellEditing() {
        // Unlike fireEditingStopped this runs without an isHeaderEditing check, so each call
        // removes the panel and the listener again and fires the cancel event again.
        fTable.getTableHeader().remove(fEditorPanel);
        fTable.getTableHeader().revalidate();
        fTable.getTableHeader().repaint();
        if (fTable instanceof TextTable) {
            //
            // get column layout back to right state.
            //
            ((TextTable)fTable).expandAndCollapseFixedWidthColumns(-1);
        }
        Toolkit.getDefaultToolkit().removeAWTEventListener(fEditorMouseFocusLostListener);
        super.cancelCellEditing();
    }

    /**
     * {@inheritDoc}
     */
    public Component editColumnHeaderCellAt(final JTable aTable, final int aColumnIndex) {
        Object value = aTable.getColumnModel().getColumn(aColumnIndex).getHeaderValue();

        // Get the component that will handle editing the value for the column header.
        Component editor = getTableCellEditorComponent(aTable,
                                                   value,
                                                   true,
                                                   0,
                                                   aColumnIndex);

        // The editor panel is placed exactly over the column's header rectangle, covering the
        // rendered header while editing.
        editor.setBounds(aTable.getTableHeader().getHeaderRect(aColumnIndex));

        // Add the component to the Table header component and request focus.
        aTable.getTableHeader().add(editor);
        editor.validate();
        editor.repaint();
        editor.requestFocus();

        // Add the mouse listener to stop editing when a click lands outside the editor.
        Toolkit.getDefaultToolkit().addAWTEventListener(fEditorMouseFocusLostListener,
                                                        AWTEvent.MOUSE_EVENT_MASK);
        return editor;
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        return true;
    }

    /**
     * Utility method to compute the horizontal pixel positions of warning icon for a variable
     * name in the header.
     * @param width the pixel width of the column.
     * @param variableName name of the variable.
     * @return int[] containing the begin and end pixel position of warning icon.
     */
    int[] calculateWarningIconHorizontalPosition(int width, String variableName) {
        // Get the font metrics.
        FontMetrics fontMetrics = fVarNameRendererLabel.getFontMetrics(fVarNameRendererLabel.getFont());

        // Compute width of the name in number of pixels.
        int varNameWidth = fontMetrics.stringWidth(variableName);
        // Centers the icon plus gap plus name within the column; with width 100, icon 16, name 40
        // and gap 4, remaining is 40, so the icon spans 20 to 36.
        int remainingWidth = width - sWarningIcon.getIconWidth() - varNameWidth - fVarNameRendererLabel.getIconTextGap();
        int start = remainingWidth / 2;
        return new int[] {start, start + sWarningIcon.getIconWidth()};
    }

    /**
     * {@inheritDoc}
     */
    public Component getTableCellRendererComponent(final JTable aTable,
                                                   final Object aObject,
                                                   final boolean aIsSelected,
                                                   final boolean hasFocus,
                                                   final int aRow,
                                                   final int aColumnIndex) {
        JTable table = aTable;
        // The table given at construction takes precedence over the argument; null is returned
        // only when both are null.
        if (fTable != null) {
            table = fTable;
        }

        if (table == null) {
            return null;
        }

        // Update the label font and label color
        setLabelState(table.isColumnSelected(aColumnIndex));

        // Set the border property.
        setBorder(fBorderUnselected);

        // Reset the variable name highlight.
        fVarNameRendererLabel.setVariableNameHighlight(false);
        if (aTable instanceof ImportTable) {
            if (((ImportTable)aTable).getVariableNamesHighlightRow() != -1) {
                //
                // highlight the variable name.
                //
                fVarNameRendererLabel.setVariableNameHighlight(true);
            }

            if (((ImportTable)aTable).showColumnHeaderVariableWarning(aColumnIndex)) {
                fVarNameRendererLabel.setIcon(sWarningIcon);
            } else {
                fVarNameRendererLabel.setIcon(null);
            }
        }

        boolean hasSerializableVariable = aObject instanceof ImportDataHeader;

        // Update the variable name color.
        int selectedColumnIndex = -1;
        // selectedColumnIndex is only set when exactly one column is selected, otherwise it stays
        // -1.
        if (aTable.getSelectedColumnCount() == 1) {
            selectedColumnIndex = aTable.getSelectedColumn();
        }

        // Update renderLabel border, if this is the column the mouse is hovering over.

        if (fHoverColumn == aColumnIndex) {
            fVarNameRendererLabel.setBackground(Color.WHITE);
            fVarNameRendererLabel.setBorder(fBevelBorder);
        } else {
            fVarNameRendererLabel.setBorder(null);
        }

        // Set the font bold for the label.
        fVarNameRendererLabel.setFont(fVarNameRendererLabel.getFont().deriveFont(Font.BOLD));

        // Set the text for the label.
        if (aObject instanceof ImportDataHeader) {
            ImportDataHeader cachedHeader = (ImportDataHeader)aObject;

            fLabel.setText(cachedHeader.getColumnID());
            fVarNameRendererLabel.setText(cachedHeader.getName());
        } else {
            // Non-header values show their string form in the top label and leave the name row
            // blank.
            fLabel.setText(aObject.toString());
            fVarNameRendererLabel.setText("");
        }

        // The same panel instance is returned for every column, so callers must use it before
        // rendering the next column.
        fPanel.revalidate();
        return fPanel;
    }

    /**
     * Implements the <code>TableCellEditor</code> interface.
     */
    public Component getTableCellEditorComponent(final JTable aTable,
                                                 final Object aObject,
                                                 final boolean aIsSelected,
                                                 final int aRow,
                                                 final int aColumnIndex) {
        // Only ImportDataHeader values can be edited; any other value gives a null editor
        // component.
        if (aObject instanceof ImportDataHeader) {

            // Set the text for the editor text field.
            ImportDataHeader cachedHeader = (ImportDataHeader)aObject;
            fVarNameEditorTextField.setText(cachedHeader.getName());
            fVarNameEditorTextField.setName("NameEditField" + Integer.toString(aColumnIndex));

            // Set the more readable columnid (A-C .. AA,AB and so on)
            fEditorLabel.setText(cachedHeader.getColumnID());

            fEditorPanel.revalidate();
            fEditorPanel.repaint();

            // Select the text of the variable name editor.
            fVarNameEditorTextField.selectAll();
            // Remembered so getCellEditorValue can rebuild a header with the same column index.
            fLastEditedImportDataHeader = (ImportDataHeader)aObject;
            return fEditorPanel;
        } else {
            return null;
        }

    }

    /**
     * Implements <code>CellEditor</code> interface to return the column name from
     * the variable name editor.
     */
    public Object getCellEditorValue() {
        // Return the cached ImportDataHeader with name replaced by the value in the textfield.
        return new ImportDataHeader(fLastEditedImportDataHeader.getColumn(), fVarNameEditorTextField.getText());
    }

    void setForeground(final Color aColor) {
        // This sets the top label's background, not its foreground, while the name label and the
        // panel get the foreground color.
        fLabel.setBackground(aColor);
        if (fPanel != null) {
            fVarNameRendererLabel.setForeground(aColor);
            fPanel.setForeground(aColor);
        }
    }

    public int getPreferredWidth(FontMetrics fm, Object value) {
        // pass false for all UI state vars (since this is not used to render the
        // header component used for sizing).
        return getTableCellRendererComponent(fTable, value, false, false, 0, 0).getPreferredSize().width + DEFAULT_HORIZONTAL_GAP;
    }

    public void setFont(final Font aFont) {
        fLabel.setFont(aFont);
        if (fPanel != null) {
            fPanel.revalidate();
        }
    }

    protected void setBorder(final Border aBorder) {
        if (fPanel != null) {
            fPanel.setBorder(aBorder);
        }
    }

    // Current implementation assumes that fLabelFont is: the font of the label (possibly a bold font)
    // aIsSelected: indicates current selection
    protected void setLabelState(final boolean aIsSelected) {
        // Set the label font first.
        Font currLabelFont = fLabel.getFont();

        // Only the font reference is cached; nothing in this method reads it back.
        if (!currLabelFont.equals(fLabelFont)) {
            // cache the current font to determine the font for a header label that has this state.
            fLabelFont = currLabelFont;
        }

        if (aIsSelected) {
            // The same check as in the constructor decides whether theme colors or black are used.
            if (Matlab.isMatlabAvailable()) {
                fVarNameRendererLabel.setForeground(fSpreadsheetColor.getHeaderSelectedForeground());
                fPanel.setForeground(fSpreadsheetColor.getHeaderSelectedForeground());
                setForeground(fSpreadsheetColor.getHeaderSelectedForeground());
            } else {
                fVarNameRendererLabel.setForeground(Color.BLACK);
                fPanel.setForeground(Color.BLACK);
                setForeground(Color.BLACK);
            }
            fPanel.setBackground(fRowHeaderColorSelected);
            fLabel.setBackground(fRowHeaderColorSelected);
            fVarNameRendererLabel.setBackground(fRowHeaderColorSelected);
        } else {
            if (Matlab.isMatlabAvailable()) {
                fVarNameRendererLabel.setForeground(fSpreadsheetColor.getHeaderUnselectedForeground());
                fPanel.setForeground(fSpreadsheetColor.getHeaderUnselectedForeground());
                setForeground(fSpreadsheetColor.getHeaderUnselectedForeground());
            } else {
                fVarNameRendererLabel.setForeground(Color.BLACK);
                fPanel.setForeground(Color.BLACK);
                setForeground(Color.BLACK);
            }
            fPanel.setBackground(fRowHeaderColorUnselected);
            fLabel.setBackground(fRowHeaderColorUnselected);
            fVarNameRendererLabel.setBackground(fRowHeaderColorUnselected);
        }
    }

    public Color getPreferredGridColor() {
        return fSpreadsheetColor.getHeaderUnselectedLine();
    }

    // Called when the component is to be discarded...unregisters listeners and
    // contains support for cleaning out references that are problematic because
    // they don't get released...
    // Multiple calls to cleanup() should be benign.
    public void cleanup() {
        fTable = null;
        if (fSpreadsheetColor != null) {
            fSpreadsheetColor.setBaseTable(null);
            fSpreadsheetColor.unregisterColorInterests();
            fSpreadsheetColor = null;
        }


        if (fPanel != null) {
            fPanel.removeAll();
        }

        if (fEditorPanel != null) {
            fEditorPanel.removeAll();
        }

        if (fVarNameEditorTextField != null) {
            if (fVarNameEditorTextField.getParent() != null) {
                fVarNameEditorTextField.getParent().remove(fVarNameEditorTextField);
            }

            // All listeners are removed, including the three added in the constructor, so the text
            // field no longer refers back to this editor.
            KeyListener[] keyListeners = fVarNameEditorTextField.getKeyListeners();
            for (KeyListener kl : keyListeners) {
                fVarNameEditorTextField.removeKeyListener(kl);
            }

            FocusListener[] focusListeners = fVarNameEditorTextField.getFocusListeners();
            for (FocusListener fl : focusListeners) {
                fVarNameEditorTextField.removeFocusListener(fl);
            }

            ActionListener[] actionListeners = fVarNameEditorTextField.getActionListeners();
            for (ActionListener al : actionListeners) {
                fVarNameEditorTextField.removeActionListener(al);
            }
        }
    }

    /**
     * Utility inner-class to hold information about the various columns in Import Data.
     */
    public static class ImportDataHeader {

        private int iColumn;
        private String iName;

        /**
         * Creates an instance of the ImportDataHeader class.
         * @param aColumn the column index for this cell.
         * @param aName the name displayed at this location.
         */
        public ImportDataHeader(int aColumn, String aName) {
            iColumn = aColumn;
            iName = aName;
        }


        /**
         * Gets the name shown for this column.
         * @return String instance containing the name shown for this column
         */
        public String getName() {
            return iName;
        }

        /**
         * Gets the column index  used for this column in the underlying table.
         * @return int index of the column in the underlying table.
         */
        public int getColumn() {
            return iColumn;
        }

        /**
         * The more readable column ID (A-Z then AA-ZZ then AAA-ZZZ and so on),
         * computed from the 0 based column index.
         */
        public String getColumnID() {
            // The index is shifted by one because the conversion is 1-based; column 0 becomes "A".
            return ImportToolUtils.intToColumnString(iColumn + 1);
        }

        /**
         * Sets the name shown for this column.
         * @param aName the name to be displayed for this cell.
         */
        public void setName(String aName) {
            iName = aName;
        }

        /**
         * Sets the index of the column in the underlying table.
         * @param aColumn the column index
         */
        public void setColumn(int aColumn) {
            iColumn = aColumn;
        }

        public String toString() {
            return getColumnID() + ":" + getName();
        }

        public boolean equals(final Object obj) {
            if (obj instanceof ImportDataHeader) {
                final ImportDataHeader importDataHeader = (ImportDataHeader)obj;
                // A header with a null name is never equal to anything, not even to itself.
                if ((obj == null)
                    || (iName == null)) {
                    return false;
                }

                return iName.equals(importDataHeader.getName())
                       && (iColumn == importDataHeader.getColumn());
            } else {
                return false;
            }
        }

        public int hashCode() {
            // Combines name and column; for example, column 2 adds 2000 to the name's hash code.
            return iName.hashCode() + iColumn * 1000;
        }

    }

    static class PlainComboBoxUI extends javax.swing.plaf.basic.BasicComboBoxUI {
        public static ComponentUI createUI(JComponent c) {
            PlainComboBoxUI ui = new PlainComboBoxUI();
            ui.installUI(c);
            return ui;
        }

        protected JButton createArrowButton() {
            JButton button = new JButton(new ImageIcon(WorksheetRulePanel.class.getResource("/com/mathworks/mlwidgets/importtool/resources/downarrow.gif")));
            button.setUI(new javax.swing.plaf.basic.BasicButtonUI());

            // The negative top and bottom insets let the arrow button extend one pixel past the
            // combo box edges, with a light gray line on its right.
            button.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(-1, 0, -1, 0),
                                                                BorderFactory.createMatteBorder(0, 0, 0, 1, Color.lightGray)));

            button.setBorderPainted(true);
            button.setOpaque(false);
            return button;
        }
    }

    class EditorMouseFocusLostListener implements AWTEventListener {


        public void eventDispatched(final AWTEvent event) {
            // Any exception is swallowed, so a failure here (for example asking for a screen
            // location of a component that is no longer showing) only skips the check and never
            // interrupts AWT event dispatch.
            try {
                MouseEvent me = (MouseEvent)event;
                if (isHeaderEditing()) {
                    //
                    // If you single click, clickCount will be 0 for mouse pressed and
                    // then 1 for mouse clicked.
                    // If you double click, clickCount will be 1 for mouse pressed and
                    // 2 for mouse clicked.
                    //

                    if ((me.getClickCount() > 0)
                        && (me.getID() == MouseEvent.MOUSE_PRESSED)
                        && !(me.getSource() instanceof MJMenuItem)) {
                        Point clickPoint = me.getLocationOnScreen();

                        Rectangle rect = fVarNameEditorTextField.getBounds();
                        // The field's bounds are relative to its parent, so the origin is replaced
                        // with its screen location to compare against the screen-based click
                        // point.
                        Point originPoint = fVarNameEditorTextField.getLocationOnScreen();
                        rect.x = originPoint.x;
                        rect.y = originPoint.y;


                        // A press anywhere outside the text field commits the edit, including
                        // presses in other columns of the same header.
                        if (!rect.contains(clickPoint)) {
                            fireEditingStopped();
                        }
                    }
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * HighlightLabel for displaying a highlight value in the variable name header when
     * a row is imported as a variable name.
     */
    protected static class HighlightLabel extends MJLabel {

        private boolean iVariableNameHighlight;

        /**
         * Sets a flag to indicate if highlighting should be used in the label.
         * @param aVariableNameHighlight <code>true</code> if highlighting should be used for
         * a variable name label.
         */
        public void setVariableNameHighlight(final boolean aVariableNameHighlight) {
            iVariableNameHighlight = aVariableNameHighlight;
        }

        public void paint(Graphics g) {
            super.paint(g);
            // The highlight color is painted after the normal label painting, so it lies over the
            // text across the whole clip area.
            if (iVariableNameHighlight) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setColor(ImportCellRenderer.getColor("VARIABLE_NAME_HIGHLIGHT_COLOR"));
                // The copied graphics context is not disposed after the fill.
                g2.fillRect(0, 0, g.getClipBounds().width, g.getClipBounds().height);
            }
        }
    }
}
