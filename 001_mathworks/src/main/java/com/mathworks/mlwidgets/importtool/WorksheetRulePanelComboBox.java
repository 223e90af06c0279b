package com.mathworks.mlwidgets.importtool;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * This class is a combobox which adds a prompt that shows up as the
 * default value when nothing has been entered/selected in the worksheet
 * rule. It also adds an editable value that doesn't prompt user for
 * adding additional items to the combobox
 */
class WorksheetRulePanelComboBox extends MJComboBox {
    // Flag to control when editor is prompting user
    private boolean fPrompting = false;

    // Stores the last selected item in the combobox
    private Object fLastSelectedItem;

    // Set the background and text colors for prompts
    private static Color sForeground = Color.black;
    /**
     * Both colors are static, so the high-contrast override below applies to every instance of
     * this combo box.
     */
    private static Color sPromptForeground = Color.lightGray;
    static {
        // In high-contrast mode set both to white
        if (MJUtilities.isHighContrast()) {
            sForeground = Color.WHITE;
            sPromptForeground = Color.WHITE;
        }
    }

    /**
     * Constructor, set up the model for the combo box and it's listeners.
     */
    WorksheetRulePanelComboBox() {
        // Add in pretty editor and renderer
        setEditor(new RuleTargetComboBoxEditor());
        setRenderer(new RuleTargetComboBoxRenderer());

        // Add the prompt item if not using the readtable spreadsheet
        if(!ImportTable.usingReadtableSpreadsheet(false)) {
            // With the prompt present, the list always ends with it; addItem relies on that to
            // insert new items before it.
            addItem(new Prompt());
        }

        // Add the action listener, finish editing when an action occurs,
        // only if it is not currently prompting
        addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // While the prompt is showing, its text is not a real value, so an action must not
                // commit it as a new target.
                if (!fPrompting) {
                    editingStopped();
                }
            }
        });

        // Adding key listener, if prompting and a key is typed, clear
        // the prompt and change it to the default foreground color.
        KeyAdapter keyListener = new KeyAdapter() {
            public void keyTyped(KeyEvent e) {
                // The first keystroke wipes the prompt text before the typed character lands, so
                // the prompt never mixes into the input.
                if (fPrompting) {
                    ((JTextField)getEditor().getEditorComponent()).setText("");
                    getEditor().getEditorComponent().setForeground(sForeground);
                    fPrompting = false;
                }
            }
        };

        // Adding an item listener listens for when an item is selected
        addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent item) {
                // Remember the newly selected item
                if (item.getStateChange() == ItemEvent.SELECTED &&
                    getSelectedIndex() >= 0) {
                    // Remembered so editingStopped can replace this item in place when the user
                    // renames it.
                    fLastSelectedItem = item.getItem();
                    // If the prompt is selected (and other items exist),
                    // switch to prompting, otherwise only allow editing
                    // for editable targets
                    if (getItemCount() > 1 &&
                        getSelectedItem() instanceof Prompt) {
                        // Selecting the prompt makes the box editable so typing can start a new
                        // target, but only when real items exist besides it.
                        setEditable(true);
                        fPrompting = true;
                    }
                    else {
                        // Fixed targets are read-only; only user-created EditableTarget entries
                        // may be retyped.
                        setEditable(getSelectedItem()
                            instanceof EditableTarget);
                    }
                }
            }
        });

        // Adding a key listener
        getEditor().getEditorComponent().addKeyListener(keyListener);
    }

    /**
     * Add an editable item to the worksheet
     * @param newItem string representing the editable item to be added
     */
    void addAndSelectEditableItem(String newItem) {
        // Just add a new item
        EditableTarget target = new EditableTarget(newItem);
        addItem(target);
        setSelectedItem(target);
    }

    /**
     * End editing listener
     */
    void editingStopped() {
        // A read-only box has nothing to commit.
        if (!isEditable()) {
            return;
        }

        // If editing and pressed enter.
        // Then (prompting) -> (not-prompting)
        // and select the first item. If not prompting.
        // Then look for a similar item in the
        // combobox, if it exists select
        // it and stop editing.

        // If no item already exists, then create a
        // new one.

        // If prompting
        if (fPrompting) {
            // Stop prompting
            fPrompting = false;

            // Select the first item
            setSelectedIndex(0);

            // turn off editing
            setEditable(false);
            // Leaving prompt mode falls back to the first item rather than creating a target from
            // the prompt text.
            return;
        }

        // Get the current item in edit box
        String editText = getEditor().getItem().toString();

        // Look for a similar item
        for (int i=0; i<getItemCount(); i++) {
            // Matching on toString means typing an existing name selects that item instead of
            // adding a duplicate.
            if (getItemAt(i).toString().equals(editText)) {
                // Commit selection
                setSelectedIndex(i);

                // Only allow editing for editable targets
                setEditable(
                    getItemAt(i) instanceof EditableTarget);
                return;
            }
        }

        // Stop if empty string entered
        if (editText.trim().length() == 0) {
            // Blank input is never added as a target; the selection resets to the first item.
            setSelectedIndex(0);

            // Only allow editing for editable targets
            setEditable(getItemAt(0) instanceof EditableTarget);
            return;
        }

        // Add a warning dialog if user entered a numeric variable
        try {
            // Try parsing a double
            Double.parseDouble(editText);

            // Succeeded, then display warning
            JOptionPane.showMessageDialog(this,
                String.format(ImportToolUtils.getResourceString(
                    "WorksheetRulePanelComboBox.numberEntered"), editText));
        }
        catch (Exception e) {
            // This is a non-numeric variable, ok
        }

        // Looks like this is a new value, so add to combobox
        EditableTarget newItem = new EditableTarget(editText);

        // Check if the last item selected was a prompt
        if (!(fLastSelectedItem instanceof Prompt)) {
            // Find the matching index
            for (int i=0; i<getItemCount(); i++) {
                // If this is the item to be commited, then add
                // the new one at this item
                if (getItemAt(i).equals(fLastSelectedItem)) {
                    // The new item takes the old one's position, so a rename keeps list order; the
                    // old item is removed just after.
                    insertItemAt(newItem, i);
                    break;
                }
            }

            // Remove the item thats in the combobox
            removeItem(fLastSelectedItem);
        }
        else {
            // Insert before the last item
            insertItemAt(newItem, getItemCount()-1);
        }

        // Select is as well
        setSelectedItem(newItem);

        // Keep this item editable
        setEditable(true);
    }

    // Override addItem.
    public void addItem(Object o) {
        // always add items before the prompt
        if (!(o instanceof Prompt) &&
                getItemAt(getItemCount()-1) instanceof Prompt) {
            // Keeps the prompt as the last entry no matter how many items are added. This reads
            // the last index, so it needs at least one item already present.
            insertItemAt(o, getItemCount()-1);
        } else {
            super.addItem(o);
        }

        // If the prompt is selected, then select
        // the first item.
        if (getSelectedItem() instanceof Prompt) {
            // A new item moves the selection off the prompt so the box shows a real value once one
            // exists.
            setSelectedIndex(0);
        } else {
            setForeground(sForeground);
        }
    }

    // Override removeAllItems, add the prompt item always
    public void removeAllItems() {
        super.removeAllItems();

        // After clearing, the prompt is re-added so the box is never left empty.
        addItem(new Prompt());

        // Change the prompt's color
        setForeground(sPromptForeground);
    }

    // Custom renderer that displays prompt items different
    // than editable target items.
    private class RuleTargetComboBoxRenderer extends BasicComboBoxRenderer {
        public Component getListCellRendererComponent(JList list, Object value,
                int index, boolean isSelected, boolean cellHasFocus) {
            Component c = super.getListCellRendererComponent(list, value, index,
                    isSelected, cellHasFocus);

            // If this is a prompt item, then change foreground
            if (value instanceof Prompt) {
                // Prompt rows are drawn in the lighter prompt color so they read as a hint, not a
                // value.
                c.setForeground(sPromptForeground);
            }
            else {
                c.setForeground(sForeground);
            }
            return c;
        }
    }

    // Custom editor that deals with prompt items
    private static class RuleTargetComboBoxEditor
            extends BasicComboBoxEditor {
        public void setItem(Object anObject) {
            super.setItem(anObject);

            if (anObject instanceof Prompt) {
                // The caret goes to position 0 so a keystroke is caught by the key listener before
                // it can append to the prompt text.
                getEditorComponent().setForeground(sPromptForeground);

                // Set caret to beginning of prompt
                ((JTextField)getEditorComponent()).moveCaretPosition(0);
                ((JTextField)getEditorComponent()).setCaretPosition(0);
            }
            else {
                getEditorComponent().setForeground(sForeground);
            }
        }
    }

    // Class that represents the prompt
    static class Prompt {
        public String toString() {
            // The text is looked up on each call, so it follows the current resource strings.
            return ImportToolUtils.getResourceString(
                "WorksheetRulePanelComboBox.prompt");
        }
    }

    // Class to hold the editable information
    // while in the combobox
    static class EditableTarget {
        /**
         * toString returns this string, which editingStopped compares against the typed text.
         */
        String iString;
        EditableTarget(String s) {
            iString = s;
        }
        public String toString() {
            return iString;
        }
    }
}
