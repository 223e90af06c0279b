/*
 * Keeps an editable popup of previously selected worksheet ranges and relays range changes between
 * the popup and registered WorksheetSelectionListener objects. Incoming selections arrive through
 * selectedDataChanged, which records them at the top of the history. Picks from the popup go out
 * through commit, and hovering over an item sends a temporary preview through
 * fireTemporarySelectionChanged. Programmatic edits to the item list detach the popup selection
 * listener first, so they never re-fire as user picks.
 */
package com.mathworks.mlwidgets.importtool;

import com.mathworks.mlwidgets.importtool.popuplist.EditablePopupButton;
import com.mathworks.mlwidgets.importtool.popuplist.EditablePopupListItem;
import com.mathworks.mwswing.MJUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Editable combo box for entering ranges.
 */
public class WorksheetRangeEditBox extends EditablePopupButton implements WorksheetSelectionListener {
    /**
     * Set while a picked item is committed, so a selection event raised during that commit is not
     * committed again.
     */
    private boolean fAdjusting = false;
    private List<WorksheetSelectionListener> fRangeSelectionListeners = new ArrayList<WorksheetSelectionListener>();
    private EditablePopupButton.EditablePopupListSelectionListener fSelectionListener;
    /**
     * The first range recorded; its display name carries the "default" suffix resource.
     */
    private EditablePopupListItem fDefaultItem;

    public WorksheetRangeEditBox(String sectionLabel) {
        // Initialize the text label and set the elements of the toolstrip
        super("", false);
        getItemList().setName("RangeWindow");
        setSingleSelectionEnabled(true);
        setEditable(true);
        setCloseOnSelection(true);
        // Index 0 is always this header, so history entries start at index 1 and item counts
        // include it.
        addItem(new EditablePopupListItem(ImportToolUtils.getResourceString("toolstrip.selectionhistory"), "", EditablePopupListItem.ITEM_TYPE.HEADER, false));

        if (MJUtilities.isHighContrast()) {
            setBackground(Color.black);
        }

        fSelectionListener = new EditablePopupButton.EditablePopupListSelectionListener() {
            /**
             * The user has made a permanent selection and the new value of the selection is committed to the listeners.
             */
            @Override
            public void selectionChanged(EditablePopupButton.EditablePopupEvent e) {
                // Commit the newly selected range unless we are already adjusting
                if (!fAdjusting && e.getItem().isSelected()) {
                    fAdjusting = true;
                    String s = e.getItem().getValue().toString();
                    commit(s);
                    // Sends an empty string after the commit to clear any hover preview the
                    // listeners are showing.
                    fireTemporarySelectionChanged("");
                    fAdjusting = false;

                    if (fDefaultItem == null) {
                        fDefaultItem = e.getItem();
                        fDefaultItem.setDisplayName(fDefaultItem.getDisplayName() + ImportToolUtils.getResourceString("rangeedit.default"));
                    }

                    if (e.getItem().equals(fDefaultItem)) {
                        setText(e.getItem().getValue().toString());
                    }
                }
            }

            /**
             * As the user moves through the popup list, the selection should be updated to reflect the currently temporarily selected value.
             */
            @Override
            public void temporarySelectionChanged(EditablePopupButton.EditablePopupEvent e) {
                // Previews are only sent while the list is open; leaving an item sends "" to clear
                // the preview.
                if (isListVisible()) {
                    if (e.getItem().isTemporarilySelected()) {
                        fireTemporarySelectionChanged(e.getItem().getValue().toString());
                    }
                    else {
                        fireTemporarySelectionChanged("");
                    }
                }
            }
        };

        addListeners();
    }

    /**
     * Removing first keeps each listener registered once; re-adding an existing one moves it to
     * the end of the notification order.
     */
    public void addWorksheetSelectionListener(WorksheetSelectionListener listener) {
        fRangeSelectionListeners.remove(listener);
        fRangeSelectionListeners.add(listener);
    }

    public void removeWorksheetSelectionListener(WorksheetSelectionListener listener) {
        fRangeSelectionListeners.remove(listener);
    }

