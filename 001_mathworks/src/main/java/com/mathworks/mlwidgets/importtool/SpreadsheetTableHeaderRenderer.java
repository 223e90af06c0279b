package com.mathworks.mlwidgets.importtool;

import com.mathworks.mlwidgets.importtool.popuplist.EditablePopupList;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * Header renderer and editor for spreadsheet import columns that adds a target type drop down
 * button beside the variable name, using one button for painting and a separate one for the editor
 * panel.
 */
public class SpreadsheetTableHeaderRenderer extends VariableHeaderRenderer {

    // The real drop down button used in view mode.
    protected TargetTypeDropDownButton fTargetTypeViewTSDropDownButton = null;
    // The editor drop down button used with the text field in edit mode.
    protected TargetTypeDropDownButton fTargetTypeEditTSDropDownButton = null;
    /**
     * Header last handed to the editor; getCellEditorValue reads its column and target type, so
     * that method must only be called after getTableCellEditorComponent has returned a panel.
     */
    private SpreadsheetImportDataHeader fLastEditedImportDataHeader;
    /**
     * Column whose type list popup is open, or -1 when none is open.
     */
    private int fLastItemListColumn = -1;
    
    // Cached array of column target types to show. 
    private SpreadsheetColumnTargetType[] fColumnTargetTypes;
    // Index of the column that has a hover over the type drop down button.
    private int fTargetTypeHoverColumn = -1;
    
    // True if target types should be shown. Hidden when the target type
    // does not use column types. 
    private boolean fShowTargetTypes = true;
    
    public SpreadsheetTableHeaderRenderer(final WorksheetTable table) {
        super(table);
        
        // The same 2-pixel top and bottom padding on the label and the editor text field keeps the
        // header height unchanged when switching between view and edit mode.
        getVarNameLabel().setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
        getVarNameEditorTextField().setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
        
        fTargetTypeViewTSDropDownButton = new TargetTypeDropDownButton(table.getTableHeader());
        fTargetTypeEditTSDropDownButton = new TargetTypeDropDownButton(table.getTableHeader());
        // Runs after both buttons exist; calling it before would add null components to the
        // panels.
        addTargetComboToColumnHeader();
    }
    
    protected void addTargetComboToColumnHeader() {
        getPanel().add(fTargetTypeViewTSDropDownButton);
        getEditorPanel().add(fTargetTypeEditTSDropDownButton);    
    }
    
    @Override
    protected void updatePanelLayout() {
        super.updatePanelLayout();
        // The buttons are only added back when target types are shown, so a layout rebuilt while
        // they are hidden leaves them out of the header.
        if (fShowTargetTypes) {
            getPanel().add(fTargetTypeViewTSDropDownButton);
            getEditorPanel().add(fTargetTypeEditTSDropDownButton);
            getPanel().validate();
            getEditorPanel().validate();
        }
    }

    /**
     * Set whether the target types should be shown or hidden. 
     * @param targetType - The selected import target type.
     * @param targetTypes - The types to set in the table headers, may be null. 
     */
    public void setShowTargetTypes(final ImportClient.TargetType targetType, final List<SpreadsheetColumnTargetType> targetTypes) {
        // Every column header is reset here: a column beyond the end of targetTypes, or any column
        // when the list is null, gets the default type, so earlier per-column choices are not
        // kept.
        fShowTargetTypes = targetType.usesColumnTypes();
        for (int i = 0; i < getTable().getColumnCount(); i++) {
            SpreadsheetImportDataHeader header = (SpreadsheetImportDataHeader) getTable().getColumnModel().getColumn(i).getHeaderValue();
            if (targetTypes != null && i < targetTypes.size()) {
                header.setColumnTarget(targetTypes.get(i));
            } else {
                header.setColumnTarget(SpreadsheetColumnTargetType.getDefaultColumnTargetType(targetType));
            }
        }
        // Refreshes the cached list so that showListItemPopup offers the types for the newly
        // selected target.
        fColumnTargetTypes = SpreadsheetColumnTargetType.getColumnTargetTypes(targetType, ((ImportTable) getTable()).usingReadtableSpreadsheet());
        updatePanelLayout();
    }
    
