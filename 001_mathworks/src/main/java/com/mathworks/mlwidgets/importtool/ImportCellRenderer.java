package com.mathworks.mlwidgets.importtool;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.spreadsheet.SpreadsheetColor;
import com.mathworks.widgets.spreadsheet.data.ComplexScalar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * ImportCellRenderer renders the cells of the Import Tool table using a single reused
 * OverlayLabel.<br/><br/>
 *
 * ImportCellRenderer centralizes the color variables so they can be quickly and easily updated as
 * necessary, provides the setHighContrast() function for the high-contrast mode, and also includes
 * the necessary functions and classes for rendering glow effect to table cells.
 *
 */
public class ImportCellRenderer extends DefaultTableCellRenderer
{

    // Color Variables
    protected static Color SEL_NUM_BG_COLOR = new Color(217, 232, 243); // selection background color
    protected static Color BAD_CEL_FG_COLOR = Color.BLACK; // unselectable cell foreground color
    protected static Color DEFAULT_CELL_FG_COLOR = Color.BLACK; // default cell foreground color

    protected static Color SEL_NUM_BG_GLOW_COLOR = new Color(209, 229, 254);
    // selection background of highlighted cells

    protected static Color SELECTION_BORDER_COLOR = Color.BLACK; // default selection border color
    protected static Color GLOWING_BORDER_COLOR = Color.BLUE; // 'glowing' border around preview of
    // rules before it is finalized

    protected static Color TEMPORARY_SELECTION_COLOR = Color.ORANGE; // selection color outside of
    // selectable area

    protected static Color OVERLAY_TEXT_COLOR = Color.BLACK;
    // color of text that will replace contents of a cell temporarily (ie. replace with NaN, convert)

    protected static Color UNTREATED_BG_COLOR = new Color(255, 50, 50); // background color of untreated cells

    protected static Color PARSED_OVERLAY_TEXT_COLOR = new Color(0, 0, 0, 200);
    // color of the text showing what a selection will be reduced to

    protected static Color VARIABLE_NAME_HIGHLIGHT_COLOR = new Color(79, 129, 189, 128);
    // highlight color for variable names

    protected static Color HOVER_BG_COLOR = new Color(238, 245, 255, 255); // hover background color is a light blue
    protected static Color TRANSITIONAL_TEXT_COLOR = new Color(153, 153, 153); // text of selected cells while values are transitional
    protected static Color TRANSITIONAL_UNSEL_TEXT_COLOR = new Color(221, 221, 221); // background of unselected cells while values are transitional

    /**
     * Static block to check if high-contrast mode is turned on.
     */
    static
    {
        if (MJUtilities.isHighContrast())
        {
            // This runs once when the class loads, so a later change to the system contrast
            // setting needs an explicit setHighContrast or unsetHighContrast call.
            setHighContrast();
        }
    }

    /**
     * Allows for colors to be changed.
     * 
     * @param aString
     * @param red
     * @param green
     * @param blue
     */
    public static void setColor(String aString, int red, int green, int blue)
    {
        setColor(aString,red,green,blue,255);
    }

    /**
     * Allows color to be programmatically changed at runtime, using RGBA values.
     * 
     * @param aString
     *            A string corresponding to the color to be changed (the base name of the color
     *            variable, ie. SELECTION_BORDER_COLOR, SEL_NUM_BG_COLOR, DEFAULT_CELL_FG_COLOR, etc).
     * @param red
     * @param green
     * @param blue
     * @param alpha
     */
    public static void setColor(String aString, int red, int green, int blue, int alpha)
    {
        setColor(aString,new Color(red,green,blue,alpha));
    }
    
    /**
     * Sets the named color variable to the given color.
     * @param aString
     * @param aColor
     */
    public static void setColor(String aString, Color aColor)
    {
        
        // Names match without regard to case. An unknown name is silently ignored and changes
        // nothing.
        aString = aString.toUpperCase();

        if (aString.equals("SEL_NUM_BG_COLOR"))
        {
            SEL_NUM_BG_COLOR = aColor;
        }
        if (aString.equals("BAD_CEL_FG_COLOR"))
        {
            BAD_CEL_FG_COLOR = aColor;
        }
        if (aString.equals("DEFAULT_CELL_FG_COLOR"))
        {
            DEFAULT_CELL_FG_COLOR = aColor;
        }
        if (aString.equals("SEL_NUM_BG_GLOW_COLOR"))
        {
            SEL_NUM_BG_GLOW_COLOR = aColor;
        }
        if (aString.equals("SELECTION_BORDER_COLOR"))
        {
            SELECTION_BORDER_COLOR = aColor;
        }
        if (aString.equals("GLOWING_BORDER_COLOR"))
        {
            GLOWING_BORDER_COLOR = aColor;
        }
        if (aString.equals("TEMPORARY_SELECTION_COLOR"))
        {
            TEMPORARY_SELECTION_COLOR = aColor;
        }
        if (aString.equals("OVERLAY_TEXT_COLOR"))
        {
            OVERLAY_TEXT_COLOR = aColor;
        }
        if (aString.equals("UNTREATED_BG_COLOR"))
        {
            UNTREATED_BG_COLOR = aColor;
        }
        if (aString.equals("PARSED_OVERLAY_TEXT_COLOR"))
        {
            PARSED_OVERLAY_TEXT_COLOR = aColor;
        }
        if (aString.equals("VARIABLE_NAME_HIGHLIGHT_COLOR"))
        {
            VARIABLE_NAME_HIGHLIGHT_COLOR = aColor;
        }
        if (aString.equals("HOVER_BG_COLOR"))
        {
            HOVER_BG_COLOR = aColor;
        }
        if (aString.equals("TRANSITIONAL_TEXT_COLOR"))
        {
            TRANSITIONAL_TEXT_COLOR = aColor;
        }
        if (aString.equals("TRANSITIONAL_UNSEL_TEXT_COLOR"))
        {
            TRANSITIONAL_UNSEL_TEXT_COLOR = aColor;
        }
    }

