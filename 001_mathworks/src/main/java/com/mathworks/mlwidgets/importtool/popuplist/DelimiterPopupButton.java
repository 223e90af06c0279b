/*
 * Builds a popup list of delimiter checkboxes: a fixed standard section, a suggestions section
 * that appears only while suggestions exist, and a custom section whose placeholder item turns
 * into a typed delimiter when edited. Each item's display name holds readable names, while its
 * value holds the raw characters; escapeName and escapeValue convert between the two. The button
 * listens to its own list, so typing into the placeholder adds a new placeholder below it.
 * Handlers that change items set the inherited fIsAdjusting flag first, so the events those
 * changes raise are ignored rather than handled again.
 */
package com.mathworks.mlwidgets.importtool.popuplist;

import com.mathworks.mlwidgets.importtool.ImportToolUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class implements a delimiter popup button. It is customized for
 * selecting delimiters and contains functionality specific to supporting
 * delimiters.
 */
public class DelimiterPopupButton extends EditablePopupButton
        implements EditablePopupButton.EditablePopupListItemListener,
        EditablePopupButton.EditablePopupListSelectionListener,
        EditablePopupListItem.EditablePopupListItemEditListener {
    public static final String DEFAULT_EMPTY_DELIMITER = "";
    /**
     * Upper bound on how many suggestions setSuggestedDelimiters keeps in the list, counting ones
     * already shown.
     */
    public static final int MAX_SUGGESTED_DELIMITERS = 3;

    /**
     * Used as both the display name and the value of each custom placeholder; handlers compare
     * against it to tell an untouched placeholder from a typed delimiter.
     */
    private String customDelimiterName = ImportToolUtils.getResourceString("delimiter.custom");
    private EditablePopupListItem fStandardHeader;
    private EditablePopupListItem fCustomHeader;
    private EditablePopupListItem fSuggestionsHeader;
    /**
     * Suggested items in insertion order; kept in step with the list so they can be pruned and so
     * the suggestions header can be removed when it empties.
     */
    private ArrayList<EditablePopupListItem> fSuggestedDelimiters = new ArrayList<EditablePopupListItem>();
    /**
     * These counters only ever grow, so component names built from them stay unique even after
     * items are removed.
     */
    private int fCustomItemCount = 0;
    private int fSuggestedItemCount = 0;

    public DelimiterPopupButton(String displayName) {
        super(displayName, true);
        this.getItemList().setName("DelimiterWindow");
        this.setComponentNames("DelimiterPopupButton");
        this.setBackground(Color.WHITE);
        this.setOpaque(true);

        // Header above the standard set of delimiters
        fStandardHeader = new EditablePopupListItem(ImportToolUtils
                .getResourceString("delimiter.standardHeader"), "",
                EditablePopupListItem.ITEM_TYPE.HEADER, false);

        // Standard set of delimiters
        EditablePopupListItem tabDelimiter = new EditablePopupListItem(
                ImportToolUtils.getResourceString("delimiter.tab"), "\t",
                EditablePopupListItem.ITEM_TYPE.CHECKBOX, false);
        tabDelimiter.setName("DelimiterItem:Tab");

        EditablePopupListItem commaDelimiter = new EditablePopupListItem(
                ImportToolUtils.getResourceString("delimiter.comma"), ",",
                EditablePopupListItem.ITEM_TYPE.CHECKBOX, false);
        commaDelimiter.setName("DelimiterItem:Comma");

        EditablePopupListItem whitespaceDelimiter = new EditablePopupListItem(
        		ImportToolUtils.getResourceString("delimiter.space"), " ",
        		EditablePopupListItem.ITEM_TYPE.CHECKBOX, false);
        whitespaceDelimiter.setName("DelimiterItem:Space");
                
        EditablePopupListItem semicolonDelimiter = new EditablePopupListItem(
                ImportToolUtils.getResourceString("delimiter.semicolon"), ";",
                EditablePopupListItem.ITEM_TYPE.CHECKBOX, false);
        semicolonDelimiter.setName("DelimiterItem:Semicolon");

        // Header above suggested delimiters
        fSuggestionsHeader = new EditablePopupListItem(
                ImportToolUtils.getResourceString("delimiter.suggestedHeader"),
                "", EditablePopupListItem.ITEM_TYPE.HEADER, false);

        // Header above custom delimiters
        fCustomHeader = new EditablePopupListItem(
                ImportToolUtils.getResourceString("delimiter.customHeader"), "",
                EditablePopupListItem.ITEM_TYPE.HEADER, false);

        // Create Custom Delimiter Item that user can type into
        EditablePopupListItem customDelimiter = new EditablePopupListItem(
                customDelimiterName, customDelimiterName, null,
                EditablePopupListItem.ITEM_TYPE.CHECKBOX, true, true);
        // This item gets the edit listener directly because the item listener is attached only at
        // the end of the constructor.
        customDelimiter.addEditListener(this);
        customDelimiter.setName("DelimiterItem:Custom:" + fCustomItemCount);
        
        // Add items to list in the desired order
        this.addItem(fStandardHeader);
        this.addItem(tabDelimiter);
        this.addItem(commaDelimiter);
        this.addItem(whitespaceDelimiter);
        this.addItem(semicolonDelimiter);
        this.addItem(fCustomHeader);
        this.addItem(customDelimiter);

        // Listen to list events
        this.addItemListener(this);
        this.addSelectionListener(this);
    }

    public boolean isCommaDelimiterSelected() {
        // Only the first item with the value "," is checked; false when no such item exists.
        for (EditablePopupListItem item: fList.getItems()) {
            if (",".equals(item.getValue())){
                return item.isSelected();
            }
        }
        
        return false;
    }
    
    public void clearCommaDelimiter() {
    	// Every item whose value is "," is deselected, not only the first one.
    	for(EditablePopupListItem item: fList.getItems()){
    		if(",".equals(item.getValue())){
    			if(item.isSelected()){
    				item.setSelected(false);
    			}
    		}
    	}
    }
    
    @Override
    public void itemAdded(EditablePopupEvent event) {
        // Listen to future edit events on the item
        event.getItem().addEditListener(this);
    }

    @Override
    public void itemRemoved(EditablePopupEvent event) {
        // Stop listen to edit events on the removed item
        event.getItem().removeEditListener(this);
    }

    @Override
    public void itemDescriptionModified(EditablePopupEvent event) {
        // This event is not handled
    }

    @Override
    public void itemNameModified(EditablePopupEvent event) {
        // Setting the display name and value below can raise further name events; the flag makes
        // those reentrant calls do nothing.
        if (!fIsAdjusting){
            fIsAdjusting = true;
            EditablePopupListItem newItem;
            
            // Create additional Custom Item to allow typing of multiple delimiters
            if(event.getItem().getValue().equals(customDelimiterName) &&
                    !event.getItem().getDisplayName().equals(customDelimiterName) &&
                    event.getItem().getDisplayName().length() > 0) {
                newItem = new EditablePopupListItem(customDelimiterName, customDelimiterName, null,
                        EditablePopupListItem.ITEM_TYPE.CHECKBOX, true, true);
                this.addItem(newItem);
                fCustomItemCount++;
                newItem.setName("DelimiterItem:Custom:" + fCustomItemCount);
            }

            // Escape special characters
            String displayName = this.escapeName(event.getItem().getDisplayName());
            String value = this.escapeValue(displayName);
            event.getItem().setDisplayName(displayName);
            event.getItem().setValue(value);
            fIsAdjusting = false;
        }
    }

    private String escapeValue(String displayName) {
        // Each resource name is matched case-insensitively; the replacement "\\\\" is a literal
        // backslash pair in the regex replacement, which yields one backslash in the result.
        return displayName.replaceAll(this.getCaseInsensitiveStringRegex(ImportToolUtils.getResourceString("delimiter.tab")), "\t")
                .replaceAll(this.getCaseInsensitiveStringRegex(ImportToolUtils.getResourceString("delimiter.comma")), ",")
                .replaceAll(this.getCaseInsensitiveStringRegex(ImportToolUtils.getResourceString("delimiter.space")), " ")
                .replaceAll(this.getCaseInsensitiveStringRegex(ImportToolUtils.getResourceString("delimiter.semicolon")), ";")
                .replaceAll(this.getCaseInsensitiveStringRegex(ImportToolUtils.getResourceString("delimiter.return")), "\r")
                .replaceAll(this.getCaseInsensitiveStringRegex(ImportToolUtils.getResourceString("delimiter.newline")), "\n")
                .replaceAll(this.getCaseInsensitiveStringRegex(ImportToolUtils.getResourceString("delimiter.backslash")), "\\\\");
    }

    private String escapeName(String displayName) {        
        // Plain, non-regex replacement of each raw character by its resource name, in the order
        // tab, comma, space, semicolon, return, newline, backslash.
        return displayName.replace("\t", ImportToolUtils.getResourceString("delimiter.tab"))
                .replace(",", ImportToolUtils.getResourceString("delimiter.comma"))
                .replace(" ", ImportToolUtils.getResourceString("delimiter.space"))
                .replace(";", ImportToolUtils.getResourceString("delimiter.semicolon"))
                .replace("\r", ImportToolUtils.getResourceString("delimiter.return"))
                .replace("\n", ImportToolUtils.getResourceString("delimiter.newline"))
                .replace("\\", ImportToolUtils.getResourceString("delimiter.backslash"));
    }

    /**
     * Builds a regex matching str in any letter case, one bracket class per character: "Tab"
     * becomes "[Tt][Aa][Bb]". Returns null for a null or empty string.
     */
    public String getCaseInsensitiveStringRegex(String str) {
        if (str!= null && str.length() > 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < str.length(); i++) {
                builder.append("[");
                builder.append(Character.toUpperCase(str.charAt(i)));
                builder.append(Character.toLowerCase(str.charAt(i)));
                builder.append("]");
            }
            return builder.toString();
         } else return null;

    }

    /**
     * Add Multiple Suggested Delimiters
     * 
     * @param delimiters
     *            map of suggested delimiters and their priority values
     */
    public void setSuggestedDelimiters(HashMap<String, Integer> delimiters) {
        // Tracks how many existing suggestions survive the pruning below.
        int existingCount = fSuggestedDelimiters.size();

        // Remove Old Delimiters
        for (int i = 0; i < fSuggestedDelimiters.size(); i++) {
            // Existing suggestions are matched against the map keys by display name; i is stepped
            // back after each removal so the element shifted into slot i is not skipped.
            if (!delimiters.containsKey(fSuggestedDelimiters.get(i)
                    .getDisplayName())) {
                this.removeItem(fSuggestedDelimiters.get(i));
                fSuggestedDelimiters.remove(i);
                i--;
                existingCount--;
            }
        }

        // Remove header if no suggested delimiters exist
        if (existingCount == 0)
            this.removeItem(fSuggestionsHeader);

        // Counts survivors plus new additions; for example, with 2 survivors and 3 new keys, one
        // key is added, the count reaches 3 and the loop stops.
        int presentDelimiters = existingCount;

        // Add Delimiters
        for (String delimiter : delimiters.keySet()) {
            // See if delimiter exists in suggestions
            boolean exists = false;
            for (EditablePopupListItem item : fSuggestedDelimiters) {
                if (item.getDisplayName().equals(this.escapeName(delimiter))) {
                    exists = true;
                    break;
                }
            }
            
            if (!exists) {
                this.addSuggestedDelimiter(this.escapeName(delimiter));
                presentDelimiters++;
            }

            if (presentDelimiters >= MAX_SUGGESTED_DELIMITERS) {
                break;
            }
        }
    }

    public void addSuggestedDelimiter(String delimiter) {
        // Skipped entirely when the list already contains this delimiter.
        if (!this.containsItem(delimiter)) {
            int itemIndex = -1;

            // When the header is missing it is inserted at the custom header's index, pushing the
            // custom header down one; i + 1 is then the custom header's new position, so the
            // suggestion lands between the two headers.
            if (!this.containsItem(fSuggestionsHeader)) {
                for (int i = 0; i < this.getItemCount(); i++) {
                    if (this.getItemAt(i).equals(fCustomHeader)) {
                        itemIndex = i + 1;
                        this.addItemAt(fSuggestionsHeader, i);
                        break;
                    }
                }
            } else {
                // Add the Item to the right before the CustomHeader
                for (int i = 0; i < this.getItemCount(); i++) {
                    if (this.getItemAt(i).equals(fCustomHeader)) {
                        // With the header present, each new suggestion goes directly above the
                        // custom header, so the newest appears last in its section.
                        itemIndex = i;
                        break;
                    }
                }
            }
            
            String name = this.escapeName(delimiter);
            String value = this.escapeValue(name);
            EditablePopupListItem newDelimiter = new EditablePopupListItem(
                    name, value, 
                    EditablePopupListItem.ITEM_TYPE.CHECKBOX, false);
            this.addItemAt(newDelimiter, itemIndex);
            // The item is built with the escaped name and value, then its display name is set to
            // the argument as given.
            newDelimiter.setDisplayName(delimiter);
            newDelimiter.setName("DelimiterItem:SuggestedItem:"
                    + fSuggestedItemCount);
            fSuggestedItemCount++;
            fSuggestedDelimiters.add(newDelimiter);
        }
    }

    public void removeSuggestedDelimiter(String delimiter) {
        // Find delimiter from the list

        for (int i = 0; i < fSuggestedDelimiters.size(); i++) {
            // Only the first item with a matching display name is removed.
            if (fSuggestedDelimiters.get(i).getDisplayName().equals(delimiter)) {
                this.removeItem(fSuggestedDelimiters.get(i));
                fSuggestedDelimiters.remove(i);
                break;
            }
        }

        // Remove the Suggested Header if List is empty

        if (fSuggestedDelimiters.size() <= 0) {
            this.removeItem(fSuggestionsHeader);
        }
    }

    public void setSelectedDelimiter(String delimiter) {
        this.setSelectedItem(delimiter);
    }

    public List<String> getSelectedFormat() {
        List<String> selectedDelimiters = new ArrayList<String>();

        EditablePopupListItem items[] = this.getSelectedItems();
        // A null array gives an empty list; a selection with no items gives a list with one empty
        // string, so callers can tell "none chosen" from "no data".
        if (items != null) {
            if (items.length > 0) {
                for (EditablePopupListItem delimiter : items) {
                    // Values, not display names, are returned, so callers receive raw delimiter
                    // characters.
                    selectedDelimiters.add(delimiter.getValue().toString());
                }
            } else {
                selectedDelimiters.add("");
            }
        }

        return selectedDelimiters;
    }

    @Override
    public void selectionChanged(EditablePopupEvent event) {
        if (!fIsAdjusting){
            fIsAdjusting = true;
            
            // Checking the placeholder does not select it; instead it opens for editing with blank
            // text, the popup is kept open, and the check is undone.
            if (event.getItem().getDisplayName().equals(customDelimiterName)
                    && event.getItem().isSelected()) {
                event.getItem().setBlankOnEdit(true);
                event.getItem().edit();

                if(!event.getList().isVisible()) {
                    event.getList().setVisible(true);                
                }                

                event.getItem().setSelected(false);

                updateDisplayText();
            } else {
                // Other items keep their text when edited.
                event.getItem().setBlankOnEdit(false);
            }
            fIsAdjusting = false;
        }
    }

    @Override
    public void temporarySelectionChanged(EditablePopupEvent event) {}

    @Override
    public void editStateChanged(EditablePopupListItem item, EditablePopupListItem.EditState state) {        
        // On entering edit mode the placeholder offers empty text, while a typed delimiter shows
        // its raw characters, which itemNameModified converts back to names when saved.
        if (!fIsAdjusting && state == EditablePopupListItem.EditState.EDITING) {
            fIsAdjusting = true;

            if(item.getDisplayName().equals(customDelimiterName)) {
                item.setEditText("");
            } else {
                item.setEditText(this.escapeValue(item.getDisplayName()));
            }
            fIsAdjusting = false;
        } else if (!fIsAdjusting && state == EditablePopupListItem.EditState.SAVED) {
            fIsAdjusting = true;

            // A placeholder saved without typed text is left unchecked, and the button text is
            // refreshed.
            if (item.getDisplayName().equals(customDelimiterName)) {
                item.setSelected(false);
                updateDisplayText();
            }
            fIsAdjusting = false;
        }
    }
}
