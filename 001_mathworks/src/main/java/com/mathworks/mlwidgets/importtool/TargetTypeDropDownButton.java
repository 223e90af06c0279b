package com.mathworks.mlwidgets.importtool;

import com.mathworks.mlwidgets.importtool.SpreadsheetTableHeaderRenderer.SpreadsheetColumnTargetType;
import com.mathworks.mlwidgets.importtool.VariableHeaderRenderer.ImportDataHeader;
import com.mathworks.mlwidgets.importtool.popuplist.EditablePopupButton;
import com.mathworks.mlwidgets.importtool.popuplist.EditablePopupList;
import com.mathworks.mlwidgets.importtool.popuplist.EditablePopupListItem;
import com.mathworks.mlwidgets.importtool.popuplist.EditablePopupListItem.ITEM_TYPE;
import com.mathworks.toolstrip.components.TSButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

/**
 * Button which shows the available target types in a popup list and applies
 * the selected type to the column.
 */
public class TargetTypeDropDownButton extends EditablePopupButton
{
    /**
     * Column for which the popup is showing (scrolling the table may change the render column)
     * -1 if not applicable or popup is closed
     */
    private int fPopupColumn = -1;
    private JTableHeader fHeader = null;
    
    private Point fColumnPoint = null;
    private Dimension fColumnDimensions = null;
    /**
     * Popup list of target types.
     */
    private EditablePopupList fPopupList = null;
    
    public TargetTypeDropDownButton(JTableHeader header)
    {
        super(ImportToolUtils.getResourceString("targettype.cellarrays"), false); //$NON-NLS-1$
        fHeader = header;
        setEditable(false);
        setSingleSelectionEnabled(true);
        setAllowEmptySelection(false);
        setCloseOnFocusLost(true);
        setCloseOnSelection(false);
        setComponentNames("TargetTypeDropDownButton");  //$NON-NLS-1$
        setFont(getFont().deriveFont(getFont().getSize()-1f));
        setBorder(null);
        
        addItem(ImportToolUtils.getResourceString("targettype.cellarrays")); //$NON-NLS-1$
    }
    
    /**
     * Get the column index of the popup that is currently showing.
     * @return int - the column which is active for the popup. -1 if no popup or not applicable.
     */
    public int getPopupColumn()
    {
        return fPopupColumn;
    }
    