    /**
     * Returns a color instance for a given color variable.
     * 
     * @param aString
     *            A string representing the color variable.
     * @return A Color instance of the requested color
     */
    public static Color getColor(String aString)
    {
        aString = aString.toUpperCase();

        if (aString.equals("SEL_NUM_BG_COLOR"))
        {
            return SEL_NUM_BG_COLOR;
        }
        if (aString.equals("BAD_CEL_FG_COLOR"))
        {
            return BAD_CEL_FG_COLOR;
        }
        if (aString.equals("DEFAULT_CELL_FG_COLOR"))
        {
            return DEFAULT_CELL_FG_COLOR;
        }
        if (aString.equals("SEL_NUM_BG_GLOW_COLOR"))
        {
            return SEL_NUM_BG_GLOW_COLOR;
        }
        if (aString.equals("SELECTION_BORDER_COLOR"))
        {
            return SELECTION_BORDER_COLOR;
        }
        if (aString.equals("GLOWING_BORDER_COLOR"))
        {
            return GLOWING_BORDER_COLOR;
        }
        if (aString.equals("TEMPORARY_SELECTION_COLOR"))
        {
            return TEMPORARY_SELECTION_COLOR;
        }
        if (aString.equals("OVERLAY_TEXT_COLOR"))
        {
            return OVERLAY_TEXT_COLOR;
        }
        if (aString.equals("UNTREATED_BG_COLOR"))
        {
            return UNTREATED_BG_COLOR;
        }
        if (aString.equals("PARSED_OVERLAY_TEXT_COLOR"))
        {
            return PARSED_OVERLAY_TEXT_COLOR;
        }
        if (aString.equals("VARIABLE_NAME_HIGHLIGHT_COLOR"))
        {
            return VARIABLE_NAME_HIGHLIGHT_COLOR;
        }
        if (aString.equals("HOVER_BG_COLOR"))
        {
            return HOVER_BG_COLOR;
        }
        if (aString.equals("TRANSITIONAL_TEXT_COLOR"))
        {
            return TRANSITIONAL_TEXT_COLOR;
        }
        if (aString.equals("TRANSITIONAL_UNSEL_TEXT_COLOR"))
        {
            return TRANSITIONAL_UNSEL_TEXT_COLOR;
        }

        // An unrecognized name returns null, so callers must check the result before using it.
        return null;
    }

    /**
     * Allow for hovering over cells to affect color.
     */
    private int fHoverRow = -1;
    private int fHoverColumn = -1;

    /**
     * Sets the cell location that is currently being hovered over.
     * @param aRow
     * @param aColumn
     */
    public void setHoverCell(int aRow,int aColumn)
    {
        fHoverRow = aRow;
        fHoverColumn = aColumn;
    }
    
    /**
     * Returns the cell location that is currently being hovered over.
     * @return the hovered row and column
     */
    public int[] getHoverCell()
    {
        return new int[] {fHoverRow, fHoverColumn};
    }

    /**
     * Set high-contrast mode on.<br><br>
     *
     * High contrast mode was implemented simply by setting a few variables.
     */
    protected static void setHighContrast()
    {
        setHighContrast(true);
    }

    /**
     * Turn off high-contrast mode.
     */
    protected static void unsetHighContrast()
    {
        setHighContrast(false);
    }

    /**
     * High-contrast change that either sets or unsets high-contrast mode.
     * 
     * @param value
     *            Boolean value (true sets, false unsets)
     */
    protected static void setHighContrast(boolean value)
    {
        // Set high contrast mode

        if (value)
        {
            SELECTION_BORDER_COLOR = Color.white;

            BAD_CEL_FG_COLOR = Color.black;

            DEFAULT_CELL_FG_COLOR = Color.white;

            SEL_NUM_BG_COLOR = new Color(100, 100, 100);

            // Turn off high contrast mode
        }

        else
        {
            // Turning high contrast off restores these four colors to their declared defaults. Any
            // of them changed through setColor is overwritten.
            SELECTION_BORDER_COLOR = Color.black;

            BAD_CEL_FG_COLOR = Color.black;

            DEFAULT_CELL_FG_COLOR = Color.black;

            SEL_NUM_BG_COLOR = new Color(217, 232, 243);

        }

    }