    /**
     * Only acts while the text field is being edited, and sends the coalesced string rather than
     * the raw text.
     */
    public void commit() {
        if (!isEditing())
            return;
        for (WorksheetSelectionListener listener : fRangeSelectionListeners) {
            listener.selectedDataChanged(getCoalescedString());
        }
    }

    public void commit(String s) {
        // Text that does not parse as an Excel range clears the field, but listeners still receive
        // the original string.
        if (ImportToolUtils.fromExcelRange(s).isEmpty()) {
            setText("");
        }

        for (WorksheetSelectionListener listener : fRangeSelectionListeners) {
            listener.selectedDataChanged(s);
        }
    }

    void fireTemporarySelectionChanged(String s) {
        for (WorksheetSelectionListener listener : fRangeSelectionListeners) {
            listener.temporarySelectionDataChanged(s);
        }
    }

    /**
     * Previews are only sent outward from this box, so incoming ones are ignored.
     */
    @Override
    public void temporarySelectionDataChanged(String range) {

    }

    @Override
    public void selectedDataChanged(String range) {
        selectedDataChanged(range, false);
    }

    @Override
    public void selectedDataChanged(String range, boolean adjusting) {
        // An empty or null range with no adjustment in progress resets the box: blank text,
        // nothing selected, every item visible.
        if (!adjusting && (range == null || range.length() <= 0)) {
            setText("");
            makeAllItemsUnselected();
            makeAllItemsVisible();
            return;
        }

        // A range whose two ends are the same text, such as "B2:B2", is shown but not added to the
        // history.
        if (Pattern.compile("(.*?):\\1").matcher(range).matches()) {
            setText(range);
            makeAllItemsUnselected();
            makeAllItemsVisible();
            return;
        }

        // Add the range to the selection history
        if (!adjusting) {
            // Detached so the item removal, insertion and selection below do not reach
            // fSelectionListener as a user pick.
            removeListeners();

            int rangeIndex = -1;
            String namePrefix = "RangeItem:";
            String name;
            if (containsItem(range)) {
                name = getItem(range).getName();
                removeItem(range);
            }
            else {
                // The header is counted, so with only the header present the first new entry is
                // named "RangeItem:0"; a range already in the list keeps its old name when moved
                // to the top.
                name = namePrefix + (getItemCount() - 1);
            }

            // Newest range goes just below the header.
            addItemAt(range, 1);
            setSelectedItem(range);
            EditablePopupListItem item = getItem(range);
            item.setName(name);

            // Reattached before the default check so later user picks are handled again.
            addListeners();
            // The first selection made is always set to the default.
            if (fDefaultItem == null || item.getValue().equals(fDefaultItem.getValue())) {
                fDefaultItem = item;
                fDefaultItem.setDisplayName(fDefaultItem.getDisplayName() + ImportToolUtils.getResourceString("rangeedit.default"));
                setText(item.getValue().toString());
            }

            makeAllItemsVisible();
            // With the header plus two or more ranges, the entry just added is hidden, since the
            // box already shows it as text.
            if (getItemCount() > 2) {
                item.setVisible(false);
            }
            getItemList().revalidate();
        }
        setText(range);
    }

    /**
     * Listeners are detached so clearing selection flags does not fire selection events.
     */
    private void makeAllItemsUnselected() {
        removeListeners();
        for (int i = 0; i < this.getItemCount(); i++) {
            this.getItemAt(i).setSelected(false);
            this.getItemAt(i).setTemporarilySelected(false);
        }
        addListeners();
    }

    private void makeAllItemsVisible() {
        for (int i = 0; i < this.getItemCount(); i++) {
            this.getItemAt(i).setVisible(true);
        }
        getItemList().revalidate();
    }

    @Override
    protected void saveAndDisableEditor() {
        // Typed text is committed before the editor is swapped back to the label.
        commit(getText());
        fLabel.setText(getText());
        // The text field is replaced by the label only when editing is set to stop on focus loss.
        if (fStopEditingOnFocusLost) {
            remove(fTextField);
            add(fLabel, BorderLayout.CENTER);
        }

        removeFocusListener();
        validate();
        repaint();

    }

    private void addListeners() {
        addSelectionListener(fSelectionListener);
    }

    private void removeListeners() {
        removeSelectionListener(fSelectionListener);
    }

}
