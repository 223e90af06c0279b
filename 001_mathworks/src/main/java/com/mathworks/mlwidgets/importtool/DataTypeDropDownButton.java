/*
 * Shows a popup list under one column of a text-import table header for choosing how that column
 * is parsed: as text or by one of the grouped parse rules. showListItemPopup builds one item group
 * per rule group and selects the column's current rule. addDatetimeItems turns those groups into a
 * new PopupListComponent whose selection listener passes the chosen rule to the TextTable's
 * setParseRules. Except on Mac, the date group shows only its chosen item and a "More date
 * formats" link that expands it, and an editable custom date item is added after the full date
 * list. The inner popup reads fColumnPoint and fColumnDimensions to place itself and resets
 * fPopupColumn when it closes.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.mlwidgets.actionbrowser.ActionToolTip;
import com.mathworks.mlwidgets.actionbrowser.HelpPopupLauncher;
import com.mathworks.mlwidgets.importtool.popuplist.EditablePopupButton;
import com.mathworks.mlwidgets.importtool.popuplist.EditablePopupList;
import com.mathworks.mlwidgets.importtool.popuplist.EditablePopupListItem;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

/**
 * JButton that behaves like a drop down list when clicked.
 */
public class DataTypeDropDownButton extends EditablePopupButton
           implements HelpPopupLauncher, ICustomActionTooltipComponent{
    /**
     * Column whose popup is open, or -1 when none; showListItemPopup compares against it so a
     * second request for the same column only closes the popup.
     */
    private int fPopupColumn = -1;
    /**
     * Header whose table, default renderer and screen position the popup is built from and placed
     * against.
     */
    private JTableHeader fHeader;
    
    //Location of the column header the popup is shown for
    private Point fColumnPoint = null;
    //Size of the column header the popup is shown for
    private Dimension fColumnDimensions = null;
    
    /**
     * Item list of the most recent PopupListComponent; null until the first popup is built, so
     * hideOtherComponents and setTooltipComponent need a popup to have been shown first.
     */
    private EditablePopupList fPopupList = null;
    /**
     * Date item shown directly under the date header while the date group is collapsed; it is set
     * again on every rebuild that has a date group.
     */
    private EditablePopupListItem fAddedDateItem = null;
    /**
     * Editable custom date format item; its listeners read this field when an event fires, not the
     * item they were attached to.
     */
    protected EditablePopupListItem fCustomDateItem; 
    protected CustomActionTooltipListener fActionTTListener;
    /**
     * False on Mac, where the whole date group is listed at once and no "More date formats" link
     * is made.
     */
    protected boolean fSupportsMoreDatesItem = !PlatformInfo.isMacintosh();
    
    /**
     * Starts as a non-editable single-selection button showing the number type; the real item list
     * is built per column in showListItemPopup.
     */
    public DataTypeDropDownButton(final JTableHeader header){
        super(ImportToolUtils.getResourceString("datatypes.number"), false);
        
        fHeader = header;
                
        setEditable(false);
        setSingleSelectionEnabled(true);
        setAllowEmptySelection(false);
        setCloseOnFocusLost(true);
        // Closing on selection is off because the selection listener hides the popup itself, so
        // the list can stay open while the More date formats link expands.
        setCloseOnSelection(false);
        setComponentNames("DataTypeDropDownButton");
        
        // Font is one point smaller than the inherited one.
        setFont(getFont().deriveFont(getFont().getSize()-1.0f));
        setBorder(null);
        
        // This starting item is removed by removeAllItems the first time a popup list is built.
        addItem(ImportToolUtils.getResourceString("datatypes.number"));
    }
    
    public int getPopupColumn(){
        return fPopupColumn;
    }
    
    public EditablePopupList getPopupList(){
        return fPopupList;
    }
    
    public void showListItemPopup(int col){
        //Default to column vectors as the target type
        showListItemPopup(col, ImportClient.TargetType.COLUMNVECTORS);
    }
    
    /**
     * A repeat call for the open column only hides the popup. Otherwise the method records col,
     * measures the header cell, and rebuilds the whole item list from the parse rules for target
     * before showing it. Nothing is shown while the column's header value is not yet an
     * ImportDataHeader.
     */
    public void showListItemPopup(int col, ImportClient.TargetType target){
        if(fPopupList != null){
            //Same column, the popup is visible and should be hidden
            boolean sameCol = fPopupColumn == col;
            
            // Any visible list is closed first, so switching columns never leaves the old column's
            // list open.
            if(fPopupList.isVisible()){
                fPopupList.hideMenu();
            }
            
            if(sameCol){
                return;
            }
        }
        
        // The column index gives each column a distinct component name, e.g.
        // "DataTypeDropDownButton:3" for column 3.
        setComponentNames("DataTypeDropDownButton:" + Integer.toString(col));
        
        // Recorded before the header check below, so an early return still leaves col as the popup
        // column.
        fPopupColumn = col;
        
        //Set the location of the popup list on the screen...
        fColumnPoint = ((TextTable)fHeader.getTable()).getColumnPoint(col);
        // The header value carries the column's current parse rule and its date parsing rules.
        Object colData = fHeader.getTable().getColumnModel()
                                .getColumn(col).getHeaderValue();
        
        if(!(colData instanceof VariableHeaderRenderer.ImportDataHeader)){
            //The column data hasn't been set yet
            return;
        }
        
        //Take the size of the popup from the rendered column header
        TextTableHeaderRenderer.TextImportDataHeader valueObj = (TextTableHeaderRenderer.TextImportDataHeader)colData;
        // The renderer component is used only for its current width; the height is taken from the
        // header.
        Component label = fHeader.getDefaultRenderer().getTableCellRendererComponent(
                                                                fHeader.getTable(), colData, 
                                                                false, true, 0, fPopupColumn);
        
        fColumnDimensions = new Dimension(label.getWidth(), fHeader.getHeight());
        
        //Need to populate the list options
        boolean isTarget = false;

        //Get the parsing rules for the column
        ParseRule[][] rules = ParseRule.getColumnParsingRules(target, valueObj.getDateParseRules());
        
        ArrayList<ArrayList<EditablePopupListItem>> popupItems 
            = new ArrayList<ArrayList<EditablePopupListItem>>();
        
        // Header of the row led by a DateParsingRule; it stays null when no such row exists, and
        // then no date items are made.
        EditablePopupListItem dateItemHeader = null;
        for(int i = 0; i < rules.length; i++){
            ArrayList<EditablePopupListItem> items = new ArrayList<EditablePopupListItem>();
            
            if(rules[i][0] == null){
                //Add the text header and the text option
                String currTxtType = ((TextTable)fHeader.getTable()).getCurrTextType();
                // The char array wording is the default; the check below switches to string
                // wording.
                String currRestriction = " " + ImportToolUtils.getResourceString("datatypes.chararrayadditional");
                String description = "datatypes.chararraydescription";
                
                if(currTxtType.equals("string") || ((TextTable)fHeader.getTable()).getTargetType().isStringArray()){
                    //Text is imported as string
                    currRestriction = " " + ImportToolUtils.getResourceString("datatypes.stringadditional");
                    description = "datatypes.stringdescription";
                }
                
                EditablePopupListItem txtItem = new EditablePopupListItem(ImportToolUtils.getResourceString("datatypes.textheader") + currRestriction, 
                                                                  "", null, 
                                                                  EditablePopupListItem.ITEM_TYPE.HEADER, false);
                items.add(txtItem);
                // The Text item's value is null, so choosing it passes a null rule to
                // setParseRules, matching the check below where a null parse rule means text.
                EditablePopupListItem item = new EditablePopupListItem(ImportToolUtils.getResourceString("datatypes.text"), 
                                                                       null, 
                                                                       ImportToolUtils.getResourceString(description), 
                                                                       EditablePopupListItem.ITEM_TYPE.PLAIN, false);
                item.setHighlightOnHoverEnabled(true);
                item.setName("DataTypeItem:datatypes.text");
                
                if(valueObj.getParseRule() == null){
                    item.setSelected(true);
                    isTarget = true;
                }
                
                //If there are multiple selected columns, make each of the possible values...
                //...selectable for all columns
                if(fHeader.getTable().getSelectedColumnCount() > 1){
                    //Add "Apply to all selected columns" button
                    item.setActionComponent(new ParseAllActionButton(null,item));
                    item.getActionComponent().setName("ApplyToSelectionButton:datatypes.text");
                }
                
                items.add(item);
            }else{
                //Add the header
                EditablePopupListItem headerItem = new EditablePopupListItem(rules[i][0].getHeader(), "", null, 
                                                                  EditablePopupListItem.ITEM_TYPE.HEADER, false);
                headerItem.setName("HeaderTypeItem:" + rules[i][0].getHeader());
                
                items.add(headerItem);
                
                if(rules[i][0] instanceof DateParsingRule){
                    dateItemHeader = headerItem;
                }
                                
                for(int j = 0; j < rules[i].length; j++){
                    EditablePopupListItem item = new EditablePopupListItem(rules[i][j].toString(), 
                                                                           rules[i][j], 
                                                                           rules[i][j].getDescription(), 
                                                                           EditablePopupListItem.ITEM_TYPE.PLAIN, 
                                                                           false);
                    item.setHighlightOnHoverEnabled(true);
                    item.setName("DataTypeItem:" + rules[i][j].getName());
                    
                    // isTarget records that the column's current rule is one of the listed ones.
                    // Example: a date rule whose format is in no row leaves isTarget false, and
                    // the custom date item is selected instead.
                    if(valueObj.getParseRule() != null
                       && valueObj.getParseRule().equals(rules[i][j])){
                        item.setSelected(true);
                        isTarget = true;
                    }
                    
                    //If there are multiple selected columns, make each of the possible values...
                    //...selectable for all columns
                    if(fHeader.getTable().getSelectedColumnCount() > 1){
                        //Add "Apply to all selected columns" button
                        item.setActionComponent(new ParseAllActionButton(rules[i][j],item));
                        item.getActionComponent().setName("ApplyToSelectionButton:" + rules[i][j].getName());
                    }
                    
                    items.add(item);                     
                }
            }

            popupItems.add(items);
        }
        
        // The date header is passed twice: as headerItem it decides whether date items are made,
        // and as dateRulesHeader it finds the date group.
        addDatetimeItems(col, valueObj, isTarget, popupItems, dateItemHeader, dateItemHeader);

        // fPopupList now refers to the list of the component that addDatetimeItems just built.
        fPopupList.setVisible(true);
    }
    
    /*
     *  Build the popup list from popupItems and add the additional datetime items:
     *  the More date formats item (if supported) and the custom date item.
     */
    private void addDatetimeItems(final int col, final TextTableHeaderRenderer.TextImportDataHeader valueObj, final boolean isTarget, 
                                 ArrayList<ArrayList<EditablePopupListItem>> popupItems,
                                 EditablePopupListItem headerItem, 
                                 EditablePopupListItem dateRulesHeader) {
        
        // The More dates item and the custom date header item, if they are created
        EditablePopupListItem moreDatesItem = null;
        EditablePopupListItem czDateHeaderItem = null; 
        
        // The More dates item, the custom date item and fAddedDateItem are only made when a date
        // group exists.
        if(headerItem != null){
            //Add the More Dates item
            if(fSupportsMoreDatesItem) {
                moreDatesItem = new EditablePopupListItem("<html><a href=''>" + ImportToolUtils.getResourceString("datatypes.moredateformats")
                                                          + "</a></html>", 
                                                          "", null, EditablePopupListItem.ITEM_TYPE.PLAIN, false);
                moreDatesItem.setHighlightOnHoverEnabled(true);
                moreDatesItem.setName("DataTypeItem:MoreDates");
            }
            
            //Create the Custom Date item, selected if the current date rule isn't one of the listed ones
            boolean dateSelected = !isTarget && valueObj.getParseRule() instanceof DateParsingRule;
            String dateText = ImportToolUtils.getResourceString("datatypes.customdatetext");
            
            if(dateSelected){
                dateText = ((DateParsingRule)valueObj.getParseRule()).getFormat();
            }

            // The custom item's rule starts from dateText; later edits replace the item's value
            // through its name listener.
            DateParsingRule customDateRule = new DateParsingRule(dateText);
            czDateHeaderItem = new EditablePopupListItem(ImportToolUtils.getResourceString("datatypes.customdateheader"), 
                                                              "", null, 
                                                              EditablePopupListItem.ITEM_TYPE.HEADER, false);
            fCustomDateItem = setupCustomDateItem(dateText, customDateRule, dateSelected, valueObj);

            //Set the date item that is shown right below the date header
            for(List<EditablePopupListItem> arrayList: popupItems){
                // The date group is found by its header item.
                if(arrayList.contains(dateRulesHeader)){
                    boolean dateRuleAdded = false;
                    // The loop has no break, so if more than one item reports selected, the last
                    // one becomes fAddedDateItem.
                    for(EditablePopupListItem item : arrayList){
                        if(item.isSelected()){
                            fAddedDateItem = item;
                            dateRuleAdded = true;
                        }
                    }
                    
                    // Index 0 is the header, so the fallback to index 1 is the group's first date
                    // format.
                    if(!dateRuleAdded){
                        if(fCustomDateItem.isSelected()){
                            fAddedDateItem = fCustomDateItem;
                        }else{
                            //Default to the first date format
                            fAddedDateItem = arrayList.get(1);
                        }
                    }
                    break;
                }
            }
        }
        
        //Create a new instance of the popup...
        final EditablePopupListItem fMoreDatesItem = moreDatesItem;
        final EditablePopupListItem fCzDateHeaderItem = czDateHeaderItem;
        
        // Clears this button's own items, including the starting item from the constructor; the
        // new component shows the items instead.
        removeAllItems();
        // A new popup component is made on every call, so items and listeners from an earlier
        // column are never reused.
        final PopupListComponent button = new PopupListComponent();
        fPopupList = button.getItemList();
        fPopupList.setName("DataTypeWindow:" + Integer.toString(col));
        
        //Add the items from popupItems...
        for(List<EditablePopupListItem> arrayList: popupItems){
            // The date group contributes its header and the chosen date item first.
            if(arrayList.contains(dateRulesHeader)){
                button.addItem(arrayList.get(0));
                button.addItem(fAddedDateItem);
                // Without the link, the rest of the group follows at once; the equals check keeps
                // the chosen item from appearing twice.
                if (!fSupportsMoreDatesItem) {
                    // Add the rest, but do not add a duplicate of fAddedDateItem
                    for (int counter = 1; counter < arrayList.size(); counter++) {
                        EditablePopupListItem item = arrayList.get(counter);
                        if (!item.equals(fAddedDateItem)) {
                            button.addItem(item);
                        }
                    }
                } else {
                    // With the link, only the link follows, and the other formats wait until it is
                    // selected.
                    button.addItem(moreDatesItem);
                }
            }else{
                for(EditablePopupListItem item : arrayList){
                    //Add to the popup list
                    button.addItem(item);
                }
            }
        }
                        
        // The listener is given the More dates item so that clicks on it are kept apart from real
        // rule choices.
        button.addSelectionListener(getEditablePopupListSelectionListener(col, button, fMoreDatesItem));

        //The More formats item is not available on Mac
        if(moreDatesItem != null){
            // Selecting the link removes it and adds the remaining date formats, skipping the
            // header and the item already shown, and then adds the custom date section.
            moreDatesItem.addSelectionListener(new EditablePopupListItem.EditablePopupListItemSelectionListener(){
                //We need to modify the popup list of items
                public void selectionChanged(EditablePopupListItem item){
                    //Remove the MoreDatesItem
                    button.removeItem(fMoreDatesItem);
                    
                    //Add the remaining date items
                    for(List<EditablePopupListItem> arrayList: popupItems){
                        if(arrayList.contains(dateRulesHeader)){
                            for(EditablePopupListItem aryItem : arrayList){
                                if(!aryItem.equals(fAddedDateItem)
                                   && !aryItem.equals(dateRulesHeader)){
                                    //Add to the popup list
                                    button.addItem(aryItem);
                                }
                            }
                        }
                    }
                    
                    //Add the datetime header item & the custom dateitem
                    addCustomDateItem(button, fCzDateHeaderItem);
                }
                
                // Hovering the link needs no action.
                public void temporarySelectionChanged(EditablePopupListItem item){
                    
                }
            });
        }else{
            //No More formats item, add the custom date item directly
            addCustomDateItem(button, fCzDateHeaderItem);
        }
    }

    
    /**
     * Adds the custom date header and item, unless the custom item is already the one shown under
     * the date header (so it never appears twice) or no date group made a header.
     */
    private void addCustomDateItem(PopupListComponent button, EditablePopupListItem czDateHeaderItem){
        //Add custom dates if needed
        if(fCustomDateItem != null && !fAddedDateItem.equals(fCustomDateItem) && czDateHeaderItem != null){
            button.addItem(czDateHeaderItem);
            button.addItem(fCustomDateItem);
        }
    }
    
    /**
     * A newly selected item applies its value as column col's parse rule. A deselected item is
     * remembered, so that when the More date formats link takes the selection, the earlier choice
     * can be selected again.
     */
    private EditablePopupListSelectionListener 
            getEditablePopupListSelectionListener(final int col, 
                                                  final PopupListComponent button, 
                                                  final EditablePopupListItem moreDatesItem){
        return new EditablePopupListSelectionListener(){
            // Item most recently deselected; null until the first change.
            private EditablePopupListItem fPreviousSelection = null;
            
            public void selectionChanged(EditablePopupEvent e){
                JTable jTable = fHeader.getTable();
                if(jTable instanceof TextTable && !e.getItem().equals(moreDatesItem) && e.getItem().isSelected()){
                    ParseRule rule = (ParseRule)e.getItem().getValue();

                    ((TextTable)jTable).setParseRules(rule, new int[]{col});
                    
                    // Replaces the item's apply button with one bound to the rule just applied;
                    // for the custom date item, that rule may have been rebuilt from its edited
                    // text.
                    if(fHeader.getTable().getSelectedColumnCount() > 1){
                        //Add "Apply to all selected columns" button
                        e.getItem().setActionComponent(new ParseAllActionButton(rule,e.getItem()));
                    }

                    // Only a change to an item other than the one last deselected closes the popup
                    // and collapses the fixed-width columns.
                    if(!e.getItem().equals(fPreviousSelection)){
                        //Hide the popup and collapse the fixed width columns
                        ((TextTableHeaderRenderer)fHeader.getDefaultRenderer()).hideListItemPopup();
                        
                        ((TextTable)jTable).collapseAllFixedWidthColumns();
                    }
                }else if(jTable instanceof TextTable && !e.getItem().equals(moreDatesItem) && !e.getItem().isSelected()){
                    //Store the previous selection so that it can be restored if the More formats item is selected
                    fPreviousSelection = e.getItem();
                }else if(jTable instanceof TextTable && e.getItem().equals(moreDatesItem) && fPreviousSelection != null){
                    //Reset the value of the previous State
                    button.removeSelectionListener(this);
                    fPreviousSelection.setSelected(true);
                    button.addSelectionListener(this);
                }
                
                //The header needs to be repainted to reflect the changes
                fHeader.repaint();
            }
            
            // Hovering an item shows its apply button's text, and leaving hides it, except while
            // the item is being edited, when the edit listener controls the text.
            public void temporarySelectionChanged(EditablePopupEvent e){
                if(e.getItem().getActionComponent() != null
                   && e.getItem().getActionComponent() instanceof ParseAllActionButton
                   && !e.getItem().isEditing()){
                    ((ParseAllActionButton)e.getItem().getActionComponent()).setShowText(e.getItem().isTemporarilySelected());
                }
            }
        };
    }
    
    /**
     * Hides the popup and forgets the column, so the next showListItemPopup call opens a popup
     * instead of treating the request as a toggle.
     */
    public void hideListItem(){
        if(fPopupList != null){
            if(fPopupList.isVisible()){
                fPopupList.hideMenu();
            }
            
            fPopupColumn = -1;
        }
    }
    
    /**
     * Popup component that anchors the list to the column header cell recorded by
     * showListItemPopup.
     */
    private class PopupListComponent extends EditablePopupButton 
                                     implements EditablePopupList.EditablePopupListComponent{
        
        public PopupListComponent(){
            super(ImportToolUtils.getResourceString("datatypes.number"), false);

            setEditable(false);
            setSingleSelectionEnabled(true);
            setAllowEmptySelection(false);
            setCloseOnFocusLost(true);
            setCloseOnSelection(false);
            setComponentNames("DataTypeDropDownButton");
            
            setFont(getFont().deriveFont(getFont().getSize()-1.0f));
            setBorder(null);
        }
        
        public JFrame getRootFrame(){
            // The header's root must be a JFrame for this cast to succeed.
            return (JFrame)SwingUtilities.getRoot(fHeader);
        }
        
        public Component getComponent(){
            return fHeader;
        }
        
        /**
         * Example: a column point of (120, 0) on a header at screen position (300, 200) gives
         * bounds starting at (420, 200), with the column's recorded width and the header's height.
         */
        public Rectangle getComponentScreenBounds(){
            //Set the location of the popup list on the screen...
            
            Point pt = new Point(fColumnPoint.x, fColumnPoint.y);
            SwingUtilities.convertPointToScreen(pt, fHeader);
            Rectangle bounds = new Rectangle(pt.x, pt.y, fColumnDimensions.width, fColumnDimensions.height);
            
            //If the table is in fixed width mode...
            //...we need to adjust the bounds...
            //...to exclude the height of the ruler label
            if(fHeader.getDefaultRenderer() instanceof TextTableHeaderRenderer){
                TextTableHeaderRenderer headerRender 
                        = (TextTableHeaderRenderer)fHeader.getDefaultRenderer();
                
                if(headerRender.isFixedWidth()){
                    // In fixed width mode the ruler label height is taken off, so the list lines
                    // up with the header text.
                    bounds.height = bounds.height - headerRender.getRulerLabelHeight();
                }
            }
            
            return bounds;
        }
        
        /**
         * Clearing fPopupColumn on close means a list that closed on focus loss can be opened
         * again for the same column instead of being toggled shut.
         */
        public void listVisibilityChanged(boolean visible){
            if(visible){
                fHeader.repaint();
            }else{
                fPopupColumn = -1;
                
                fHeader.repaint();
            }
        }

    }
    
    /**
     * Transparent button on a list item that applies that item's rule to every selected column.
     * Its text stays as blank spaces until shown, so its width does not change when the text
     * appears.
     */
    public class ParseAllActionButton extends TSButton{
        private ParseRule fRule = null;
        private String fApplyAllText = ImportToolUtils.getResourceString("datatypes.applytoselection");
        /**
         * Holds as many spaces as the label has characters, e.g. a 9-character label gives 9
         * spaces.
         */
        private String fBlankText = createBlankString(fApplyAllText);
        private boolean fShowText = false;
        private EditablePopupListItem fItem = null;
        
        public ParseAllActionButton(ParseRule rule, EditablePopupListItem item){
            super(ImportToolUtils.getResourceString("datatypes.applytoselection"));
            fItem = item;
            setText(createBlankString(getText()));
            
            setFont(EditablePopupListItem.DESCRIPTION_FONT);
            setForeground(EditablePopupListItem.DESCRIPTION_COLOR);
            setMargin(new Insets(0,0,0,0));
            setBorder(null);
            setBorderPainted(false);
            setContentAreaFilled(false);
            validate();
            
            fRule = rule;
            
            // A fully transparent color together with non-opaque painting lets the list item
            // behind show through.
            setBackground(new Color(0, 0, 0, 0));
            setOpaque(false);
            
            setHorizontalTextPosition(TSButton.RIGHT);
            setVerticalTextPosition(TSButton.TOP);

            addMouseListener(new MouseAdapter(){
                public void mouseClicked(MouseEvent e){
                    //Save the edited value before applying the rule
                    if(fItem != null && fItem.isEditable()){
                        fItem.saveAndDisableEditor();
                        
                        if(fRule instanceof DateParsingRule){
                            ((DateParsingRule)fRule).setFormat(
                                fItem.getValue().toString());
                         }
                        
                        
                    }

                    JTable jTable = fHeader.getTable();
                    
                    // The rule goes to the whole selection through setParseRules, and then the
                    // popup is closed through the header renderer.
                    int[] selectedColumns = jTable.getSelectedColumns();
                    if(selectedColumns != null){
                        for(int i = 0; i < selectedColumns.length; i++){
                            ((TextTable)jTable).setParseRules(fRule, selectedColumns);
                        }
                    }
                    
                    //The popup menu should be closed at the end of the click
                    ((TextTableHeaderRenderer)fHeader.getDefaultRenderer()).hideListItemPopup();

                    //The header needs to be repainted to reflect the changes
                    fHeader.repaint();
                    jTable.repaint();
                }
                
                // Shows a hand cursor while hovered; setting null on exit restores the inherited
                // cursor.
                public void mouseEntered(MouseEvent e){
                    setCursor(new Cursor(Cursor.HAND_CURSOR));
                }
                
                public void mouseExited(MouseEvent e){
                    setCursor(null);
                }
            });
        }

        /**
         * Returns a string of spaces as long as str; an empty str gives an empty string.
         */
        private String createBlankString(String str){
            StringBuilder builder = new StringBuilder();
            for(int i = 0; i < str.length(); i++){
                builder.append(" ");
            }

            return builder.toString();
        }
        
        public boolean isShowingText(){
            return fShowText;
        }

        /**
         * Switches between the label text and the equally long blank string, then revalidates and
         * repaints so the change shows at once.
         */
        public void setShowText(boolean showText){
            fShowText = showText;
            
            if(fShowText){
                this.setText(fApplyAllText);
            }else{
                this.setText(fBlankText);
            }
            
            validate();
            repaint();
        }  
    }

    /**
     * Creates the editable custom date item with rule as its value and connects a new
     * fActionTTListener to its label and text field. It also adds listeners that rebuild the
     * item's rule from typed text and show the apply button's text while editing.
     */
    private EditablePopupListItem setupCustomDateItem(String defaultName, DateParsingRule rule, 
                                                      boolean selected, final TextTableHeaderRenderer.TextImportDataHeader header){
        final EditablePopupListItem customDateItem 
            = new EditablePopupListItem(defaultName, rule, 
                                        ImportToolUtils.getResourceString("datatypes.customdatedescription"),
                                        EditablePopupListItem.ITEM_TYPE.PLAIN, true);
        
        // The item's own tooltips are turned off; fActionTTListener shows its tooltip instead.
        customDateItem.disableToolTips();
        fActionTTListener 
          = new CustomActionTooltipListener(this, new JComponent[]{customDateItem.getLabel(), customDateItem.getTextField()});
        customDateItem.getLabel().addMouseListener(fActionTTListener);
        customDateItem.getTextField().addMouseListener(fActionTTListener);
        customDateItem.setFont(customDateItem.getFont().deriveFont(Font.ITALIC));
        
        customDateItem.setDescriptionEditable(false);
        customDateItem.setName("DataTypeItem:CustomDate");
        customDateItem.setSelected(selected);
        
        //Make sure to add the ParseAllActionButton here as well
        if(fHeader.getTable().getSelectedColumnCount() > 1){
            ParseAllActionButton actionButton = new ParseAllActionButton(rule, customDateItem);
            customDateItem.setActionComponent(actionButton);
            actionButton.setName("CustomDateApplyToSelectionButton");
            // The tooltip listener is told about the apply button, which exists only when several
            // columns are selected.
            fActionTTListener.setAdditionalCompDisplayed(actionButton);
        }
        
        fActionTTListener.setTableHeader(fHeader);
        
        customDateItem.addNameListener(new EditablePopupListItem.EditablePopupListItemNameListener(){
            public void nameChanged(EditablePopupListItem item, String oldName, String newName){
                // Each rename stores a new DateParsingRule built from the new text; it writes to
                // the fCustomDateItem field, not to the item passed in.
                fCustomDateItem.setValue(new DateParsingRule(newName));
            }
            
        });
        
        customDateItem.addEditListener(new EditablePopupListItem.EditablePopupListItemEditListener(){
            public void editStateChanged(EditablePopupListItem item, EditablePopupListItem.EditState state){
                // Apply text shows only while the item is in the EDITING state, and only when the
                // item has an apply button.
                if(fCustomDateItem.getActionComponent() instanceof ParseAllActionButton){
                    ParseAllActionButton actionButton = (ParseAllActionButton)fCustomDateItem.getActionComponent();
                    if(state.equals(EditablePopupListItem.EditState.EDITING)){
                        actionButton.setShowText(true);
                    }else{
                        actionButton.setShowText(false);
                    }
                }
            }
        });
          
        return customDateItem;
    }

    /**
     * Needs a popup to have been built, since fPopupList is null before then.
     */
    public void hideOtherComponents() {
        fPopupList.hideMenu();
    }

    public HelpPopupLauncher getHelpPopupLauncher() {
        return this;
    }

    /**
     * Also needs a built popup; the list receives both the tooltip and the custom date tooltip
     * listener.
     */
    public void setTooltipComponent(ActionToolTip tooltipComponent) {
        fPopupList.setTooltipComponents(tooltipComponent, fActionTTListener);
        
    }
    
    public String getFunctionName() {
        return "datetime";
    }
    
    public JComponent getParentComponent() {
        return fHeader;
    }
    
    /**
     * Hides any open action tooltip before the parent class cleans up.
     */
    public void cleanup() {
        if (fActionTTListener != null) {
            fActionTTListener.hideActionToolTip();
        }
        
        super.cleanup();
    }
    
    private void setActionTTListener(CustomActionTooltipListener lis) {
        fActionTTListener = lis;
    }
}