    // Default decimal formatters
    protected static DecimalFormat sDecimalFormat;
    protected static NumberFormat sNumberFormat;

    /**
     * Sets up standard decimal formatters.
     */
    protected static void createFormats()
    {
        if (sDecimalFormat == null)
        {
            sDecimalFormat = new DecimalFormat("#.###E0");
            sDecimalFormat.setGroupingUsed(false);
        }

        if (sNumberFormat == null)
        {
            sNumberFormat = NumberFormat.getNumberInstance(Locale.US);
            sNumberFormat = NumberFormat.getNumberInstance(Locale.US);
            sNumberFormat.setGroupingUsed(false);
            // A limit of 8 integer digits covers every value up to 1e7, the largest magnitude
            // printed without scientific notation.
            sNumberFormat.setMaximumIntegerDigits(8);
            sNumberFormat.setMaximumFractionDigits(3);
        }
    }

    /**
     * The 'glowing' border bounds (min row, max row, min column, max column).
     */
    protected int[] fGlowBorderBounds = new int[]
    { -1, -1, -1, -1 };
    
    public void setGlowBorderLocation(int aMinRow,int aMaxRow,int aMinColumn,int aMaxColumn)
    {
        fGlowBorderBounds = new int[] {aMinRow,aMaxRow,aMinColumn,aMaxColumn};
    }
    
    /**
     * Location of the highlighted area of a table.
     */
    protected int[] fHighlightBounds = new int[]
    { -1, -1, -1, -1 };
    
    public void setHighlightLocation(int aMinRow,int aMaxRow,int aMinColumn,int aMaxColumn)
    {
        fHighlightBounds = new int[] {aMinRow,aMaxRow,aMinColumn,aMaxColumn};
    }

    /**
     * Excluded row and column that get an overlay border.
     */
    protected int fBorderedRow = -1;
    protected int fBorderedColumn = -1;
    
    public void setBorderedRow(int aRow)
    {
        fBorderedRow = aRow;
    }
    
    public void setBorderedColumn(int aColumn)
    {
        fBorderedColumn = aColumn;
    }
    
    public int getBorderedRow()
    {
        return fBorderedRow;
    }
    
    public int getBorderedColumn()
    {
        return fBorderedColumn;
    }

    /**
     * Return a version of the input double as a string, formatted for display in the import tool
     * 
     * @param aDouble The double that should be formatted
     * @return A formatted string representing the input double
     */
    static String formatDouble(double aDouble)
    {
        // The formats are created lazily, so formatDouble works even before createFormats has been
        // called elsewhere.
        if (sDecimalFormat == null || sNumberFormat == null)
        {
            createFormats();
        }
        String out;
        // Large magnitudes or values below 3 decimal places use scientific notation
        if ((Math.abs(aDouble) > 1e7 && !Double.isInfinite(aDouble))
                || (Math.abs(aDouble) < 0.001 && Math.abs(aDouble) > 0.0))
        {
            out = sDecimalFormat.format(aDouble);
        }
        else if (Double.isNaN(aDouble))
        {
            out = "NaN";
        }
        else if (Double.isInfinite(aDouble))
        {
            out = (aDouble > 0) ? "inf" : "-inf";
        }
        else
        {
            // Values from 0.001 up to 1e7 in magnitude are printed in US format with at most 3
            // fraction digits and no grouping, so 1234.56789 becomes "1234.568".
            out = sNumberFormat.format(aDouble);
        }
        return out;
    }

    protected OverlayLabel fOverlayLabel;

    /**
     * Allows for the extending implementation to change the overlay label if desired.
     * @param fOverlayLabel
     */
    protected void setOverlayLabel(OverlayLabel fOverlayLabel)
    {
        this.fOverlayLabel = fOverlayLabel;
    }
    
    /**
     * Return the OverlayLabel that this class uses to render cells.
     * @return the overlay label
     */
    protected OverlayLabel getOverlayLabel()
    {
        return fOverlayLabel;
    }