    public EditablePopupList getPopupList()
    {
        return fPopupList;
    }
    
    
    /**
     * Show a list of column type options.
     * @param col int - The index of the import data header for which to show the popup
     * @param availableTargetTypes Set of target types to list
     */
    public void showListItemPopup(int col, SpreadsheetColumnTargetType[] availableTargetTypes)
    {
        if(fPopupList != null)
        {
            // Clicking the header that already owns the popup toggles it: an open popup is hidden
            // and the method returns without rebuilding. For a different column, any open popup is
            // hidden and a new one is built below.
            final boolean resetPopup = fPopupColumn  == col;
    
            if(fPopupList.isVisible()) // reset menu if open, instead of reopening
                fPopupList.hideMenu();
            
            if(resetPopup) // if already working on this popup, don't reopen
                return;
        }

        this.setComponentNames("TargetTypeDropDownButton:" + Integer.toString(col));  //$NON-NLS-1$
        fPopupColumn = col;
        // The popup position comes from the column's origin, which is captured now. Later
        // scrolling does not move an open popup.
        fColumnPoint = ((WorksheetTable)fHeader.getTable()).getColumnPoint(col);

        // Get the column header object
        Object headerValue = fHeader.getTable().getColumnModel().getColumn(col).getHeaderValue();
        // Headers that are not import data headers get no list. fPopupColumn has already been set
        // to col, so clicking this column again while fPopupList exists returns early.
        if(!(headerValue instanceof ImportDataHeader))
            return;
        SpreadsheetTableHeaderRenderer.SpreadsheetImportDataHeader header = 
                ((SpreadsheetTableHeaderRenderer.SpreadsheetImportDataHeader)headerValue);
        // The renderer is asked for the header component only so its width can size the popup. The
        // row argument 0 is passed only because the renderer call requires one.
        Component headerC = fHeader.getDefaultRenderer().getTableCellRendererComponent(
                fHeader.getTable(), headerValue, false, true, 0, fPopupColumn);
        fColumnDimensions = new Dimension(headerC.getWidth(), fHeader.getHeight());
        
        EditablePopupListItem[] popupListItems = new EditablePopupListItem[availableTargetTypes.length];
        
        for(int i=0; i<availableTargetTypes.length; i++)
        {
            final SpreadsheetColumnTargetType targetType = availableTargetTypes[i];
            
            popupListItems[i] = new EditablePopupListItem(availableTargetTypes[i].toString(),  // name string
                    new NumericParsingRule(), // Numeric parsing rule
                    getTargetTypeDescription(targetType), // Description
                    ITEM_TYPE.PLAIN,  // Plain item
                    false);
            

            // Targets are compared by identity. The column's current target type starts out
            // selected, which keeps at least one item selected as the empty-selection rule
            // requires.
            if(header.getColumnTarget() == availableTargetTypes[i])
                popupListItems[i].setSelected(true);
            
            popupListItems[i].setHighlightOnHoverEnabled(true);
            popupListItems[i].setName("TargetTypeItem:" + availableTargetTypes[i].getID()); //$NON-NLS-1$
            
            // The "apply to selection" action is added only when more than one column is selected.
            // With a single column, picking an item already covers it.
            if (fHeader.getTable().getSelectedColumnCount() > 1)
            {
                popupListItems[i].setActionComponent(new ParseAllActionButton(targetType));
                popupListItems[i].getActionComponent().setName(// 'Parse all' button
                        "ApplyToSelectionButton:" + targetType.getID());  //$NON-NLS-1$
            }
        }
        
        // Create a list-item which serves as a list header with the target type name
        EditablePopupListItem[] popupListHeaders = new EditablePopupListItem[availableTargetTypes.length];
        for(int i=0; i<availableTargetTypes.length; i++)
        {
            final SpreadsheetColumnTargetType targetType = availableTargetTypes[i];
            popupListHeaders[i] = new EditablePopupListItem(
                    getTargetTypeName(targetType),  // name string
                    "",
                    null, // Description
                    ITEM_TYPE.HEADER,  // header row
                    false);
        }

        // A fresh PopupListComponent and list are built on every open, so items and listeners from
        // the previous column are never reused.
        removeAllItems();
        PopupListComponent component = new PopupListComponent();
        fPopupList = component.getItemList();
        fPopupList.setName("TargetTypeWindow:" + col);  //$NON-NLS-1$
        
        // Add header and list items
        for(int i=0; i<availableTargetTypes.length; i++)
        {
            component.addItem(popupListHeaders[i]);
            component.addItem(popupListItems[i]);
        }

        component.addSelectionListener(new EditablePopupListSelectionListener() {
            public void selectionChanged(EditablePopupEvent evt)
            {
                // fPopupColumn is -1 once the popup has closed. A late selection event then
                // changes nothing and only repaints.
                if(evt.getItem().isSelected() && fPopupColumn != -1)
                {
                    // Some list item was selected - find out which one, by comparing objects
                    int i = 0;
                    boolean continueSearch = true;
                    // The loop uses a non-short-circuit '&', but both operands are side-effect
                    // free, so it behaves like '&&'. If no item matches, i runs to the array
                    // length and no target is set.
                    while(continueSearch & (i < popupListItems.length))
                    {
                        EditablePopupListItem currList = evt.getItem();
                        EditablePopupListItem itemifyList = popupListItems[i];
                        boolean equalLists = currList.equals(itemifyList);
                        if(equalLists)
                        {
                            continueSearch = false;
                            // Set target
                            setColumnTargetType(fPopupColumn, availableTargetTypes[i]);
                        }
                        else
                            ++i;
                    }
                    ((SpreadsheetTableHeaderRenderer)fHeader.getDefaultRenderer()).hideListItemPopup();


                }
                fHeader.repaint();
            }
            
            public void temporarySelectionChanged(EditablePopupEvent evt){
                // On hover, the "apply to selection" text is shown. At other times the same button
                // shows blanks, so the row's layout width does not change.
                if(evt.getItem().getActionComponent() != null &&
                        evt.getItem().getActionComponent() instanceof ParseAllActionButton)
                    ((ParseAllActionButton)evt.getItem().getActionComponent()).setShowText(evt.getItem().isTemporarilySelected());
            }
        });

        fPopupList.setVisible(true);
    }
    