    public void showListItemPopup(final int column) {
        // Loads the clicked column's current type into the shared view button before the popup
        // opens, because the button otherwise holds whatever column was painted last.
        updateDataTypeViewTSDropDownButton(column);
        // Lazily fills the cache when setShowTargetTypes has not yet been called.
        if (fColumnTargetTypes == null) {
            final boolean usingReadtableSpreadsheet = ((ImportTable)getTable()).usingReadtableSpreadsheet();
            fColumnTargetTypes = SpreadsheetColumnTargetType.getColumnTargetTypes(((ImportTable) getTable()).getTargetType(), usingReadtableSpreadsheet);
        }
        fTargetTypeViewTSDropDownButton.showListItemPopup(column, fColumnTargetTypes);
        fLastItemListColumn = column;
    }
    
    private void updateDataTypeViewTSDropDownButton(final int column) {
        SpreadsheetImportDataHeader header = (SpreadsheetImportDataHeader) getTable().getColumnModel().getColumn(column).getHeaderValue();
        fTargetTypeViewTSDropDownButton.removeAllItems();
        fTargetTypeViewTSDropDownButton.addItem(header.getColumnTarget().toString());
        fTargetTypeViewTSDropDownButton.setText(header.getColumnTarget().toString());
        fTargetTypeViewTSDropDownButton.validate();
    }

    /**
     * Clears the remembered column so getLastItemListColumn reports -1 once the popup is closed.
     */
    public void hideListItemPopup() {
        fTargetTypeViewTSDropDownButton.hideListItem();
        fLastItemListColumn = -1;
    }
    
    public int getLastItemListColumn() {
        return fLastItemListColumn;
    }
    
    /**
     * Returns true only when a visible popup contains the screen point, so the caller can consume
     * the click instead of passing it on to the header.
     */
    public boolean clickInListPopup(final Point location) {
        boolean consume = false;
        EditablePopupList popup = fTargetTypeViewTSDropDownButton.getPopupList();
        if (popup != null && popup.isVisible()) {
            consume = popup.containsScreenPoint(location);
        }

        return consume;
    }
     
    /**
     * Get the bounds of the target type dropdown at the specified column and
     * value.
     * @param column   The column number of the dropdown.
     * @param value    The value currently shown at the specified column.
     * @return Rectangle The rectangle bounds of the type dropdown. 
     */
    public Rectangle getTargetTypeDropDownBounds(int column, Object value) {
        Rectangle rect = null;
        // With types hidden an empty rectangle is returned, so no point can fall inside the
        // button.
        if (!fShowTargetTypes) {
            rect = new Rectangle(0, 0, 0, 0);
        } else {
            // One renderer panel is shared by all columns, so it is sized to this column's header
            // and laid out again before the button bounds are read; the bounds are relative to
            // that panel, not to the header.
            JTableHeader tableHeader = getTable().getTableHeader();
            rect = tableHeader.getHeaderRect(column);
            getPanel().setSize(new Dimension(rect.width,rect.height));
    
            // Row 0 and unselected are placeholders here; rendering only refreshes the button text
            // and layout for this column's value.
            getTableCellRendererComponent(getTable(), value, false, false, 0, column);
            getPanel().getLayout().layoutContainer(getPanel());
            rect = fTargetTypeViewTSDropDownButton.getBounds();
        }
        return rect;
    }