    /**
     * @param aBorder
     *            A compound border that will need the regions of the end caps left transparent.
     * @param aColor
     *            The color the center of the border is to be painted.
     * @param aComponent
     *            The component to be rendered across.
     * @return A equivalent compound border that has transparent end caps.
     */
    static Border overlayHorizontal(CompoundBorder aBorder, Color aColor, Component aComponent)
    {
        // The inner border pads the selection border up to the full border width
        Border inner = aBorder.getInsideBorder();
        // The outside border is the selection matte border
        MatteBorder outside = (MatteBorder) aBorder.getOutsideBorder();

        // Replace the end caps with transparent space
        return BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(
                inner.getBorderInsets(aComponent).top, 0, inner.getBorderInsets(aComponent).bottom,
                0, aColor), BorderFactory.createCompoundBorder(outside,
                BorderFactory.createEmptyBorder(0, 2 - outside.getBorderInsets(aComponent).left, 0,
                        2 - outside.getBorderInsets(aComponent).right)));
    }

    /**
     * @param aBorder
     *            A compound border that will need the regions of the end caps left transparent.
     * @param aColor
     *            The color the center of the border is to be painted.
     * @param aComponent
     *            The component to be rendered across.
     * @return A equivalent compound border that has transparent end caps.
     */
    static Border overlayVertical(CompoundBorder aBorder, Color aColor, Component aComponent)
    {
        // The inner border pads the selection border up to the full border width
        Border inner = aBorder.getInsideBorder();
        // The outside border is the selection matte border
        MatteBorder outside = (MatteBorder) aBorder.getOutsideBorder();

        // Replace the end caps with transparent space
        return BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0,
                inner.getBorderInsets(aComponent).left, 0, inner.getBorderInsets(aComponent).right,
                aColor), BorderFactory.createCompoundBorder(outside,
                BorderFactory.createEmptyBorder(2 - outside.getBorderInsets(aComponent).top, 0, 2
                        - outside.getBorderInsets(aComponent).bottom, 0)));

    }

    protected static final int BORDERWIDTH = 2;

    public Component getTableCellRendererComponent(JTable aTable, Object aValue,
                                                   boolean aIsSelected, boolean aHasFocus,
                                                   int aRowIndex, int aColumnIndex)
    {
        if (fOverlayLabel == null)
        {
            // The label is created lazily from the first table seen and is then reused for every
            // later cell and table.
            fOverlayLabel = new OverlayLabel(aTable);
        }

        // Clear existing overlay text
        fOverlayLabel.setOverlayText(null, false);

        // A null cell value renders as empty text rather than the string "null".
        if (aValue != null)
        {
            fOverlayLabel.setText(aValue.toString());
        }
        else
        {
            fOverlayLabel.setText("");
        }

        fOverlayLabel.setTable(aTable);

        MatteBorder border;
        Border insideBorder;
        Color borderColorBySelection;

        int borderTop = 2;
        int borderBottom = 2;
        int borderLeft = 2;
        int borderRight = 2;

        ImportTable table = null;
        AbstractFileTableModel model = null;

        boolean isTemporarilySelected = false;

        fOverlayLabel.setVariableNameHighlightRow(false);

        // Only an ImportTable supplies a model and temporary selection state; with any other
        // JTable, table and model stay null, so the selected branch below dereferences null at its
        // exclusion checks.
        if (aTable instanceof ImportTable)
        {
            table = (ImportTable) aTable;
            model = (AbstractFileTableModel) table.getModel();

            // the cell is temporarily selected if we are dragging selected columns or rows
            isTemporarilySelected = (table != null)
                    && table.isCellTemporarilySelected(aRowIndex, aColumnIndex);

            // Check to see if you should highlight the row for variable names
            if (table.getVariableNamesHighlightRow() == aRowIndex)
            {
                fOverlayLabel.setVariableNameHighlightRow(true);
            }
        }

        Color selectedNumericBackgroundColor = null;

        // cell text drawn in default color unless it is excluded
        Color cellTextFGColor = DEFAULT_CELL_FG_COLOR;

        // An unselected cell still reserves BORDERWIDTH pixels on every side, so its text lines up
        // with the text of selected cells.
        if (!aIsSelected && !isTemporarilySelected)
        {
            // if the cell isn't selected there is just a 2 pixel empty border, that serves to align
            // cells whether or not they are selected
            if (aTable.getSelectionModel().getLeadSelectionIndex() == aRowIndex
                    && aTable.getColumnModel().getSelectionModel().getLeadSelectionIndex() == aColumnIndex)
            {
                // If the cell is lead selected, then give it a gray line border
                fOverlayLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
                        .createLineBorder(Color.gray, 1), BorderFactory.createEmptyBorder(1, 1, 1,
                        1)));
            }
            else
            {
                // Two pixels on each side matches the one-pixel line plus one-pixel padding of the
                // lead cell, so both borders occupy the same space.
                fOverlayLabel.setBorder(BorderFactory.createEmptyBorder(BORDERWIDTH, BORDERWIDTH,
                        BORDERWIDTH, BORDERWIDTH));
            }
        }
        else
        {

            /**
             * The selection border is a matte border drawn only on the edges of the selected
             * region, padded by an empty border so that the total thickness is always BORDERWIDTH.
             */
            if (((IntervalSelectionModel) aTable.getColumnModel().getSelectionModel())
                    .getMultiVariableSelection())
            {
                // The outer edge of a selection gets the full BORDERWIDTH; where two selected
                // columns meet, each cell draws one pixel, so the shared seam is 2 pixels wide and
                // shows as a divider between variables.
                if (aColumnIndex == 0
                        || ((isTemporarilySelected == false && !aTable.isColumnSelected(aColumnIndex - 1)) || isTemporarilySelected
                                && !table.isColumnTemporarilySelected(aColumnIndex - 1)))
                {
                    borderLeft = BORDERWIDTH;
                }
                else
                {
                    borderLeft = 1;
                }
                if (aColumnIndex == aTable.getColumnCount() - 1
                        || ((isTemporarilySelected == false && !aTable.isColumnSelected(aColumnIndex + 1)) || isTemporarilySelected
                                && !table.isColumnTemporarilySelected(aColumnIndex + 1)))
                {
                    borderRight = BORDERWIDTH;
                }
                else
                {
                    borderRight = 1;
                }
            }
            else
            {
                // In single-variable selection, inner column edges get no line, so adjacent
                // selected columns read as one block with an outline only around the outside.
                if (aColumnIndex == 0
                        || ((isTemporarilySelected == false && !aTable.isColumnSelected(aColumnIndex - 1)) || isTemporarilySelected
                                && !table.isColumnTemporarilySelected(aColumnIndex - 1)))
                {
                    borderLeft = BORDERWIDTH;
                }
                else
                {
                    borderLeft = 0;
                }
                if (aColumnIndex == aTable.getColumnCount() - 1
                        || ((isTemporarilySelected == false && !aTable.isColumnSelected(aColumnIndex + 1)) || isTemporarilySelected
                                && !table.isColumnTemporarilySelected(aColumnIndex + 1)))
                {
                    borderRight = BORDERWIDTH;
                }
                else
                {
                    borderRight = 0;
                }
            }
            // Rows never draw inner seams; only the first and last rows of a selected run get a
            // top or bottom edge.
            if (aRowIndex == aTable.getRowCount() - 1
                    || ((isTemporarilySelected == false && !aTable.isRowSelected(aRowIndex + 1)) || isTemporarilySelected
                            && !table.isRowTemporarilySelected(aRowIndex + 1)))
            {
                borderBottom = BORDERWIDTH;
            }
            else
            {
                borderBottom = 0;
            }
            if (aRowIndex == 0
                    || ((isTemporarilySelected == false && !aTable.isRowSelected(aRowIndex - 1)) || isTemporarilySelected
                            && !table.isRowTemporarilySelected(aRowIndex - 1)))
            {
                borderTop = BORDERWIDTH;
            }
            else
            {
                borderTop = 0;
            }

            // Only cells on the outer rows or columns of fGlowBorderBounds glow, and only within
            // the opposite range. With bounds {2,5,1,3}, cell (2,4) is outside columns 1..3 and
            // does not glow, while (3,1) glows as part of the left edge.
            boolean rowIsGlowing = (fGlowBorderBounds[0] == aRowIndex || fGlowBorderBounds[1] == aRowIndex)
                    && aColumnIndex >= fGlowBorderBounds[2] && aColumnIndex <= fGlowBorderBounds[3];
            boolean columnIsGlowing = (fGlowBorderBounds[2] == aColumnIndex || fGlowBorderBounds[3] == aColumnIndex)
                    && aRowIndex >= fGlowBorderBounds[0] && aRowIndex <= fGlowBorderBounds[1];

            borderColorBySelection = (rowIsGlowing || columnIsGlowing) ? GLOWING_BORDER_COLOR
                    : SELECTION_BORDER_COLOR;

            // A temporary selection always takes TEMPORARY_SELECTION_COLOR, even where the cell
            // also falls on the glowing border.
            border = BorderFactory.createMatteBorder(borderTop, borderLeft, borderBottom,
                    borderRight, isTemporarilySelected ? TEMPORARY_SELECTION_COLOR
                            : borderColorBySelection);
            // The empty inner border makes up whatever the matte edge leaves out, so every
            // selected cell's insets add up to BORDERWIDTH. For example, a top of 0 and a left of
            // 1 give empty padding of 2 at the top and 1 at the left.
            insideBorder = BorderFactory.createEmptyBorder(BORDERWIDTH - borderTop, BORDERWIDTH
                    - borderLeft, BORDERWIDTH - borderBottom, BORDERWIDTH - borderRight);

            boolean isExcludedRow = table.isRowExcluded(aRowIndex);
            boolean isExcludedColumn = table.isColumnExcluded(aColumnIndex);

            if (isExcludedRow)
            {
                selectedNumericBackgroundColor = WorksheetRule.RuleType.ROWEXCLUDE.getColor();
                if (fBorderedRow == aRowIndex)
                {
                    // Only the one row named by fBorderedRow gets the overlay border, painted in a
                    // darker shade of the exclusion color so that single row stands out.
                    Border overlayBorder = overlayHorizontal(BorderFactory.createCompoundBorder(
                            border, insideBorder), selectedNumericBackgroundColor.darker(), fOverlayLabel);
                    fOverlayLabel.setBorder(overlayBorder);
                }
                else
                {
                    fOverlayLabel.setBorder(BorderFactory.createCompoundBorder(border, insideBorder));
                }
                cellTextFGColor = BAD_CEL_FG_COLOR;

            }
            else if (isExcludedColumn)
            {

                selectedNumericBackgroundColor = WorksheetRule.RuleType.COLUMNEXCLUDE.getColor();
                if (fBorderedColumn == aColumnIndex)
                {
                    Border overlayBorder = overlayVertical(BorderFactory.createCompoundBorder(
                            border, insideBorder), selectedNumericBackgroundColor.darker(), fOverlayLabel);
                    fOverlayLabel.setBorder(overlayBorder);
                }
                else
                {
                    fOverlayLabel.setBorder(BorderFactory.createCompoundBorder(border, insideBorder));
                }
                cellTextFGColor = BAD_CEL_FG_COLOR;

            }
            else
            {
                fOverlayLabel.setBorder(BorderFactory.createCompoundBorder(border, insideBorder));
                selectedNumericBackgroundColor = SEL_NUM_BG_COLOR;
            }

            boolean cellIsHighlighted = aRowIndex >= fHighlightBounds[0]
                    && aRowIndex <= fHighlightBounds[1] && aColumnIndex >= fHighlightBounds[2]
                    && aColumnIndex <= fHighlightBounds[3];

            // Adjust the overlay contents
            if (!(aValue instanceof AbstractFileTableModel.TempData) && !isExcludedRow
                    && !isExcludedColumn)
            {
                Object convertedValue = model.getConvertedValueAt(aRowIndex, aColumnIndex);
                Object replacedValue = model.getReplacedValueAt(aRowIndex, aColumnIndex);
                Object parsedValue = null;
                if (model instanceof AbstractFileTableModel)
                {
                    parsedValue = model.getParsedValueAt(aRowIndex, aColumnIndex);
                }

                // Show replaced value in overlay
                if ((replacedValue != null) && parsedValue == null)
                {
                    // The replaced cell gets the replace rule background and black text
                    selectedNumericBackgroundColor = WorksheetRule.RuleType.REPLACE.getColor();
                    cellTextFGColor = Color.black;

                    // Set overlay text if the user is hovering over this cell
                    if (aRowIndex == fHoverRow && aColumnIndex == fHoverColumn)
                    {
                        fOverlayLabel.setOverlayTextColor(OVERLAY_TEXT_COLOR);

                        if (replacedValue instanceof Double)
                        {
                            // preserve a user's desire to type replace NaN with i/j.
                            if (Double.isNaN(((Double) replacedValue).doubleValue())
                                    && aValue instanceof String
                                    && (((String) aValue).matches("\\d*i") || ((String) aValue)
                                            .matches("\\d*j")))
                            {
                                String temp = (String) aValue;
                                if (temp.length() == 1)
                                {
                                    fOverlayLabel.setOverlayText("0+1i", true);
                                }
                                else
                                {
                                    fOverlayLabel.setOverlayText("0+"
                                            + temp.substring(0, temp.length() - 1) + "i", true);
                                }
                            }
                            else
                            {
                                fOverlayLabel
                                        .setOverlayText(formatDouble(((Double) replacedValue)
                                                .doubleValue()), true);
                            }
                        }
                        else if (replacedValue.toString().length() > 0)
                        {
                            fOverlayLabel.setOverlayText(replacedValue.toString(), true);
                        }
                    }
                }
                // Show converted value in overlay
                else if (convertedValue != null)
                {
                    // If we have a converted value, use the convert rule background
                    selectedNumericBackgroundColor = WorksheetRule.RuleType.CONVERT.getColor();
                    cellTextFGColor = BAD_CEL_FG_COLOR;

                    if (aRowIndex == fHoverRow && aColumnIndex == fHoverColumn)
                    {
                        fOverlayLabel.setOverlayTextColor(OVERLAY_TEXT_COLOR);

                        if (convertedValue instanceof Double)
                        {
                            fOverlayLabel.setOverlayText(formatDouble(((Double) convertedValue)
                                    .doubleValue()), true);
                        }
                        else if (convertedValue.toString().length() > 0)
                        {
                            fOverlayLabel.setOverlayText(convertedValue.toString(), true);
                        }
                    }
                }
                // Show parsed value in overlay
                else if (parsedValue != null)
                {
                    if (aRowIndex == fHoverRow && aColumnIndex == fHoverColumn)
                    {
                        // While the parsed overlay is shown, the original text is dimmed to alpha
                        // 50 out of 255, so the overlay drawn on top stays readable.
                        cellTextFGColor = new Color(cellTextFGColor.getRed(),
                                cellTextFGColor.getGreen(), cellTextFGColor.getBlue(), 50);
                        fOverlayLabel.setOverlayTextColor(PARSED_OVERLAY_TEXT_COLOR);
                        if (parsedValue instanceof Double)
                        {
                            // The unformatted cell string is passed along so paintComponent can
                            // line the overlay up after any non-digit prefix. The cast assumes
                            // getValueAt returns a String here.
                            fOverlayLabel.setOverlayText(formatDouble(((Double) parsedValue)
                                    .doubleValue()), (String) model
                                    .getValueAt(aRowIndex, aColumnIndex), false);
                        }
                        else if (parsedValue.toString().length() > 0)
                        {
                            fOverlayLabel.setOverlayText(parsedValue.toString(), false);
                        }
                    }
                }
                // If there is an untreated cell, highlight it
                else if (model.isUntreatedAt(aRowIndex, aColumnIndex))
                {
                    selectedNumericBackgroundColor = UNTREATED_BG_COLOR;
                    cellTextFGColor = BAD_CEL_FG_COLOR;
                }
            }

            // The glow color replaces only the plain selection background, so cells colored by a
            // rule keep their rule color inside the highlight.
            if (cellIsHighlighted && selectedNumericBackgroundColor.equals(SEL_NUM_BG_COLOR))
            {
                selectedNumericBackgroundColor = SEL_NUM_BG_GLOW_COLOR;
            }
        }

        // The transitional state takes precedence over every color chosen above, for selected and
        // unselected cells alike.
        if ((aTable.getModel() instanceof AbstractFileTableModel)
                && ((AbstractFileTableModel) aTable.getModel()).isTransitionaryValue())
        {
            if (aIsSelected)
            {
                selectedNumericBackgroundColor = SEL_NUM_BG_COLOR;
                cellTextFGColor = TRANSITIONAL_TEXT_COLOR;
            }
            else
            {
                selectedNumericBackgroundColor = TRANSITIONAL_UNSEL_TEXT_COLOR;
                cellTextFGColor = Color.BLACK;
            }
        }

        // Strip the TempData wrapper from the data for the default cell renderer
        if (aValue instanceof AbstractFileTableModel.TempData)
        {
            aValue = ((AbstractFileTableModel.TempData) aValue).getData();
        }

        // Complex numbers and dates are right-aligned, and everything else is left-aligned.
        if (aValue instanceof ComplexScalar || aValue instanceof DateCell)
        {
            fOverlayLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        }
        else
        {
            fOverlayLabel.setHorizontalAlignment(SwingConstants.LEADING);
        }

        if (aTable.getSelectionModel().getAnchorSelectionIndex() == aRowIndex
                && aTable.getColumnModel().getSelectionModel().getAnchorSelectionIndex() == aColumnIndex)
        {
            // This white is immediately replaced by the setBackground call below, so the anchor
            // cell ends up with the same background as other cells.
            fOverlayLabel.setBackground(Color.WHITE);
        }

        // For a cell that is not selected and not in the transitional state, this is still null,
        // so no color is assigned from this renderer.
        fOverlayLabel.setBackground(selectedNumericBackgroundColor);
        fOverlayLabel.setForeground(cellTextFGColor);
        fOverlayLabel.setFont(getFont());
        // The label is enabled only for selected cells, and a disabled label can paint its text
        // differently from the chosen foreground.
        fOverlayLabel.setEnabled(aIsSelected);

        return fOverlayLabel;
    }

    /**
     * This is to calculate matching prefixes between 2 columns.
     *
     * @param aString
     * @return the number of leading non-digit characters, or 0 if there is no digit
     */
    protected static int getNumCharsInPrefix(String aString)
    {
        int i = 0;

        if (aString != null)
        {
            char[] charArray = aString.toCharArray();

            for (char c : charArray)
            {

                if (Character.isDigit(c))
                {
                    break;
                }
                i++;
            }

            // If the loop ran to the end without finding a digit, the whole string is non-digit,
            // and that is reported as 0 rather than the string length.
            if (i == charArray.length)
            {
                i = 0;
            }
        }

        return i;
    }

    /**
     * This is to calculate the pixel size of that prefix.
     *
     * @param aString
     *
     * @param aRenderer
     *
     * @return the pixel width of the prefix
     */
    protected static int getOffsetForPrefix(String aString, JComponent aRenderer, int aNumPrefix)
    {
        FontMetrics fm = aRenderer.getFontMetrics(aRenderer.getFont());

        // Get width
        return fm.stringWidth(aString.substring(0, aNumPrefix));
    }

    /**
     * An inner class that adds a overlay wherein text can be drawn over the default text with out
     * modifying the table model value.
     *
     *
     */
    public static class OverlayLabel extends MJLabel
    {

        private String iOverlayText;

        private String iOriginalText; // Only used for underlying string formatting reasons

        private Font iOverlayFont;

        private Point iOverlayStringOffset = new Point(0, 0);

        private Color fOverlayTextColor = new Color(1.0f, 1.0f, 1.0f, 0.9f);

        private JTable fTable = null;

        private boolean fVariableNameHighlight = false;

        protected Color fLineColor;

        private boolean iBoldFont;

        public OverlayLabel(JTable aTable)
        {
            super("", false);
            setOpaque(true);
            setTable(aTable);
            setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            iOverlayFont = aTable.getFont();
        }

        /**
         * Sets the color of the overlay text; it may be translucent.
         *
         * @param aTranslucency
         *            - the overlay text color
         */

        public void setOverlayTextColor(Color aTranslucency)
        {
            fOverlayTextColor = aTranslucency;
        }

        public void setTable(JTable aTable)
        {
            // Calling setTable again with the same table returns early, so the line color is not
            // recomputed on every render. The equals call means a null table throws here.
            if (aTable.equals(fTable))
            {
                return;
            }

            fTable = aTable;

            // Set the grid line color to the Matlab version
            if (Matlab.isMatlabAvailable() && fTable != null)
            {
                fLineColor = new SpreadsheetColor(fTable).getHeaderUnselectedLine();
            }
            else
            {
                fLineColor = Color.LIGHT_GRAY;
            }
        }

        public void paintComponent(Graphics aGraphics)
        {
            super.paintComponent(aGraphics);
            Graphics2D g2 = (Graphics2D) aGraphics.create();
            Rectangle bounds = getBounds();
            if (iOverlayText != null)
            {
                int neutralOffset = 2;
                // A bold overlay covers the cell in the label's own background color. A non-bold
                // (parsed) overlay uses the hover color instead, with a fixed 12-point scaled
                // font.
                if (iBoldFont)
                {
                    // Draw the background (matte/proxy) to cover up the normal renderer text,
                    // and problems with the compound imported numbers cells and adjacent overlays
                    // (AIE, replace, convert)
                    g2.setColor(getBackground());
                    g2.fillRect(0, 0, bounds.width, bounds.height);

                    // Draw the new text
                    g2.setColor(fOverlayTextColor);
                    g2.setFont(iOverlayFont);
                    // The y offset is half the font ascent, so bounds.height/2 plus that offset
                    // roughly centers the text baseline vertically. The x offset from
                    // setOverlayText is not used here; the text is drawn from the left edge.
                    g2.drawString(iOverlayText, neutralOffset, bounds.height / 2
                            + iOverlayStringOffset.y - 1);
                }
                else
                {
                    int numpixelsShiftByInPrefix = 20;

                    // Draw the background (matte/proxy) to cover up the normal renderer text,
                    // and problems with the compound imported numbers cells and adjacent overlays
                    // (replace, convert, ucd, str cells)
                    g2.setColor(HOVER_BG_COLOR);
                    g2.fillRect(0, 0, bounds.width, bounds.height);

                    // Draw the new text
                    g2.setColor(Color.BLACK);
                    g2.setFont(fTable.getFont().deriveFont(
                            (float) ResolutionUtils.scaleSize(12)));
                    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
                    g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
                            RenderingHints.VALUE_FRACTIONALMETRICS_ON);

                    int i = 0;
                    // When the original text starts with a non-digit prefix such as "$12", the
                    // overlay is shifted right by that prefix's width, so the parsed number lines
                    // up under the digits.
                    if (iOriginalText != null && (i = getNumCharsInPrefix(iOriginalText)) > 0)
                    {
                        int prefixOffset = getOffsetForPrefix(iOriginalText, this, i);
                        g2.drawString(iOverlayText, neutralOffset + prefixOffset, bounds.height / 2
                                + iOverlayStringOffset.y - 1);
                    }
                    else
                    {
                        g2.drawString(iOverlayText, neutralOffset, bounds.height / 2
                                + iOverlayStringOffset.y - 1);
                    }
                }
            }

            // Draw the variable name highlight
            if (fVariableNameHighlight)
            {
                g2.setColor(VARIABLE_NAME_HIGHLIGHT_COLOR);
                g2.fillRect(0, 0, bounds.width, bounds.height);
            }
            // g2 is a copy made with create(), so disposing it here leaves the caller's Graphics
            // unchanged.
            g2.dispose();

        }

        void setOverlayText(String aString, boolean aBold)
        {
            setOverlayText(aString, null, aBold);
        }

        public void setOverlayText(String aString, String aOriginalString, boolean aBold)
        {
            iOverlayText = aString;
            iOriginalText = aOriginalString;
            iBoldFont = aBold;

            // A null overlay text only clears the overlay; the previous font and offset are kept
            // but not used.
            if (iOverlayText == null)
            {
                return;
            }
            // A non-bold call keeps the previous overlay font, which is either the table's font or
            // a bold font from an earlier call.
            if (iBoldFont)
            {
                iOverlayFont = getFont().deriveFont(Font.BOLD);
            }
            iOverlayStringOffset = new Point(-getFontMetrics(iOverlayFont)
                    .stringWidth(iOverlayText) / 2, (getFontMetrics(iOverlayFont).getAscent()) / 2);
        }

        public void setVariableNameHighlightRow(boolean aHighlight)
        {
            fVariableNameHighlight = aHighlight;
        }

        public boolean isVariableNameHighlightRow()
        {
            return fVariableNameHighlight;
        }

    }
}