    /**
     * Get the display name of the given SpreadsheetColumnTargetType object.
     * For text types, the name differs depending on the current text type.
     * @param targetType
     */
    private String getTargetTypeName(SpreadsheetColumnTargetType targetType)
    {
        // For text arrays, the header name gets a suffix chosen by the table's current text type.
        // Only the exact value "string" selects the string wording; anything else gets the
        // char-array wording.
        String targetTypeName = targetType.getHeader();
        if(targetType.isTextArray()){
            if(((ImportTable)fHeader.getTable()).getCurrTextType().equals("string")){
                 targetTypeName +=  " " + ImportToolUtils.getResourceString("datatypes.stringadditional"); //$NON-NLS-1$
            }else{
                targetTypeName += " " + ImportToolUtils.getResourceString("datatypes.chararrayadditional"); //$NON-NLS-1$
            }
        }
        return targetTypeName;
    }
    
    /**
     * Get a description of the given SpreadsheetColumnTargetType object.
     * For text types, the description differs depending on the current text type.
     * @param targetType
     */
    private String getTargetTypeDescription(SpreadsheetColumnTargetType targetType)
    {
        String descr;
        if(targetType.isTextArray()){
            // This follows the same rule as getTargetTypeName: exactly "string" gives the string
            // description, and every other text type gets the char-array one.
            if(((ImportTable)fHeader.getTable()).getCurrTextType().equals("string")){
                descr = ImportToolUtils.getResourceString("datatypes.stringdescription"); //$NON-NLS-1$
            }else{
                descr = ImportToolUtils.getResourceString("datatypes.chararraydescription"); //$NON-NLS-1$
            }
        }else{
            descr = targetType.getDescription();
        }
        return descr;
    }
    
    private void setColumnTargetType(int col, SpreadsheetColumnTargetType targetType)
    {
        ((WorksheetTable)fHeader.getTable()).setColumnTargetType(col, targetType);
    }
    
    /**
     * Hide the fPopupList.
     */
    public void hideListItem()
    {
        // The column is reset even if the list was already hidden, so getPopupColumn reports -1
        // after any call made once a popup has existed.
        if(fPopupList != null)
        {
            if(fPopupList.isVisible())
                fPopupList.hideMenu();
            // No popup column while the popup is closed
            fPopupColumn = -1;
        }
    }
    
    /**
     * Popup component containing the EditablePopupList; provides the coordinates for
     * list display.
     */
    private class PopupListComponent extends EditablePopupButton
    implements EditablePopupList.EditablePopupListComponent
    {
        public PopupListComponent()
        {
            super(ImportToolUtils.getResourceString("targettype.cellarrays"), false); //$NON-NLS-1$
            setEditable(false);
            setSingleSelectionEnabled(true);
            setAllowEmptySelection(false);
            setCloseOnFocusLost(true);
            setCloseOnSelection(false);
            setComponentNames("TargetTypeDropDownButton"); //$NON-NLS-1$
            setFont(getFont().deriveFont(getFont().getSize()-1f));
            setBorder(null);
        }
        
        /**
         * The cast assumes the header's root is a JFrame. A header hosted in another kind of
         * window would throw ClassCastException here.
         */
        public JFrame getRootFrame(){
            return (JFrame) SwingUtilities.getRoot(fHeader);
        }

        public Component getComponent(){
            return fHeader;
        }

        /**
         * Get the screen bounds of the column header the list belongs to.
         * For use in positioning the EditablePopupListItem
         * @return Rectangle - The bounds to position the EditablePopupListItem relative to
         */
        public Rectangle getComponentScreenBounds(){
            // Calculate list position
            Point cp = new Point(fColumnPoint.x, fColumnPoint.y);
            SwingUtilities.convertPointToScreen(cp, fHeader);
            // The bounds use the renderer width and header height recorded when the popup was
            // opened, not the current column size.
            Rectangle fBounds = new Rectangle(cp.x, cp.y, fColumnDimensions.width, fColumnDimensions.height);

            if(fHeader.getDefaultRenderer() instanceof SpreadsheetTableHeaderRenderer){
                SpreadsheetTableHeaderRenderer rend = (SpreadsheetTableHeaderRenderer) fHeader.getDefaultRenderer();
            }

            return fBounds;
        }

        public void listVisibilityChanged(boolean isVisible){
            if(isVisible)
                fHeader.repaint();
            else
            {
                // When the list closes by any route, such as focus loss, the active column is
                // cleared so a later click on the same header opens the popup again instead of
                // being treated as a toggle.
                fPopupColumn = -1;
                fHeader.repaint();
            }
        }
    }