    /**
     * Determine if a point over the specified column and of the specified 
     * value is in the data selection area. The selection area is defined
     * as anywhere but the drop down button or variable name field.
     * @param point  The point in the table header.
     * @param column   The column number of the drop down button.
     * @param value    The value currently shown at the specified column.
     * @return boolean True the point is in the data selection area.
     */
    @Override
    public boolean isSelectionArea(Point point, int column, Object value) {
        // Sizes and lays out the shared panel for this column first, so the label and button
        // bounds it compares against belong to this column and not to the last column painted.
        Rectangle bounds = getTable().getTableHeader().getHeaderRect(column);
        getPanel().setSize(new Dimension(bounds.width,bounds.height));

        getTableCellRendererComponent(getTable(), value, false, false, 0, column);
        getPanel().getLayout().layoutContainer(getPanel());
        bounds = fTargetTypeViewTSDropDownButton.getBounds();
        // A point counts as selection area only if it lies outside both the variable name label
        // and the drop down button.
        return !getVarNameLabel().getBounds().contains(point) && !bounds.contains(point);
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table,Object value, boolean isSelected, boolean hasFocus,int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (value instanceof SpreadsheetImportDataHeader) {
            SpreadsheetImportDataHeader header = (SpreadsheetImportDataHeader) value;
            // The single shared button is refilled with this column's type on every paint, so each
            // header shows its own type.
            fTargetTypeViewTSDropDownButton.removeAllItems();
            fTargetTypeViewTSDropDownButton.addItem(header.getColumnTarget().toString());
            fTargetTypeViewTSDropDownButton.setText(header.getColumnTarget().toString());
        }
        // Only the column that owns the open popup draws its buttons in the list-open state.
        if (column == fTargetTypeViewTSDropDownButton.getPopupColumn()) {
            fTargetTypeViewTSDropDownButton.listVisibilityChanged(true);
            fTargetTypeEditTSDropDownButton.listVisibilityChanged(true);
        } else {
            fTargetTypeViewTSDropDownButton.listVisibilityChanged(false);
            fTargetTypeEditTSDropDownButton.listVisibilityChanged(false);
        }
        // A hovered column paints its button white with a bevel; otherwise the button blends with
        // the column's selected or unselected header color.
        if (fTargetTypeHoverColumn == column) {
            fTargetTypeViewTSDropDownButton.setBackground(Color.WHITE);
            fTargetTypeViewTSDropDownButton.setBorder(fBevelBorder);
        } else {
            fTargetTypeViewTSDropDownButton.setBackground(getTable().isColumnSelected(column) ? 
                    fRowHeaderColorSelected : fRowHeaderColorUnselected);
            fTargetTypeViewTSDropDownButton.setBorder(null);
        }
        // Revalidates because the button text and border may change the preferred width.
        getPanel().revalidate();
        return getPanel();
    }
    
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,  int row, int column) {
        super.getTableCellEditorComponent(table, value, isSelected, row, column);
        if (value instanceof SpreadsheetImportDataHeader) {
            SpreadsheetImportDataHeader header = (SpreadsheetImportDataHeader)value;
            fTargetTypeEditTSDropDownButton.removeAllItems();
            fTargetTypeEditTSDropDownButton.addItem(header.getColumnTarget().toString());
            fTargetTypeEditTSDropDownButton.setText(header.getColumnTarget().toString()); 
            
            // Remembered so getCellEditorValue can rebuild the header with the edited name.
            fLastEditedImportDataHeader = (SpreadsheetImportDataHeader)value;
            return getEditorPanel();
        }
        // Values that are not spreadsheet headers get no editor component.
        return null;
    }
    
    @Override
    public Object getCellEditorValue() {
        // Builds a new header from the edited text while keeping the original column index and
        // target type.
        return new SpreadsheetImportDataHeader(fLastEditedImportDataHeader.getColumn(), 
                getVarNameEditorTextField().getText(), fLastEditedImportDataHeader.getColumnTarget());
    }

    @Override
    protected void setLabelState(boolean hasError) {
        super.setLabelState(hasError);
        // On error the buttons take the panel background; otherwise they use a fixed near-white
        // fill.
        if (hasError) {
            fTargetTypeViewTSDropDownButton.setBackground(getPanel().getBackground());
            fTargetTypeEditTSDropDownButton.setBackground(getPanel().getBackground());
        } else {
            fTargetTypeViewTSDropDownButton.setBackground(new Color(250,250,250));
            fTargetTypeEditTSDropDownButton.setBackground(new Color(250,250,250));
        }
    }
    
    @Override
    public void cleanup() {
        // The null checks let cleanup run even if construction stopped before the buttons were
        // created.
        if (fTargetTypeViewTSDropDownButton != null) {
            fTargetTypeViewTSDropDownButton.cleanup();
        }
        if (fTargetTypeEditTSDropDownButton != null) {
            fTargetTypeEditTSDropDownButton.cleanup();
        }
        super.cleanup();
    }

    /**
     * Set the column index of the column to paint as hovered in the target type drop down button. 
     * @param fTargetTypeHoverColumn - The column index to draw as hovered.
     */
    public void setTargetTypeHoverColumn(int fTargetTypeHoverColumn) {
        this.fTargetTypeHoverColumn = fTargetTypeHoverColumn;
    }
        
    /**
     * Returns all column target types supported for spreadsheet columns.
     */
    public static SpreadsheetColumnTargetType[] getSupportedColumnTargetTypes() {
        // This list includes CELL_ARRAY and TIME_ARRAY, which the COLUMNVECTORS, TABLE and DATASET
        // list in getColumnTargetTypes does not offer.
        return new SpreadsheetColumnTargetType[]{SpreadsheetColumnTargetType.CELL_ARRAY,
                SpreadsheetColumnTargetType.NUMERIC_ARRAY,
                SpreadsheetColumnTargetType.DATETIME_ARRAY,
                SpreadsheetColumnTargetType.TIME_ARRAY,
                SpreadsheetColumnTargetType.TEXT_ARRAY,
                SpreadsheetColumnTargetType.CATEGORICAL_ARRAY
        };
    }

    /**
     * The target types available for individual columns on spreadsheets.
     * Names and descriptions are read from resource strings.
     */
    public enum SpreadsheetColumnTargetType {
        CELL_ARRAY("targettype.cellarrays"), NUMERIC_ARRAY("targettype.numericarrays"), 
        DATETIME_ARRAY("targettype.datetimearrays"), 
        CATEGORICAL_ARRAY("targettype.categoricalarrays"), 
        TEXT_ARRAY("targettype.textarrays"), TIME_ARRAY("targettype.timearrays");


        // A static String describing the description of string arrays.
        private static String sStringDescription = ImportToolUtils.getResourceString("targettype.stringarraydescription");
        
        // The header type string to display as the header of a column of this type in a table. 
        private String fName = "";
        // The description of what a column of this type is. 
        private String fDescription = ""; 
        // The header text description of what this type implies in terms of a header. 
        private String fHeader = "";
        // The ResourceString ID use to retrieve name and descriptions for this class.
        private String fID = "";
        
        /**
         * Create a new SpreadsheetColumnTargetType.
         * @param resourceID - ResourceBundle string ID for name and descriptions for this class.
         */
        SpreadsheetColumnTargetType(final String resourceID) {
            // Name, description and header come from resource keys made by appending "description"
            // and "header" to the ID, for example "targettype.cellarraysdescription".
            fID = resourceID;
            fName = ImportToolUtils.getResourceString(fID);
            fDescription = ImportToolUtils.getResourceString(fID+"description");
            fHeader = ImportToolUtils.getResourceString(fID+"header");
        }

        @Override
        public String toString() {
            return fName;
        }
        
        /**
         * Get the ResourceString ID used for this type.
         * @return String - The String resourceID for getting from resource bundles specific to the type( name, description, etc). 
         */
        public String getID() {
            return fID;
        }
        
        /**
         * Gets the description of the SpreadsheetColumnTargetType
         * @return - A String describing the description of the type.
         */
        public String getDescription() {
            if (isTextArray()) {
                return sStringDescription;
            }
            return fDescription;
        }
        
        /**
         * Gets the header designation of this type when shown in column headers.
         * @return String - A string describing the default header name of a column of this type. 
         */
        public String getHeader() {
            return fHeader;
        }
        
        /**
         * Returns whether this import target represents a cell array.
         * @return True if this SpreadsheetColumnTargetType represents a cell array datatype. 
         */
        public boolean isCellArrayColumn() {
            return this.equals(CELL_ARRAY);
        }
        
        /**
         * Returns whether this import target represents a numeric array.
         * @return True if this SpreadsheetColumnTargetType represents a numeric array datatype. 
         */
        public boolean isNumericArray() {
            return this.equals(NUMERIC_ARRAY);
        }
        
        /**
         * Returns whether this import target represents a time array.
         * @return True if this SpreadsheetColumnTargetType represents a time array datatype. 
         */
        public boolean isTimeArray() {
            return this.equals(TIME_ARRAY);
        }
        
        /**
         * Returns whether this import target represents a datetime array.
         * @return True if this SpreadsheetColumnTargetType represents a datetime array datatype. 
         */
        public boolean isDatetimeArray() {
            return this.equals(DATETIME_ARRAY);
        }
        
        /**
         * Returns whether this import target represents a categorical array.
         * @return True if this SpreadsheetColumnTargetType represents a categorical array datatype. 
         */
        public boolean isCategoricalArray() {
            return this.equals(CATEGORICAL_ARRAY);
        }
        
        /**
         * Returns whether this import target represents a string array.
         * @return True if this SpreadsheetColumnTargetType represents a string array datatype. 
         */
        public boolean isTextArray() {
            return this.equals(TEXT_ARRAY);
        }

        /**
         * Gets the default import column target type for the specified ImportTarget type.
         * This is always 'numericArrayColumn'. 
         * @param importTarget - The select import "target type" such as 'columnvectors', 'table', etc.
         * @return SpreadsheetColumnTargetType - The default SpreadsheetColumnTargetType to use for the import target.
         */
        public static SpreadsheetColumnTargetType getDefaultColumnTargetType(final ImportClient.TargetType importTarget) {
            SpreadsheetColumnTargetType type;
            // Both branches give NUMERIC_ARRAY, so every target type, including TIMESERIES,
            // defaults to numeric columns.
            if (importTarget == ImportClient.TargetType.TIMESERIES) {
                type = NUMERIC_ARRAY;                
            } else {
                // Default to numeric array always.
                type = NUMERIC_ARRAY;
            }
            return type;
        }
        
        /**
         * Gets the column types available when importing to the specified target type. 
         * @param importTarget - The import target table, column vectors, timeseries, etc. 
         * @see SpreadsheetColumnTargetType
         */
        public static SpreadsheetColumnTargetType[] getColumnTargetTypes(final ImportClient.TargetType importTarget) {
            return getColumnTargetTypes(importTarget,false);
        }
        
        /**
         * get the column target types for the specified import target type.
         * @param importTarget - The import target type(table, dataset , etc).  
         * @param usingReadtableSpreadsheet - True if readtable is used for the spreadsheet.
         * @return SpreadsheetColumnTargetType[] - The column target types for column vectors,
         *          datasets and tables, the timeseries types for TimeSeries Objects, and
         *          an empty array for any other import target. 
         */
        public static SpreadsheetColumnTargetType[] getColumnTargetTypes(final ImportClient.TargetType importTarget, final boolean usingReadtableSpreadsheet) {
            final SpreadsheetColumnTargetType[] targets;
            
            // A null importTarget throws NullPointerException at this switch.
            switch (importTarget) {
            
                case COLUMNVECTORS:
                case TABLE:
                case DATASET:
                    // Datetime columns are offered outside basic mode, or in basic mode when
                    // readtable reads the spreadsheet.
                    if (!SpreadsheetImportClient.isBasicMode() || usingReadtableSpreadsheet) {
                        targets = new SpreadsheetColumnTargetType[]{TEXT_ARRAY, NUMERIC_ARRAY, CATEGORICAL_ARRAY, DATETIME_ARRAY};
                    } else {
                        // Basic mode without readtable doesn't offer datetimes.
                        targets = new SpreadsheetColumnTargetType[]{TEXT_ARRAY, NUMERIC_ARRAY, CATEGORICAL_ARRAY};
                    }
                    break;    
                case TIMESERIES:
                    targets = new SpreadsheetColumnTargetType[]{NUMERIC_ARRAY, TIME_ARRAY};
                    break;
                // Target types that do not use column types get an empty array, so the popup has
                // no choices.
                default:
                    targets = new SpreadsheetColumnTargetType[0];
            }
            return targets;
        }
    }

    /**
     * SpreadsheetImportDataHeader represents a header data item in the worksheet
     * at the ImportDataHeader level and also specifies a TargetTypeColumn.
     *
     */
    public static class SpreadsheetImportDataHeader extends ImportDataHeader {
     
        /**
         * Defaults to CELL_ARRAY until a constructor argument or setColumnTarget replaces it; null
         * is allowed and is handled by equals and hashCode.
         */
        private SpreadsheetColumnTargetType iColumnTarget = SpreadsheetColumnTargetType.CELL_ARRAY;
        
        /**
         * Constructor taking a table index column, a name and a column target type.
         * @param column - int: The table cell index the header represents including any offsets.
         * @param iName - String: The name of the header value.
         * @param columnTarget - SpreadsheetColumnTargetType: The SpreadsheetColumnTargetType data type is being converted to.
         *                       in an import target type table or timeseries.
         */
        public SpreadsheetImportDataHeader(final int column, final String iName, final SpreadsheetColumnTargetType columnTarget) {
            super(column, iName);
            iColumnTarget = columnTarget;
        }
        
        public SpreadsheetColumnTargetType getColumnTarget() {
            return iColumnTarget;
        }

        public void setColumnTarget(final SpreadsheetColumnTargetType columnTarget) {
            this.iColumnTarget = columnTarget;
        }

        @Override
        public boolean equals(Object o) {
            // Two headers are equal only if the superclass fields match and both targets are null
            // or equal.
            if (o instanceof SpreadsheetImportDataHeader && super.equals(o)) {
                if (iColumnTarget == null) {
                    return ((SpreadsheetImportDataHeader)o).getColumnTarget() == null;
                } else {
                    return iColumnTarget.equals(((SpreadsheetImportDataHeader)o).getColumnTarget());
                }
            }
            return false;
        }
        
        @Override
        public int hashCode() {
            int targetHash = super.hashCode();
            if (iColumnTarget != null) {
                // The target's hash is scaled by 10000 and added to the superclass hash, so
                // headers that differ only in target type usually hash differently.
                targetHash += iColumnTarget.hashCode()*10000;
            } 
            return targetHash;
        }
    }
}