    /**
     * Button to apply the target type to all selected columns.
     */
    private class ParseAllActionButton extends TSButton
    {
        private SpreadsheetColumnTargetType fTargetType = SpreadsheetColumnTargetType.CELL_ARRAY;
        /**
         * The text to be displayed upon hovering of the button
         */
        private String fApplyAllText = ImportToolUtils.getResourceString("datatypes.applytoselection"); //$NON-NLS-1$
        
        /**
         * The placeholder has one space per character of the label. For example, a 16-character
         * label gives 16 spaces. Character count is not pixel width, so the hidden and shown
         * widths only roughly match.
         */
        private String fBlankText = createBlankString(fApplyAllText);
        
        private boolean fShowText = false;
        public ParseAllActionButton(final SpreadsheetColumnTargetType targetType)
        {
            super(ImportToolUtils.getResourceString("datatypes.applytoselection")); //$NON-NLS-1$
            setText(createBlankString(getText()));
            setFont(EditablePopupListItem.DESCRIPTION_FONT);
            setForeground(EditablePopupListItem.DESCRIPTION_COLOR);
            setBorder(null);
            fTargetType = targetType;
            // A fully transparent background, together with setOpaque(false), lets the list row's
            // highlight show through the button.
            setBackground(new Color(0,0,0,0));
            setOpaque(false);
            setHorizontalTextPosition(SwingConstants.RIGHT);
            setVerticalTextPosition(SwingConstants.TOP);
            this.addMouseListener(new MouseAdapter()
            {
                public void mouseClicked(MouseEvent e)
                {
                    JTable table = fHeader.getTable();
                    int[] columns = table.getSelectedColumns();
                    // The chosen type is applied to every selected column, not only the one whose
                    // header opened the popup. An empty selection applies nothing, but the popup
                    // still closes.
                    if (columns != null)
                    {
                        // Set target for each column
                        for (int j = 0; j < columns.length; j++)
                        {
                            setColumnTargetType(columns[j], fTargetType);
                        }
                    }
                    ((SpreadsheetTableHeaderRenderer)fHeader.getDefaultRenderer()).hideListItemPopup();
                    fHeader.repaint();
                    // The table body is repainted too, because changing the target type can change
                    // how cells are parsed and displayed.
                    table.repaint();
                }
                public void mouseEntered(MouseEvent event)
                {
                    setCursor(new Cursor(Cursor.HAND_CURSOR));
                }

                public void mouseExited(MouseEvent event)
                {
                    setCursor(null);
                }
            });
        }
        
        private String createBlankString(String str){
            StringBuilder blankSb = new StringBuilder();
            for (int i = 0; i< str.length(); i++){
                blankSb.append(" "); //$NON-NLS-1$
            }
            return blankSb.toString();
        }
        
        public boolean isShowingText(){
            return fShowText;
        }
        
        public void setShowText(boolean show){
            fShowText = show;
            this.setText(show?fApplyAllText:fBlankText);
        }
    }
}
