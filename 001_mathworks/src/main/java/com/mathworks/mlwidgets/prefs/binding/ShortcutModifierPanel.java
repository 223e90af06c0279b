package com.mathworks.mlwidgets.prefs.binding;

import com.jidesoft.shortcut.KeyboardShortcut;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MPopup;
import com.mathworks.mwswing.binding.ActionData;
import com.mathworks.mwswing.binding.Context;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.mwswing.checkboxlist.CheckBoxList;
import com.mathworks.mwswing.table.AccessibleTextProvider;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.ButtonFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultFocusManager;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Panel which displays a table of the shortcuts of the selected action, along with add and remove buttons.
 */
class ShortcutModifierPanel {
    private final JComponent fPanel; // The component associated with this class

    // All fields below are related to the shortcut table
    private final MJTable fShortcutTable; // The table which displays the shortcuts
    private final ShortcutTableModel fShortcutTableModel; // The model for the shortcut table
    private final KeyBindingManager fManager; // Used to obtain contexts which support actions
    private KeyBindingSetEntry fSetInProgress; // Keeps track of the live updating of bindings
    private String fSelectedActionName; // The name of the currently selected action
    private MPopup fContextPopup; // The pop-up screen allowing users to select the contexts for this action
    private CheckBoxList fContextCheckBoxList; // The list which allows users to select the contexts for this action
    private ActionData fActionBeingEdited; // The action to be edited via this panel
    private final MJLabel fTableLabel = new MJLabel(); // The label above the shortcut table
    private final KeyStrokeEditor fKeyStrokeEditor; // Used to get the table to display CustomShortcutFields
    private final MJButton fAddButton = new MJButton(MiscellaneousIcon.ADD_ENTRY.getIcon()); // Adds a new binding
    private final MJButton fRemoveButton = new MJButton(MiscellaneousIcon.REMOVE_ENTRY.getIcon()); // Removes a binding
    private Action fTabAction; // The forward tab action of the shortcut table
    private Action fShiftTabAction; // The backward tab action of the shortcut table
    private final TabActionHandler fTabActionHandler; // Handles the tab logic for key events

    // Identifies the columns defined in the table
    private static final int CONFLICT_COLUMN = 0;
    private static final int SHORTCUT_FIELD_COLUMN = 1;
    private static final int CONTEXT_LIST_COLUMN = 2;

    // Defines the border of the shortcut field when it has active focus
    private static final Border ACTIVE_EDITOR_BORDER = BorderFactory.createLineBorder(UIManager.getColor("List.selectionBackground"),
                                                                                      1);
    // Defines the border of a rendered shortcut field whose cell has focus
    private static final Border FOCUS_CELL_BORDER = UIManager.getBorder("Table.focusCellHighlightBorder");

    // The accessible name for the selectable list of contexts for this action
    private static final String CONTEX_LIST_ACC_NAME = "Selectable list of tools with action";

    /** Constructs the shortcut table. */
    ShortcutModifierPanel(KeyBindingManager manager) {
        fManager = manager;

        fTabActionHandler = new TabActionHandler() {
            public void handleKeyEvent(KeyEvent event) {
                // Check if the pressed key should trigger the tab logic
                if (event.getKeyCode() == KeyEvent.VK_TAB && (event.getModifiers() == 0 || event.getModifiers() == KeyEvent.SHIFT_MASK)) {
                    // Consume the event - no one should try to process this event further
                    event.consume();

                    // Stop editing to stop listening for the tab keystroke
                    fShortcutTable.removeEditor();

                    // Check if the shift modifier was pressed
                    final boolean isShiftModifier = event.getModifiers() == KeyEvent.SHIFT_MASK;

                    // Focus should no longer belong to the last cell, unless the backward focus action was pressed 
                    if (!isShiftModifier && isLastCellSelected()) {
                        // Do nothing - the focus should now move to the add button
                    } else {
                        // Set the focus to be in the shortcut table
                        fShortcutTable.requestFocusInWindow();
                    }

                    // Execute the table's backward or forward focus handler
                    (isShiftModifier ? fShiftTabAction : fTabAction).actionPerformed(new ActionEvent(fShortcutTable,
                                                                                                     0,
                                                                                                     event.toString()));
                }
            }
        };

        // The key stroke editor needs to update various branches of the UI when typing a keystroke
        fKeyStrokeEditor = new KeyStrokeEditor(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                // Obtain the editing row index (this may be different from the selected row index)
                int editingRow = getActiveRowIndex();

                // Ensure that the we are actually editing a cell
                if (editingRow != -1) {
                    // The binding is committed on every change the shortcut field reports, not
                    // only when editing stops, so the key binding set follows the typing.
                    acceptNewBinding(editingRow);

                    // The current selection should be set to the currently edited row
                    fShortcutTable.getSelectionModel().setSelectionInterval(editingRow, editingRow);
                }
            }
        }, fTabActionHandler);

        fShortcutTableModel = new ShortcutTableModel();

        // When the model data changes, the label's text may need to be updated
        fShortcutTableModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent event) {
                // Get the new table title based on whether or not an action is currently selected
                String newTableTitle = (fSelectedActionName == null) ? KeyBindingPanelUtils.lookup("shortcutPanel.selectAction") :
                                       MessageFormat.format(KeyBindingPanelUtils.lookup("shortcutPanel.Title"),
                                                            fSelectedActionName);

                fTableLabel.setText(newTableTitle);
            }
        });

        fShortcutTable = new ShortcutTable(fShortcutTableModel);
        fShortcutTable.setAccessibleTextProvider(new AccessibleTextProvider() {
            public String getAccessibleText(int row,
                                            int column) {
                if (column == CONFLICT_COLUMN) {
                    return KeyBindingPanelUtils.getConflictDescription(fManager,
                                                                       fSetInProgress.getModifiableSet(),
                                                                       fActionBeingEdited,
                                                                       fShortcutTableModel.getShortcut(row),
                                                                       addContextFollowingComponentsToList(fShortcutTableModel.getContextList(row)
                                                                                                                              .getSelectedContexts(),
                                                                                                           fActionBeingEdited));
                } else if (column == CONTEXT_LIST_COLUMN) {
                    return CONTEX_LIST_ACC_NAME;
                } else {
                    return "Field for typing keyboard shortcut"; // Not internationalized
                }
            }
        });

        // Build the panel layout
        fPanel = layoutPanel();

        fAddButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                addNewShortcut();
            }
        });
        fAddButton.getAccessibleContext().setAccessibleName("Add new shortcut"); // Not internationalized

        fRemoveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Get the selected row
                final int selectedRow = getActiveRowIndex();

                // The remove button's enabled status should be tied to if a row is selected
                assert selectedRow != -1 : "The remove button should be disabled if there is no selection";

                // The selected row should be valid, which means there is a selected action
                assert (fActionBeingEdited != null) : "The remove button should be disabled if no action is selected";

                // Get the necessary data before removing the row from the table
                final ActionData actionToCleanUp = fActionBeingEdited;
                final KeyStrokeList customBinding = fShortcutTableModel.getShortcut(selectedRow);
                final ContextListModel contextModel = fShortcutTableModel.getContextList(selectedRow);

                // The row goes from the model before the bindings are removed. Helpers such as
                // removeGlobalBinding then no longer see it when they check whether another row
                // still uses the same shortcut. No index is ignored there, because every row that
                // remains, including the one moved up into selectedRow, must be checked.
                fShortcutTableModel.removeEntryFromTable(selectedRow);

                // suspendEventFiring and resumeEventFiring are paired through finally. A binding
                // helper that throws would otherwise leave the set silent and the other panels
                // stale.
                try {
                    // Suspends change events while the bindings are being updated
                    fSetInProgress.suspendEventFiring();

                    if (contextModel.fIsSharedShortcut) {
                        // This row was shared, so the shortcut should be removed
                        if (customBinding != null) {
                            removeGlobalBinding(actionToCleanUp, -1, customBinding);
                        }

                        // Read after removeEntryFromTable, so the count already leaves out the
                        // deleted row.
                        boolean sharingStillExists = fShortcutTable.getRowCount() > 0;

                        // This runs only when the deleted row sat at the shared index and rows
                        // remain. The row that has moved up into index 0 must then become the
                        // global entry.
                        if (sharingStillExists && (selectedRow == fShortcutTableModel.getKnownSharedIndex())) {
                            // Sharing exists, and we just deleted the entry sharing the global binding
                            if (!fShortcutTableModel.fTableEntries.get(selectedRow).isSharedShortcut()) {
                                // The entry now at the shared index should be changed to a global shortcut
                                List<Context> selectedContexts = fShortcutTableModel.fTableEntries.get(selectedRow)
                                                                                                  .getSelectedContexts();

                                changeToGlobal(selectedRow, selectedContexts, actionToCleanUp);

                                // Make the other entries custom or shared depending on whether their contexts match the new
                                // shared entry
                                updateAllOtherRows(selectedRow, actionToCleanUp);
                            }
                        }

                    } else if (customBinding != null) {
                        // This row existed as a custom entry so its bindings should be removed
                        removeNonGlobalBinding(contextModel.getSelectedContexts(), actionToCleanUp, -1, customBinding);

                    }

                    // else the custom binding is null, and no propagation needs to be done...
                } finally {
                    // Ensure that the BindingSet is not in limbo
                    fSetInProgress.resumeEventFiring();
                }

                if (fShortcutTable.getRowCount() > 0) {
                    // Keeps the selection near the deleted row. For example, removing row 2 of 3
                    // leaves 2 rows, and row 1 is selected.
                    int newSelectedRow = Math.min(selectedRow, fShortcutTable.getRowCount() - 1);

                    fShortcutTable.setRowSelectionInterval(newSelectedRow, newSelectedRow);
                    fRemoveButton.requestFocusInWindow();
                }
            }
        });
        fRemoveButton.getAccessibleContext().setAccessibleName("Delete selected shortcut"); // Not internationalized
    }

    /**
     * Obtains the location of this component which represents the panel in the tabbed pane.
     * 
     * @return the root component on which the panel is layed out.
     */
    JComponent getComponent() {
        return fPanel;
    }

    /**
     * Collects the shortcut data for a new selected action.
     * <p>
     * Populates the full list of table entries for the specified action by fetching all the keybindings associated to the action.
     * It stores this data into the ShortcutTableModel and the KeyStrokeEditor.
     * 
     * @param newSelectedAction The new action which shortcuts are to be collected for, or null if no action is now selected.
     * @param keyBindingSetEntry The BindingSet that contains the modifiable entry.
     */
    void selectedActionChanged(ActionData newSelectedAction,
                               KeyBindingSetEntry keyBindingSetEntry) {
        assert keyBindingSetEntry != null : "KeyBindingSetEntry cannot be null";
        fSetInProgress = keyBindingSetEntry;
        fActionBeingEdited = newSelectedAction;

        // Set the tooltip for the table label, which should indicate the action currently being edited
        fTableLabel.setToolTipText((newSelectedAction == null) ? "" : KeyBindingPanelUtils.getActionDescription(newSelectedAction));

        fKeyStrokeEditor.populateShortcutFields(fShortcutTableModel.updateSelectedAction());

        fSelectedActionName = (newSelectedAction != null) ? newSelectedAction.getPreferencePanelLabel() : null;

        // Send the table change event to update dependent components
        fShortcutTableModel.fireTableDataChanged();

        // Determine if we can support adding new actions to the table
        fAddButton.setEnabled(newSelectedAction != null);

        updateRemoveButtonState();
    }

    /** Signifies that the key binding set has changed, so that conflicts must be recalculated and the table repainted. */
    void setChanged() {
        for (int i = 0; i < fShortcutTable.getRowCount(); i++) {
            fShortcutTableModel.fireTableCellUpdated(i, CONFLICT_COLUMN);
        }
    }

    /** Adds a new shortcut to the currently selected action. */
    void addNewShortcut() {
        assert (fActionBeingEdited != null) : "This method should not be called if no action is selected";

        // Create a new entry in the table, which sets the focus and the edit field
        editRowEntry(fShortcutTableModel.addNewEntryToTable(fActionBeingEdited));
    }

    /** Puts focus on the first shortcut's key stroke field. */
    void editFirstShortcut() {
        assert (fActionBeingEdited != null) : "This method should not be called if no action is selected";
        assert (fShortcutTable.getRowCount() > 0) : "This method should not be called if no shortcuts exist";

        editRowEntry(0);
    }

    /**
     * Constructs the layout for the panel.
     * 
     * @return the panel containing the table and its control buttons.
     */
    private JPanel layoutPanel() {
        fAddButton.setName("AddShortcutButton"); // Not internationalized as name is not visible to the user.
        fRemoveButton.setName("RemoveShortcutButton"); // Not internationalized as name is not visible to the user.

        return KeyBindingPanelUtils.layoutTablePanel(fTableLabel, fShortcutTable,
                                                     ButtonFactory.makeComponentUtilityButtonGroup(new AbstractButton[] { fAddButton, fRemoveButton }),
                                                     false);
    }

    /**
     * Obtains the index of the selected row, or the index of the active row if an edit is currently occurring.
     * 
     * @return the index of the active row.
     */
    private int getActiveRowIndex() {
        // At most one of the two is -1 when something is active, so max picks the real index. The
        // editing row wins when it is later than the selection, and the result is -1 only when
        // nothing is selected or edited.
        return Math.max(fShortcutTable.getSelectedRow(), fShortcutTable.getEditingRow());
    }

    /** Updates the state of the remove button. */
    private void updateRemoveButtonState() {
        fRemoveButton.setEnabled((fShortcutTable.getSelectedRowCount() > 0) || fShortcutTable.isEditing());
    }

    /**
     * Changes the scope of the custom shortcut with the given index to be a global shortcut.
     * 
     * @param customEntryIndex The index of the custom shortcut which is to be changed to a global shortcut.
     * @param selectedContexts The components selected for the global context.
     * @param actionToCleanUp The action which has the custom shortcut.
     */
    private void changeToGlobal(int customEntryIndex,
                                List<Context> selectedContexts,
                                ActionData actionToCleanUp) {
        KeyStrokeList customBinding = fShortcutTableModel.getShortcut(customEntryIndex);

        if (customBinding != null) {
            // The shortcut entry had a binding, so it is added as a global binding
            addGlobalBinding(actionToCleanUp, customEntryIndex, customBinding);

            // The custom binding is removed from the contexts it was previously bound to
            List<Context> oldComponents = fShortcutTableModel.getContextList(customEntryIndex).getSelectedContexts();

            removeNonGlobalBinding(oldComponents, actionToCleanUp, customEntryIndex, customBinding);
        }

        // Update the shortcut to be shared now that it is being made global
        fShortcutTableModel.updateSharedProperty(customEntryIndex, true);

        // Set the new selected components
        fShortcutTableModel.updateActionShortcut(customEntryIndex, selectedContexts);
    }

    /**
     * Changes the scope of the entry formerly mapped to the ALL tab, to instead only work in the tabs supplied.
     * <p>
     * This shall remove it's previous binding from All Components
     * 
     * @param globalShortcutToModify The index of the shortcut which is to be changed to a custom shortcut.
     * @param selectedComponents The components selected for the tabs binding.
     * @param actionToCleanUp The action to remove the binding from.
     */
    private void changeToNonGlobal(int globalShortcutToModify,
                                   List<Context> selectedComponents,
                                   ActionData actionToCleanUp) {
        KeyStrokeList globalBinding = fShortcutTableModel.getShortcut(globalShortcutToModify);

        if (globalBinding != null) {
            // The entry was a global binding, so this shortcut should be removed from the global set

            // Remove this binding from the global list, as it will now live in a custom list
            removeGlobalBinding(actionToCleanUp, globalShortcutToModify, globalBinding);

            // The global binding must be placed on all selected components as an indiviual binding
            for (Context selectedComponent : selectedComponents) {
                addNonGlobalBinding(selectedComponent, actionToCleanUp, globalShortcutToModify, globalBinding);
            }
        }

        // Update the shortcut to not be shared now that it is no longer global
        fShortcutTableModel.updateSharedProperty(globalShortcutToModify, false);

        // Update with selected
        fShortcutTableModel.updateActionShortcut(globalShortcutToModify, selectedComponents);
    }

    /**
     * Checks all other rows in the table, and changes some if they are sharing the global key binding or if their previously
     * shared binding is no longer shared.
     * 
     * @param ignoreRow The index of the row which requires all other indexes to be checked.
     * @param actionToCleanUp The action which has the custom shortcut.
     */
    private void updateAllOtherRows(int ignoreRow,
                                    ActionData actionToCleanUp) {
        // Make entries that are no longer shared custom, and make custom entries whose contexts now match the shared entry shared
        for (int i = 0; i != fShortcutTableModel.getRowCount(); i++) {
            if (i != ignoreRow) {
                // Grab information about each position in the model
                final ContextListModel selectedContexts = fShortcutTableModel.getContextList(i);

                if (!wasSharedShortcutAndStillIs(selectedContexts, i)) {
                    if (wasSharedShortcutButNoLongerIs(selectedContexts, i)) {
                        // The shortcut used to be shared, so the bindings should move from the shared list to a number of custom
                        // maps
                        changeToNonGlobal(i, selectedContexts.getSelectedContexts(), actionToCleanUp);
                    } else if (wasNonSharedButNowIsShared(selectedContexts, i)) {
                        // The shortcut wasn't shared, so the bindings must be put into the shared list
                        changeToGlobal(i, selectedContexts.getSelectedContexts(), actionToCleanUp);
                    } else {
                        // The row is not in sharing mode and won't be in sharing mode, so nothing needs to occur
                    }
                }
            }
        }
    }

    /**
     * Determines that a row is a shared shortcut and is still one.
     * 
     * @param selectedContexts The selected contexts for a row of the current action to be edited
     * @param rowIndex The row index.
     * @return The truth that a row is a shared shortcut and is still one.
     */
    private boolean wasSharedShortcutAndStillIs(final ContextListModel selectedContexts,
                                                final int rowIndex) {
        return selectedContexts.fIsSharedShortcut
                && ((rowIndex == fShortcutTableModel.getKnownSharedIndex())
                        || selectedEntriesSameAsShared(selectedContexts, rowIndex));
    }

    /**
     * Determines that a row is a shared shortcut and it's contexts has been updated to not exactly match those of the current
     * shared entry.
     * 
     * @param selectedContexts The selected contexts for a row of the current action to be edited
     * @param rowIndex The row index.
     * @return The truth that a row is a shared shortcut and it's contexts has not been updated to still match the current shared
     *         entry.
     */
    private boolean wasSharedShortcutButNoLongerIs(final ContextListModel selectedContexts,
                                                   final int rowIndex) {
        return selectedContexts.fIsSharedShortcut && rowIndex != fShortcutTableModel.getKnownSharedIndex()
                && !selectedEntriesSameAsShared(selectedContexts, rowIndex);
    }

    /**
     * Determines that a row is at the shared index, or that it is not a shared shortcut and has the same selected contexts as the
     * current shared shortcut.
     * 
     * @param selectedContexts The selected contexts for a row of the current action to be edited
     * @param rowIndex The row index.
     * @return If a binding which was previously non-shared has been set to be shared.
     */
    private boolean wasNonSharedButNowIsShared(final ContextListModel selectedContexts,
                                               final int rowIndex) {
        return (rowIndex == fShortcutTableModel.getKnownSharedIndex())
                || (!selectedContexts.fIsSharedShortcut && selectedEntriesSameAsShared(selectedContexts, rowIndex));
    }

    /**
     * Determines that according to the selected contexts of the current model and if the table is in the editing of the supplied
     * row, if the selected contexts match those of the current shared entry.
     * 
     * @param selectedContexts The selected contexts for a row of the current action to be edited
     * @param rowIndex The row index.
     * @return <tt>true</tt> iff the selected contexts (matched against the table editor state if editing) match those of the
     *         current shared entry.
     */
    private boolean selectedEntriesSameAsShared(final ContextListModel selectedContexts,
                                                final int rowIndex) {
        // While this row's popup is open the checkbox list is the current truth, because the model
        // is updated only once the popup hides.
        return containsSameElements(((fShortcutTable.getEditingRow() == rowIndex)
                ? getCheckedContexts(selectedContexts, rowIndex)
                : selectedContexts.getSelectedContexts()),
                                    fShortcutTableModel.getSharedEntry().getSelectedContexts());
    }

    /**
     * Determines if two list of contexts contain the same elements, regardless of the order.
     * 
     * @param list1 The first list of contexts.
     * @param list2 The second list of contexts.
     * @return Whether one list of contexts contains all the elements of another.
     */
    private static boolean containsSameElements(List<Context> list1,
                                                List<Context> list2) {
        // For the lists to match, we need to ensure that all the elements are present, but order does not matter
        return ((list1.size() == list2.size()) && list1.containsAll(list2));
    }

    /**
     * Obtains the currently checked contexts in the context checkbox list.
     * 
     * @param originalContextList The original contexts of the row
     * @param rowIndex The row index.
     * @return The list of selected contexts.
     */
    @SuppressWarnings("deprecation")
    private List<Context> getCheckedContexts(final ContextListModel originalContextList,
                                             final int rowIndex) {
        assert (fContextCheckBoxList != null) : "The context checkbox list is null";
        assert (rowIndex == fShortcutTable.getEditingRow()) : "The row specified is not the row being edited: " + rowIndex;
        int[] selectedIndexes = fContextCheckBoxList.getCheckedIndicies();
        List<Context> toSelect = new LinkedList<Context>();

        for (int i : selectedIndexes) {

            // Checkbox indexes line up with fAllContexts, because the list widget is built on this
            // same model and getSize and getElementAt read fAllContexts.
            toSelect.add(originalContextList.fAllContexts.get(i));
        }

        return toSelect;
    }

    /**
     * Handles changing the binding at the specified row in the table. If the key binding is different than the previous, the keys
     * are removed from their current assignment and added to the new, as necessary.
     * 
     * @param rowIndex which row the accepted keybinding came from.
     */
    @SuppressWarnings("deprecation")
    private void acceptNewBinding(int rowIndex) {
        assert (fActionBeingEdited != null) : "Should not be able to edit keybinding if no action selected";

        final ActionShortcut action = fShortcutTableModel.fTableEntries.get(rowIndex);
        final KeyStrokeList oldShortcut = action.getShortcut();
        final KeyStrokeList newShortcut = fKeyStrokeEditor.getCellEditorValue();

        // Only need to do work if the old data does not exist, or is different than what exists now
        if (oldShortcut == null || !oldShortcut.equals(newShortcut)) {
            final ActionData actionToCleanUp = fActionBeingEdited;

            try {
                // Suspend change events while the bindings are being updated
                fSetInProgress.suspendEventFiring();

                if (action.isSharedShortcut()) {
                    if (oldShortcut != null) { // Something has been deleted
                        removeGlobalBinding(actionToCleanUp, rowIndex, oldShortcut);
                    }

                    if (newShortcut != null) {
                        addGlobalBinding(actionToCleanUp, rowIndex, newShortcut);

                        // Contexts ticked on a shared row must follow the global bindings, or the
                        // new global shortcut would not reach them.
                        for (Context followingComponent : action.getSelectedContexts()) {
                            if (!fSetInProgress.followsGlobalContext(followingComponent, actionToCleanUp)) {
                                fSetInProgress.changeFollowsGlobal(followingComponent, actionToCleanUp, true /* followsAll */);
                            }
                        }
                    }
                } else {
                    if (oldShortcut != null) {
                        removeNonGlobalBinding(action.getSelectedContexts(), actionToCleanUp, rowIndex, oldShortcut);
                    }

                    if (newShortcut != null) {
                        for (Context selectedContext : action.getSelectedContexts()) {
                            addNonGlobalBinding(selectedContext, actionToCleanUp, rowIndex, newShortcut);
                        }
                    }

                }

                // Actually put the new data into the list. This is done after the data is changed on the key binding set,
                // as the binding updates above look up the old shortcuts of the other rows
                action.setShortcut(newShortcut);

                fShortcutTableModel.fireTableRowsUpdated(rowIndex, rowIndex);
            } finally {
                fSetInProgress.resumeEventFiring();
            }
        } // else Nothing happened that affects this binding
    }

    /**
     * Propagates adding the shortcut to the global binding set, and re-orders the set to be correct.
     * 
     * @param actionToCleanUp The action whose custom bindings should be cleaned up as the entry was changed to shared.
     * @param rowIndex The row index of the shortcut binding to add/move.
     * @param shortcut The shortcut to add as global.
     */
    private void addGlobalBinding(ActionData actionToCleanUp,
                                  int rowIndex,
                                  KeyStrokeList shortcut) {
        fSetInProgress.addGlobalBinding(actionToCleanUp, shortcut);

        // Put the selected key bindings into the list in the correct priority order
        ArrayList<KeyStrokeList> globalKeyStrokes = new ArrayList<KeyStrokeList>();

        // Rebuilds the global priority from table order. The modified row gives the new shortcut
        // in place of its stored one, which has not been updated yet, and null shortcuts are
        // skipped.
        for (int i = 0; i != fShortcutTableModel.getRowCount(); i++) {
            final ActionShortcut entry = fShortcutTableModel.fTableEntries.get(i);

            if (i == rowIndex) {
                addBindingIfNonNull(globalKeyStrokes, shortcut);

            } else if (entry.isSharedShortcut()) {
                addBindingIfNonNull(globalKeyStrokes, entry.getShortcut());
            } // else not a global key stroke
        }

        fSetInProgress.prioritizeGlobalBindings(actionToCleanUp, globalKeyStrokes);
    }

    /**
     * Removes the specified keybinding from the global bindings, unless another shared entry still uses it.
     * 
     * @param actionToCleanUp The action to remove the shortcut from.
     * @param indexModified The index of the modified shortcut, which is ignored when looking for other shared entries.
     * @param shortcut The shortcut to remove.
     */
    private void removeGlobalBinding(final ActionData actionToCleanUp,
                                     final int indexModified,
                                     final KeyStrokeList shortcut) {
        // Walks the model through the shared fTableEntries list, so the row passed in as
        // indexModified is skipped even if it still holds the old value.
        for (int i = 0; i != fShortcutTableModel.getRowCount(); i++) {
            if (i != indexModified) {
                ActionShortcut entry = fShortcutTableModel.fTableEntries.get(i);

                if (entry.isSharedShortcut() && shortcut.equals(entry.getShortcut())) {
                    // Another shared row still holds this shortcut. Removing it from the global
                    // set would take it from that row as well.
                    return;
                }
            }
        }

        fSetInProgress.removeGlobalBinding(shortcut, actionToCleanUp);
    }

    /**
     * Adds the specified keybinding as a custom binding for the context, and re-orders the custom bindings of the context.
     * 
     * @param context The context to add the binding to.
     * @param actionToCleanUp The action to add the shortcut to.
     * @param indexModified The index of the modified shortcut, used for its position in the binding priorities.
     * @param shortcut The shortcut to add to the list.
     */
    private void addNonGlobalBinding(Context context,
                                     final ActionData actionToCleanUp,
                                     final int indexModified,
                                     final KeyStrokeList shortcut) {
        fSetInProgress.addCustomKeyBinding(context, actionToCleanUp, shortcut);

        ArrayList<KeyStrokeList> customKeyStrokes = new ArrayList<KeyStrokeList>();

        // Same ordering rule for one context's custom list: it takes the modified row plus every
        // custom row that selects this context, in table order.
        for (int i = 0; i != fShortcutTableModel.getRowCount(); i++) {
            // The row shortcut entry
            final ActionShortcut entry = fShortcutTableModel.fTableEntries.get(i);

            if (i == indexModified) {
                addBindingIfNonNull(customKeyStrokes, shortcut);
            } else if (!entry.isSharedShortcut() && entry.getSelectedContexts().contains(context)) {
                addBindingIfNonNull(customKeyStrokes, entry.getShortcut());
            } // else not a binding for this context
        }

        fSetInProgress.prioritizeCustomBindings(context, actionToCleanUp, customKeyStrokes);
    }

    /**
     * Removes this binding from all contexts specified, by first looking if it occurs in any other entry for those contexts and
     * remove the custom binding as long as it is not present in other shortcuts for the selected contexts.
     * 
     * @param componentsRemovedFrom The components[tab Ids] which the binding is being removed from.
     * @param actionToCleanUp The action which will have it's non global shortcut changed
     * @param indexModified The index of the row which has been edited, in this case its to be ignored
     * @param shortcut The shortcut which is being removed from the following components
     */
    private void removeNonGlobalBinding(final List<Context> componentsRemovedFrom,
                                        final ActionData actionToCleanUp,
                                        final int indexModified,
                                        final KeyStrokeList shortcut) {
        // Look through the entire table, removing the binding from this component tab unless another custom entry for this tab
        // wants this binding as well
        for (Context componentRemovedFrom : componentsRemovedFrom) {
            boolean reallyRemoved = true;

            for (int i = 0; i != fShortcutTableModel.getRowCount(); i++) {
                // Skip if binding has changed
                if (i != indexModified) {
                    // The row shortcut entry
                    final ActionShortcut entry = fShortcutTableModel.fTableEntries.get(i);

                    // Only custom rows covering the same context keep the binding there. Shared
                    // rows live in the global set and are handled separately.
                    if (!entry.isSharedShortcut() && shortcut.equals(entry.getShortcut())
                            && entry.getSelectedContexts().contains(componentRemovedFrom)) {

                        reallyRemoved = false;
                        break;
                    }
                }
            }

            if (reallyRemoved) {
                // Remove the custom binding if it is not in any other group for the selected context group
                fSetInProgress.removeCustomKeyBinding(shortcut, componentRemovedFrom, actionToCleanUp);
            }
        }
    }

    /**
     * Adds the following keybinding to the list if it is non-null.
     * 
     * @param addTo The list to add the binding to.
     * @param shortcut The binding to add to the list iff its non-null.
     */
    private static void addBindingIfNonNull(List<KeyStrokeList> addTo,
                                            KeyStrokeList shortcut) {
        if (shortcut != null) {
            addTo.add(shortcut);
        }
    }

    /**
     * Takes contexts which are selected and adds the children of components if they follow their parent components but are
     * unchecked.
     * 
     * @param originalContexts The context components which are currently selected
     * @param actionToCleanUp The action which has been just edited
     * @return a list of all components and their children, with children being selected only if their parent is selected
     */
    @SuppressWarnings("unchecked")
    private List<Context> addContextFollowingComponentsToList(List<Context> originalContexts,
                                                              ActionData actionToCleanUp) {
        List<Context> contexts = new LinkedList<Context>(originalContexts);

        // The raw cast is needed because getContextsWithAction is not typed for Context.
        for (Context c : (Collection<Context>) (Collection) fManager.getContextsWithAction(actionToCleanUp)) {
            if (!contexts.contains(c)) {
                Context parentContext = fSetInProgress.getModifiableSet().getFollowsContext(c, actionToCleanUp);

                // A context not selected itself is added when it follows a selected context for
                // this action, so conflict checks cover the contexts that follow.
                if (originalContexts.contains(parentContext)) {
                    contexts.add(c);
                }
            }
        }

        return contexts;
    }

    /**
     * Determines if the last cell of the shortcut table is currently selected.
     * 
     * @return The truth that the last cell is selected.
     */
    private boolean isLastCellSelected() {
        return fShortcutTable.getRowCount() > 0 && fShortcutTable.getSelectedRow() == fShortcutTable.getRowCount() - 1
                && fShortcutTable.getSelectedColumn() == CONTEXT_LIST_COLUMN;
    }

    /**
     * Determines if the first cell of the shortcut table is currently selected.
     * 
     * @return The truth that the first cell is selected.
     */
    private boolean isFirstCellSelected() {
        return fShortcutTable.getSelectedRow() == 0 && fShortcutTable.getSelectedColumn() == CONFLICT_COLUMN;
    }

    /**
     * Determines if the shortcut table is empty.
     * 
     * @return The truth that the table is empty.
     */
    private boolean isTableEmpty() {
        return (fShortcutTable.getRowCount() == 0);
    }

    /**
     * Helper method that takes the given row and sets focus on that row, the edit field, and scrolls to make the row visible.
     * 
     * @param row the row to affect.
     */
    private void editRowEntry(int row) {
        // Select the row
        fShortcutTable.setRowSelectionInterval(row, row);

        // Scroll the row into view
        fShortcutTable.scrollRectToVisible(fShortcutTable.getCellRect(row, SHORTCUT_FIELD_COLUMN, true));

        // Put the key stroke editor in the shortcut field column
        fShortcutTable.editCellAt(row, SHORTCUT_FIELD_COLUMN);

        // Request focus for the text field of the active cell editor
        fKeyStrokeEditor.requestFocusInActiveEditor();
    }

    /**
     * Represents a single entry in the shortcut table.
     */
    private static class ActionShortcut {
        private KeyStrokeList fBinding; // The shortcut itself
        private final ContextListModel fContextListModel; // The context list model for this action

        /** Constructs a new entry. */
        private ActionShortcut(KeyStrokeList binding,
                               List<Context> selectedContexts,
                               Collection<Context> allContexts,
                               boolean isSharedShortcut) {
            fBinding = binding;
            fContextListModel = new ContextListModel(allContexts, selectedContexts, isSharedShortcut);
        }

        /**
         * Obtains the binding currently associated with this entry.
         * 
         * @return the shortcut, which may be null if no binding is associated with this entry.
         */
        KeyStrokeList getShortcut() {
            return fBinding;
        }

        /**
         * Changes the shortcut associated with this entry.
         * 
         * @param newBinding the new binding associated with this entry.
         */
        void setShortcut(KeyStrokeList newBinding) {
            fBinding = newBinding;
        }



        /**
         * Determines if the entry has a shared shortcut.
         * 
         * @return whether the entry has no custom shortcut.
         */
        boolean isSharedShortcut() {
            return fContextListModel.fIsSharedShortcut;
        }



        /**
         * Sets if this entry is a shared shortcut or a non shared shortcut.
         * 
         * @param isShared <tt>true</tt> iff this is to be a shared shortcut entry.
         */
        void setIsSharedShortcut(boolean isShared) {
            fContextListModel.fIsSharedShortcut = isShared;
        }

        /**
         * Adds a new context to the model of contexts for this entry.
         * 
         * @param addContext the context to be added to this entry.
         */
        void addEntryToSelectedContexts(Context addContext) {
            fContextListModel.addSelectedContext(addContext);
        }



        /**
         * Obtains all the contexts which this shortcut applies to.
         * 
         * @return The list of contexts this shortcut works in.
         */
        List<Context> getSelectedContexts() {
            return fContextListModel.getSelectedContexts();
        }

        /** 
         * Sets the list of ALL contexts which this shortcut is selected for.
         */
        void setSelectedContexts(List<Context> newSelectedContexts) {
            fContextListModel.setSelectedContexts(newSelectedContexts);
        }
    }

    /** Used to display shortcut fields in the key bindings table. */
    private static class KeyStrokeRenderer extends DefaultTableCellRenderer {
        private final TabActionHandler fTabActionHandler;

        KeyStrokeRenderer(TabActionHandler tabActionHandler) {
            fTabActionHandler = tabActionHandler;
        }

        @SuppressWarnings("deprecation")
        @Override
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
            return createRenderer((KeyStrokeList)value, KeyBindingPanelUtils.getTableBackgroundColor(table, row, isSelected),
                                  KeyBindingPanelUtils.getTableForegroundColor(table, isSelected), hasFocus);
        }

        private CustomShortcutField createRenderer(KeyStrokeList list,
                                                   Color background,
                                                   Color foreground,
                                                   boolean hasFocus) {
            CustomShortcutField customShortcutField = new CustomShortcutField(list, fTabActionHandler);
            // The left padding matches the editor's line border, so the text does not shift when a
            // cell switches between renderer and editor.
            customShortcutField.setBorder(BorderFactory.createEmptyBorder(0, ACTIVE_EDITOR_BORDER.getBorderInsets(customShortcutField).left, 0, 0));
            customShortcutField.setForeground(foreground);
            customShortcutField.getTextField().setForeground(foreground);
            customShortcutField.setBackground(background);
            customShortcutField.getTextField().setBackground(background);

            // Allow hasFocus to dictate if there should be a border around the entire cell
            if (hasFocus) {
                customShortcutField.setBorder(FOCUS_CELL_BORDER);
            }

            return customShortcutField;
        }
    }

    /** Used to generate a editor component based on the shortcut field type. */
    private static class KeyStrokeEditor extends AbstractCellEditor implements TableCellEditor {
        private final List<CustomShortcutField> fKeyBindingFields = new ArrayList<CustomShortcutField>(); // The list of
                                                                                                          // editors for keybinding
                                                                                                          // fields
        private CustomShortcutField fActiveField; // Information about the current customShortcutField cell being edited.
        private final ChangeListener fActiveFieldChangeListener; // Notifies when the current editing field changes key bindings
        private final TabActionHandler fTabActionHandler;

        /** Constructs a new editor. */
        KeyStrokeEditor(ChangeListener stateChangeListener,
                        TabActionHandler tabActionHandler) {
            assert (stateChangeListener != null) : "ChangeListener cannot be null";
            fActiveFieldChangeListener = stateChangeListener;
            fTabActionHandler = tabActionHandler;
        }

        /** Populates the all the fields from the list of shortcuts. */
        void populateShortcutFields(List<ActionShortcut> entries) {
            fKeyBindingFields.clear();

            for (ActionShortcut ase : entries) {
                addNewField(ase);
            }
        }

        /**
         * Adds a new field
         * 
         * @param entry The action shortcut to base the field off of
         */
        void addNewField(ActionShortcut entry) {
            // Stop cell editing to ensure the state of the UI is correct before switching to a new field
            stopCellEditing();
            final CustomShortcutField createEditor = createEditor(entry.getShortcut());

            // When the field gains focus, pass it on to its text field; when the text field gains focus, select all its text
            FocusAdapter adapter = new FocusAdapter() {
                public void focusGained(FocusEvent focusEvent) {
                    // The source of a focus event is the component grabbing focus
                    final Component source = focusEvent.getComponent();

                    if (source == createEditor) {
                        createEditor.getTextField().requestFocusInWindow();
                    } else if (source == createEditor.getTextField()) {
                        createEditor.getTextField().selectAll();
                    }
                }
            };

            createEditor.getTextField().addFocusListener(adapter);
            createEditor.addFocusListener(adapter);
            fKeyBindingFields.add(createEditor);
        }

        /**
         * Builds the cell editor for entering a key binding.
         * 
         * @param binding the initial value of the key binding.
         * @return a field ready to be used for managing key-stroke entry.
         */
        private CustomShortcutField createEditor(KeyStrokeList binding) {
            CustomShortcutField shortcutField = new CustomShortcutField(binding, fTabActionHandler);
            shortcutField.setBorder(ACTIVE_EDITOR_BORDER);
            return shortcutField;
        }

        /** Removes the editor of a row that has been removed from the table. */
        void removeField(final int toRemoveIndex) {
            stopCellEditing();
            fKeyBindingFields.remove(toRemoveIndex);
        }

        @SuppressWarnings("deprecation")
        @Override
        public Component getTableCellEditorComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     int row,
                                                     int column) {
            updateActiveField(row);

            return fActiveField;
        }

        /**
         * Updates the current active field being edited, which is the field of the specified row.
         * 
         * @param row The row index of the keybinding to be edited
         */
        private void updateActiveField(int row) {
            // Breaks if rows and editor fields fall out of step, for example when an entry is
            // added without addNewField.
            assert (row < fKeyBindingFields.size()) : "The list of CustomShortcutFields does not match the table size";

            // If there was already a current field being edited, make sure to stop listening to this
            if (fActiveField != null) {
                // Only the active field notifies the change listener, so a field that is no longer
                // edited cannot commit to the wrong row.
                fActiveField.removeChangeListener(fActiveFieldChangeListener);
            }

            fActiveField = fKeyBindingFields.get(row);
            fActiveField.addChangeListener(fActiveFieldChangeListener);
        }

        @SuppressWarnings("deprecation")
        @Override
        public KeyStrokeList getCellEditorValue() {
            assert (fActiveField != null) : "No active field has been set";

            final KeyboardShortcut columnCellValue = (KeyboardShortcut) fActiveField.getShortcut();

            // An empty shortcut counts as no binding (null), which the binding logic treats as
            // "nothing to add".
            return (columnCellValue == null || columnCellValue.getCount() == 0) ? null
                                                                               : new KeyStrokeList(columnCellValue.getKeyStrokes());
        }

        /** Requests focus for selection in the active editor's text field. */
        void requestFocusInActiveEditor() {
            assert (fActiveField != null) : "No active field has been set";

            fActiveField.getTextField().requestFocusInWindow();
        }
    }

    /** 
     * Represents the shortcut table.
     */
    private class ShortcutTable extends MJTable {
        ShortcutTable(TableModel model) {
            super(model);
            setName("ShortcutModifierTable");

            Object tabActionMapKey = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
            final Action defaultTabAction = getActionMap().get(tabActionMapKey);

            // This action will safely handle the tab behavior of the shortcut table
            fTabAction = new MJAbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    // Forward tab leaves the table for the add button from an empty table or from
                    // the last cell, rather than wrapping around.
                    if (isTableEmpty() || isLastCellSelected()) {
                        // Shift focus to the add button
                        fAddButton.requestFocusInWindow();
                    } else {
                        // Use the original forward focus generation event for the table
                        defaultTabAction.actionPerformed(e);
                    }
                }
            };

            getActionMap().put(tabActionMapKey, fTabAction);

            Object shiftTabActionMapKey = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK));
            final Action defaultShiftTabAction = getActionMap().get(shiftTabActionMapKey);
            // This will do the same thing for shift-tabbing
            fShiftTabAction = new MJAbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    // Backward tab leaves the table from the first cell or when the table is
                    // empty.
                    if (isTableEmpty() || isFirstCellSelected()) {
                        // Get the current focus instance and use it to set focus to the previous component
                        DefaultFocusManager.getCurrentManager().focusPreviousComponent();
                    } else {
                        // Use the original backward focus generation event for the table
                        defaultShiftTabAction.actionPerformed(e);
                    }
                }
            };

            getActionMap().put(shiftTabActionMapKey, fShiftTabAction);

            // When the table loses focus, edits should stop happening by default - we may overwrite this though in prepareEditor()
            setTerminateEditOnFocusLost(true);

            // One typed character should switch to editing mode
            setSurrendersFocusOnKeystroke(true);

            // Allow the table to use an editor for the key stroke portions
            setDefaultEditor(KeyStrokeList.class, fKeyStrokeEditor);
            setDefaultRenderer(KeyStrokeList.class, new KeyStrokeRenderer(fTabActionHandler));

            // Make the table a special editor/renderer
            setDefaultEditor(ContextListModel.class, new ContextListEditor());
            setDefaultRenderer(ContextListModel.class, new ContextListRenderer());

            TableColumnModel columnModel = getColumnModel();
            TableColumn contextColumn = columnModel.getColumn(CONTEXT_LIST_COLUMN);

            contextColumn.setPreferredWidth(260);
            contextColumn.setHeaderValue(KeyBindingPanelUtils.lookup("conflictPanel.table.componentsHeader"));

            columnModel.getColumn(SHORTCUT_FIELD_COLUMN).setHeaderValue(KeyBindingPanelUtils.lookup("conflictPanel.table.shortcutHeader"));

            TableColumn conflictColumn = columnModel.getColumn(CONFLICT_COLUMN);

            conflictColumn.setHeaderValue(""); // There is no header for this column
            conflictColumn.setCellRenderer(new ConflictTableRenderer());

            // Set the width to allow for the conflict icon
            conflictColumn.setMaxWidth(KeyBindingPanelUtils.getConflictColumnWidth());

            getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    updateRemoveButtonState();
                }
            });

            if (KeyBindingPanelUtils.SPACING_IS_TIGHT) {
                setRowHeight(getRowHeight() + 1);
            }
        }

        // The viewport keeps the preferred width but is always three rows high
        @Override
        public Dimension getPreferredScrollableViewportSize() {
            final Dimension newSize = super.getPreferredScrollableViewportSize();
            // Three rows high, whatever the number of entries.
            return new Dimension((int)newSize.getWidth(), getRowHeight() * 3);
        }

        @Override
        // Shows the context popup when a cell of the context list column is edited
        public Component prepareEditor(TableCellEditor editor,
                                       int row,
                                       int column) {
            final Component result = super.prepareEditor(editor, row, column);

            if (column == CONTEXT_LIST_COLUMN) {
                // Focus moves to the popup, which is outside the table. Without this the edit
                // would end at once. It is switched back on once the list has focus.
                setTerminateEditOnFocusLost(false);
                showContextPopup(row, editor);
            }

            return result;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void removeEditor() {
            // Hide the context popup when editing of the context list column ends
            if (getEditingColumn() == CONTEXT_LIST_COLUMN) {
                hideContextPopup();
                // Restores the default that prepareEditor turned off for the popup.
                setTerminateEditOnFocusLost(true);
            }

            super.removeEditor();
        }

        @SuppressWarnings("deprecation")
        @Override
        public Component prepareRenderer(TableCellRenderer renderer,
                                         int row,
                                         int column) {
            Component bindingPanelCell = super.prepareRenderer(renderer, row, column);

            // Ensure the tool tip for only the conflict column is updated
            if (bindingPanelCell instanceof JComponent) {
                final JComponent tableHeader = (JComponent)bindingPanelCell;

                if (column == CONFLICT_COLUMN) {
                    assert (fActionBeingEdited != null) : "No shortcut table entries should exist if an action is not selected";
                    tableHeader.setToolTipText(KeyBindingPanelUtils.getConflictDescription(fManager,
                                                                                           fSetInProgress.getModifiableSet(),
                                                                                           fActionBeingEdited,
                                                                                           fShortcutTableModel.getShortcut(row),
                                                                                           addContextFollowingComponentsToList(fShortcutTableModel.getContextList(row)
                                                                                                                                                  .getSelectedContexts(),
                                                                                                                               fActionBeingEdited)));
                }
            }

            return bindingPanelCell;
        }

        private void setTerminateEditOnFocusLost(boolean newVal) {
            putClientProperty("terminateEditOnFocusLost", newVal);

        }

        /**
         * Display the popup for selecting individual components in the shortcut table.
         * 
         * @param row The row which the editor is to be placed in the table.
         * @param editor The editor into which the list will be placed.
         */
        private void showContextPopup(final int row,
                                      final TableCellEditor editor) {
            assert (editor instanceof ContextListEditor) : "Should only go into showContextPopup with a ContextListEditor "
                    + editor;
            final ContextListModel activeListModel = (ContextListModel)editor.getCellEditorValue();

            final Rectangle cellRect = fShortcutTable.getCellRect(row, CONTEXT_LIST_COLUMN, true);
            final MJScrollPane pane = new MJScrollPane();
            pane.setBorder(ACTIVE_EDITOR_BORDER);

            fContextCheckBoxList = new CheckBoxList(activeListModel) {
                @Override
                public Dimension getPreferredSize() {
                    // The width matches the cell, less the right inset of the scroll pane's border
                    final Dimension superPrefSize = super.getPreferredSize();
                    int rightInset = 0;

                    if (pane.getBorder() != null) {
                        // A plain CheckBoxList stands in as the component whose insets are read,
                        // which avoids calling back into this list while its own size is being
                        // worked out.
                        rightInset = pane.getBorder().getBorderInsets(new CheckBoxList()).right;
                    }

                    // Use a new preferred size based on the superPrefSize
                    return new Dimension(cellRect.width - rightInset, superPrefSize.height);
                }

                // Delegates the tab handling for the pop-up component to the tab action handler
                @Override
                protected void processKeyEvent(KeyEvent event) {
                    fTabActionHandler.handleKeyEvent(event);

                    if (!event.isConsumed()) {
                        super.processKeyEvent(event);
                    }
                }
            };

            fContextCheckBoxList.getAccessibleContext().setAccessibleName(CONTEX_LIST_ACC_NAME);

            final MJAbstractAction actionToHidePopup = new MJAbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    fShortcutTable.removeEditor();
                    fShortcutTable.requestFocusInWindow(); // We were being editied, so the user obviously wants focus
                }
            };

            fContextCheckBoxList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "hide-context-popup");
            // Not internationalized - internal API

            fContextCheckBoxList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "hide-context-popup");
            // Not internationalized - internal

            fContextCheckBoxList.getActionMap().put("hide-context-popup", actionToHidePopup);
            // Not internationalized - internal API

            // Ensure we don't tab the focus away from the list when using keyboard to navigate
            fContextCheckBoxList.setFocusTraversalKeysEnabled(false);

            for (int i : activeListModel.getSelectedIndexes()) {
                fContextCheckBoxList.getCheckModel().checkIndex(i);
            }

            pane.setViewportView(fContextCheckBoxList);

            // When the user moves the mouse out of the list, stop editing
            fContextCheckBoxList.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseExited(MouseEvent e) {
                    // Stop editing
                    editor.stopCellEditing();
                }
            });

            fContextCheckBoxList.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    // Deferred until the current event has been handled
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // Deferred so that the focus change which brought focus to the list is
                            // not itself taken as focus lost.
                            setTerminateEditOnFocusLost(true); // We now have focus, and should automatically stop editing if we
                                                               // move
                        }
                    });
                }
            });

            // Truncate the size of the popup based on the amount of contexts which exist
            fContextCheckBoxList.setVisibleRowCount(Math.min(10, activeListModel.getSize()));

            // Setup the bounds of the popup list
            Point pt = cellRect.getLocation();

            SwingUtilities.convertPointToScreen(pt, fShortcutTable);

            // The popup is shifted by the border insets so that the list sits over the cell, not
            // its border.
            final Insets insets = pane.getBorder().getBorderInsets(fContextCheckBoxList);

            // Determine the location of the popup
            if (PlatformInfo.isMacintosh()) {
                fContextPopup = MPopup.getResizablePopup(fShortcutTable, pane, pt.x - insets.left, pt.y - insets.top);
                final Window window = SwingUtilities.windowForComponent(pane);
                if (window != null) {
                    // On Mac the popup window is made focusable so the checkbox list can take
                    // keyboard focus.
                    window.setFocusableWindowState(true);
                }
            } else {
                fContextPopup = MPopup.getPopup(fShortcutTable, pane, pt.x - insets.left, pt.y - insets.top);
            }

            fContextPopup.show();

            // Request the focus of the context check box list once the popup has been shown
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fContextCheckBoxList.requestFocusInWindow();
                    fContextCheckBoxList.setSelectionInterval(0, 0);
                    // Select only the first item so the list has a visual focus marker
                }
            });
        }

        private void hideContextPopup() {
            assert (fContextPopup != null) : "Should not go into hiding the context popup if it is null";
            assert (fActionBeingEdited != null) : "The context popup should not have been displayed if no action is selected";
            final ActionData actionToCleanUp = fActionBeingEdited;

            // The edited cell is the cell that requires cleanup
            final TableCellEditor cellEditor = fShortcutTable.getCellEditor(); // Not guaranteed to be that which was passed into
                                                                              // showPopup
            assert cellEditor instanceof ContextListEditor : "Wrong editor type returned " + cellEditor;

            final int rowBeingEdited = fShortcutTable.getEditingRow();
            assert (rowBeingEdited != -1) : "We are removing the editor, so getEditingRow can not return -1";

            // Populate the editor again with whatever was put in
            try {
                // Suspend change events while the bindings are being updated
                fSetInProgress.suspendEventFiring();

                final KeyStrokeList customBinding = fShortcutTableModel.getShortcut(rowBeingEdited);
                final ContextListModel activeListModel = (ContextListModel)cellEditor.getCellEditorValue();
                // The checkbox list holds the user's new choice, while activeListModel still holds
                // the old selection that is compared against it below.
                final List<Context> selectedContexts = getCheckedContexts(activeListModel, rowBeingEdited);

                // The order of these checks matters. Still-shared is tested first because
                // wasNonSharedButNowIsShared is also true for the shared index itself.
                if (wasSharedShortcutAndStillIs(activeListModel, rowBeingEdited)) {
                    // This was originally shared and still is, so update the following state of the changed contexts

                    // Only contexts whose checked state changed need their following state updated
                    for (Context aTab : activeListModel.fAllContexts) {
                        // Only contexts whose checked state changed get their follows-global flag
                        // flipped. This avoids needless changes on the set while events are
                        // suspended.
                        if (activeListModel.fSelectedContexts.contains(aTab) != selectedContexts.contains(aTab)) {
                            fSetInProgress.changeFollowsGlobal(aTab, actionToCleanUp, selectedContexts.contains(aTab));
                        }
                    }

                    fShortcutTableModel.updateActionShortcut(rowBeingEdited, selectedContexts);

                    // Changes all other rows and transfigures them depending on changes
                    updateAllOtherRows(rowBeingEdited, actionToCleanUp);
                } else if (wasSharedShortcutButNoLongerIs(activeListModel, rowBeingEdited)) {
                    // This was original a shared shortcut, but changed its contexts

                    // This removes the global binding and adds it as a custom binding to each checked context
                    changeToNonGlobal(rowBeingEdited, getCheckedContexts(activeListModel, rowBeingEdited), actionToCleanUp);
                } else if (wasNonSharedButNowIsShared(activeListModel, rowBeingEdited)) {
                    // changeToGlobal reads the old contexts from the model before it stores the
                    // checked ones, so the custom binding is removed from the right places.
                    changeToGlobal(rowBeingEdited, getCheckedContexts(activeListModel, rowBeingEdited), actionToCleanUp);
                    // This was intended as a shared binding all along
                } else { // This is a custom shortcut which is changing contexts - if any custom binding exists, it must be
                         // changed
                    if (customBinding != null) {
                        // If the model's list does not contain the context, and the new list does, then the new icons selected
                        // must have this binding applied
                        for (Context aTab : activeListModel.getAllContexts()) {
                            // If model contains, but new list does not
                            if (activeListModel.getSelectedContexts().contains(aTab) && !selectedContexts.contains(aTab)) {
                                removeNonGlobalBinding(Arrays.asList(aTab), actionToCleanUp, rowBeingEdited, customBinding);
                                // If the construct model does not contain, and the selected contexts does
                            } else if (!activeListModel.getSelectedContexts().contains(aTab) && selectedContexts.contains(aTab)) {
                                addNonGlobalBinding(aTab, actionToCleanUp, rowBeingEdited, customBinding);
                            }
                        }
                    }

                    // Store the new list of selected contexts in the model
                    fShortcutTableModel.updateActionShortcut(rowBeingEdited, selectedContexts);
                }
            } finally {
                fSetInProgress.resumeEventFiring();
            }

            fContextPopup.hide();
        }
    }

    /** Used to store and talk to the model used for the JTable. */
    private class ShortcutTableModel extends AbstractTableModel {
        private List<ActionShortcut> fTableEntries = new LinkedList<ActionShortcut>(); // The column data for each row of the
                                                                                      // model

        /**
         * Clears the current row list of the model table, and obtains all the relevant keybindings for the tabs for a selected
         * action
         * 
         * @return The list of all action shortcuts for this action - this may be an empty list or a list with 1 or more empty
         *         entries.
         */
        List<ActionShortcut> updateSelectedAction() {
            // A fresh list replaces the old one, so the unmodifiable view handed out earlier keeps
            // the previous entries.
            fTableEntries = new LinkedList<ActionShortcut>();

            if (fActionBeingEdited != null) {
                final ActionData aSelectedAction = fActionBeingEdited;

                // Obtain all contexts for the specific action
                final Collection<Context> allComponents = getContextsNotFollowingComponentWithAction(aSelectedAction);

                // When no context supports the action, the table stays empty.
                if (!allComponents.isEmpty()) {
                    // Determine which components are being shared across children nodes
                    final List<Context> contextsWithGlobalShortcuts = new LinkedList<Context>();

                    for (Context tabID : allComponents) {
                        if (fSetInProgress.followsGlobalContext(tabID, aSelectedAction)) {
                            // This context follows the global bindings, so the shared shortcuts apply to it
                            contextsWithGlobalShortcuts.add(tabID);
                        } else {
                            // Not following, uninclude
                        }
                    }

                    // Each global binding becomes a shared table entry
                    for (KeyStrokeList globalKeyStroke : fSetInProgress.getActionGlobalKeyBindings(aSelectedAction)) {

                        // Create and add a new global table entry
                        fTableEntries.add(new ActionShortcut(globalKeyStroke, contextsWithGlobalShortcuts, allComponents, true));
                    }

                    // Add all other custom bindings for all children components
                    for (Context childComponent : allComponents) {
                        addNonGlobalBindings(fTableEntries, aSelectedAction, childComponent, allComponents);
                    }
                }
            }

            return Collections.unmodifiableList(fTableEntries);
        }

        /**
         * Adds the non-global bindings for a child to the table entries.
         * 
         * @param entriesSoFar The entries already collected by the model.
         * @param parentTab The action which has been selected.
         * @param childComponent The non-global binding tab
         * @param allComponents The list of all possible components.
         */
        private void addNonGlobalBindings(List<ActionShortcut> entriesSoFar,
                                          ActionData parentTab,
                                          Context childComponent,
                                          Collection<Context> allComponents) {
            for (KeyStrokeList childBinding : fSetInProgress.getNonGlobalKeyBindings(childComponent, parentTab)) {
                boolean add = true;

                // Determine if the binding has already been added to the table
                for (ActionShortcut currAction : entriesSoFar) {
                    // If this action shortcut entry is standard non-shared entry with the same binding, then add on this entry
                    if (!currAction.isSharedShortcut() && currAction.getShortcut().equals(childBinding)) {
                        add = false;

                        // Add this child to that array
                        currAction.addEntryToSelectedContexts(childComponent);

                        // Stop looking through the additional enteries
                        break;
                    }
                }

                if (add) {
                    entriesSoFar.add(new ActionShortcut(childBinding,
                                                        Arrays.asList(childComponent),
                                                        allComponents,
                                                        false));
                }
            }
        }

        /**
         * Adds a new, empty entry to the table. It is shared if there is no entry yet or the shared entry has all the candidate
         * contexts selected, and the contexts selected by default are those which support the action and do not follow another
         * component.
         * 
         * @param selectedAction The action being edited.
         * @return the index of the new table entry.
         */
        int addNewEntryToTable(final ActionData selectedAction) {
            // All components is all the contexts which support this action and do not follow the parent components
            LinkedList<Context> candidateComponents = new LinkedList<Context>(getContextsNotFollowingComponentWithAction(selectedAction));

            // Figure out if this shortcut should be shared or if it should be custom
            boolean isShared = !hasSharedEntry()
                    || containsSameElements(getSharedEntry().getSelectedContexts(), candidateComponents);

            // Create and model the new shortcut entry - the shortcut for a new entry shall be null
            ActionShortcut newEntry = new ActionShortcut(null, candidateComponents, candidateComponents, isShared);

            fTableEntries.add(newEntry);

            // Modify the table model to reflect the change in model state

            fKeyStrokeEditor.addNewField(newEntry);
            int newRow = fTableEntries.size() - 1;
            fireTableRowsInserted(newRow, newRow);

            return newRow;
        }

        /**
         * Removes the data in the table model and sends out the model change, as well as removing any UI editor data that is
         * consequently invalid.
         * 
         * @param row The row which is to be deleted from the table
         */
        void removeEntryFromTable(final int row) {
            assert row < fTableEntries.size() : "Specified row is out of range";
            fTableEntries.remove(row);
            // Editor fields are kept in parallel with the rows by index, so both lists must shrink
            // together.
            fKeyStrokeEditor.removeField(row);

            // Fire a table rows deleted event
            fireTableRowsDeleted(row, row);
        }

        public int getRowCount() {
            return fTableEntries.size();
        }

        public int getColumnCount() {
            return 3;
        }

        @SuppressWarnings("deprecation")
        @Override
        public Class getColumnClass(int columnIndex) {
            return (columnIndex == SHORTCUT_FIELD_COLUMN) ? KeyStrokeList.class
                                                         : ((columnIndex == CONTEXT_LIST_COLUMN) ? ContextListModel.class
                                                                                                : String.class);
        }

        public Object getValueAt(int rowIndex,
                                 int columnIndex) {
            // Return the bindings for the shortcut column and a list of selected contexts for each action - the string is a
            // dummy placeholder
            return (columnIndex == SHORTCUT_FIELD_COLUMN) ? getShortcut(rowIndex)
                                                         : ((columnIndex == CONTEXT_LIST_COLUMN) ? getContextList(rowIndex) : "");
        }

        @Override
        public boolean isCellEditable(int rowIndex,
                                      int columnIndex) {
            return columnIndex != CONFLICT_COLUMN;
        }

        /**
         * Updates the table model so that the specified row reflects the new context selection.
         * 
         * @param rowIndex the index of the row for which the selected contexts is to be modified.
         * @param newlySelectedContexts the list of features corresponding to the rows binding.
         */
        void updateActionShortcut(int rowIndex,
                                  List<Context> newlySelectedContexts) {
            fTableEntries.get(rowIndex).setSelectedContexts(newlySelectedContexts);
        }



        /**
         * Updates the table model so that the specified row reflects becoming a shared shortcut or not.
         * 
         * @param rowIndex the index of the row for which the selected contexts is to be modified.
         * @param isShared Whether this is now a shared shortcut.
         */
        void updateSharedProperty(int rowIndex,
                                  boolean isShared) {
            fTableEntries.get(rowIndex).setIsSharedShortcut(isShared);
        }

        /**
         * Obtains the value of the keybinding for the specified row in the table model.
         * 
         * @param rowIndex the row of interest/
         * @return the key-stroke list or null.
         */
        KeyStrokeList getShortcut(int rowIndex) {
            return fTableEntries.get(rowIndex).getShortcut();
        }

        /**
         * Obtains the list model which represents the selected contexts for the specified row in the table model.
         * 
         * @param rowIndex the row of interest/
         * @return the list model.
         */
        ContextListModel getContextList(int rowIndex) {
            return fTableEntries.get(rowIndex).fContextListModel;
        }

        /**
         * Obtains the first entry in the list model that represents the shared shortcut.
         * 
         * @return the shared entry model, or null.
         */
        ContextListModel getSharedEntry() {
            return (hasSharedEntry()) ? getContextList(getKnownSharedIndex())
                                     : null;
        }

        /**
         * Determines whether the table contains a shared shortcut entry.
         * 
         * @return the truth that there exists a shared list entry.
         */
        boolean hasSharedEntry() {
            // Any row at all counts as a shared entry, because row 0 is taken to be the shared
            // one. So "no shared entry" means only that the table is empty.
            return getRowCount() > 0;
        }

        /**
         * Obtains the index which is known to be the shared index for an entry.
         * 
         * @return the known index which is shared.
         */
        int getKnownSharedIndex() {
            // Row 0 is always treated as the shared entry: selectedActionChanged puts every global
            // binding first, so the shared rows, if any, lead the table. Moving the shared index
            // would break every rule that compares a row against the shared entry.
            return 0;
        }



        /**
         * Collects all of the contexts which support the specified action, and do not follow the component being edited.
         * 
         * @param selectedAction The action whose contexts are to be found.
         * @return A list of contexts which support this action and are not strictly a child of another tab.
         */
        @SuppressWarnings("unchecked")
        private List<Context> getContextsNotFollowingComponentWithAction(final ActionData selectedAction) {
            Collection<Context> allComponentsWithAction = (Collection<Context>) (Collection) fManager.getContextsWithAction(selectedAction);
            final List<Context> candidateComponents = new ArrayList<Context>();

            for (Context toBeBinded : allComponentsWithAction) {
                // Contexts that follow another component are left out, because they take their
                // bindings from the context they follow.
                if (!fSetInProgress.getFollowsComponentContext(toBeBinded, selectedAction)) {
                    candidateComponents.add(toBeBinded);
                }
            }
            return candidateComponents;
        }
    }

    /** Used to store the list of contexts for a specific row in the table model. */
    private static class ContextListModel extends AbstractListModel {
        private final List<Context> fAllContexts; // The list of contexts
        private List<Context> fSelectedContexts; // The set of contexts that are currently checked
        private boolean fIsSharedShortcut; // Whether this is a shared shortcut

        /** Constructs a list model from the list of all tab IDs appropriate for context. */
        private ContextListModel(Collection<Context> allContexts,
                                 List<Context> selectedContexts,
                                 boolean isShared) {
            fAllContexts = new ArrayList<Context>(allContexts);

            // Sorting fixes the order of the checkboxes, so checked indexes map back to contexts
            // in a stable way.
            Collections.sort(fAllContexts);
            setSelectedContexts(selectedContexts);

            this.fIsSharedShortcut = isShared;
        }



        /**
         * Returns all the contexts which this shortcut list might be applied to. Unmodifiable.
         * 
         * @return The unmodifiable list of contexts this shortcut list may be applied to.
         */
        List<Context> getAllContexts() {
            return Collections.unmodifiableList(fAllContexts);
        }

        /**
         * Returns all of the contexts which this list is selected for. Unmodifiable.
         * 
         * @return The unmodifiable list of contexts this shortcut list applies to.
         */
        List<Context> getSelectedContexts() {
            return Collections.unmodifiableList(fSelectedContexts);
        }

        /** Sets the list of selected contexts for the list model. */
        void setSelectedContexts(List<Context> selectedContextsCopy) {
            assert fAllContexts.containsAll(selectedContextsCopy) : "The selected contexts should be a subset of all contexts";

            // The caller's list is wrapped, not copied. Later changes to that list show through.
            fSelectedContexts = Collections.unmodifiableList(selectedContextsCopy);
        }

        /** Adds a new context onto the current list model for this shortcut */
        void addSelectedContext(Context addContext) {
            assert getAllContexts().contains(addContext) : "The specified context must be in the list of all contexts supporting this action";

            // A new list is built because fSelectedContexts is an unmodifiable view.
            final List<Context> newContextList = new ArrayList<Context>(fSelectedContexts);
            newContextList.add(addContext);
            fSelectedContexts = Collections.unmodifiableList(newContextList);
        }

        /** Obtains the index of all the selected contexts for a component. */
        List<Integer> getSelectedIndexes() {
            List<Integer> result = new ArrayList<Integer>();

            for (int i = 0; i != fAllContexts.size(); i++) {
                if (fSelectedContexts.contains(fAllContexts.get(i))) {
                    result.add(i);
                }
            }

            return result;
        }

        @Override
        public String toString() {
            // "All contexts" is shown only when there is more than one context. A single context
            // is named instead.
            return ((fSelectedContexts.containsAll(fAllContexts) && fAllContexts.size() > 1)) ? KeyBindingPanelUtils.lookup("contextList.allContexts")
                                                                                             : KeyBindingPanelUtils.makeContextList(fSelectedContexts);
        }

        public int getSize() {
            return fAllContexts.size();
        }

        public String getElementAt(int index) {
            return fAllContexts.get(index).getName();
        }
    }



    /**
     * Renderer for the context list column. Displays a formatted list of selected components for specific row in table, with a
     * drop down arrow on the right.
     * <pre> 
     * ----------------------------------
     * | Editor Tab Components       | v |
     * | Code | Figures              |^^^|
     * ----------------------------------
     * </pre>
     */
    public static class ContextListRenderer extends DefaultTableCellRenderer {
        @SuppressWarnings("deprecation")
        @Override
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {
            JComponent result = (JComponent)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            result.setOpaque(false);
            result.setForeground(KeyBindingPanelUtils.getTableForegroundColor(table, isSelected));
            MJLabel arrow = new MJLabel(MiscellaneousIcon.DROP_DOWN_ARROW_5x3.getIcon());
            arrow.setOpaque(false);
            arrow.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
            MJPanel panel = new MJPanel(new BorderLayout());
            panel.setBackground(KeyBindingPanelUtils.getTableBackgroundColor(table, row, isSelected));
            panel.add(result, BorderLayout.WEST);
            panel.add(arrow, BorderLayout.EAST);

            return panel;
        }
    }

    /**
     * Cell editor used when a row is being edited. However, the editor does not actually do anything. The popup is displayed
     * separately from the cell editing performed by the table.
     */
    private static class ContextListEditor extends AbstractCellEditor implements TableCellEditor {
        private ContextListModel fCurrentValue; // The value of whatever was passed into getTableCellEditorComponent

        @SuppressWarnings("deprecation")
        @Override
        public Component getTableCellEditorComponent(JTable table,
                                                     Object value,
                                                     boolean isSelected,
                                                     int row,
                                                     int column) {
            fCurrentValue = (ContextListModel)value;

            final MJLabel result = new MJLabel(fCurrentValue.toString());
            result.setFocusable(false);

            return result;
        }

        @Override
        public ContextListModel getCellEditorValue() {
            return fCurrentValue;
        }
    }

    /** Provides the UI behavior for rendering the conflict detected warnings for rows in the shortcut modifier table. */
    private class ConflictTableRenderer extends KeyBindingPanelUtils.ConflictRenderer {
        @Override
        public KeyBindingPanelUtils.ConflictType getConflictType(int row) {
            assert (fActionBeingEdited != null) : "No entries should exist in the table if an action is not selected";

            return KeyBindingPanelUtils.getConflictType(fManager, fSetInProgress.getModifiableSet(), fActionBeingEdited,
                                                        fShortcutTableModel.getShortcut(row),
                                                        addContextFollowingComponentsToList(fShortcutTableModel.getContextList(row).getSelectedContexts(),
                                                                                            fActionBeingEdited));
        }
    }

    /**
     * Allows the context checkbox list to be selected or changed programmatically for a cell and a row - edit state persists if
     * the list is in the editing mode but unchanged.
     * 
     * @param selectedContext The context to change the selection status for.
     * @param newSelectedState The new checked state of the checkbox.
     * @param row The row to activate the context list on.
     */
    void setContextSelected(Context selectedContext,
                            boolean newSelectedState,
                            int row) {
        // We should always end up editing the row
        TableCellEditor cellEditor = selectCellAndEdit(row, CONTEXT_LIST_COLUMN);

        // selectCellAndEdit must start a context-list edit here, which also opens the popup and
        // creates fContextCheckBoxList.
        assert cellEditor instanceof ContextListEditor;

        // The checkbox list itself is changed, so that stopping the edit picks up the change
        final ContextListModel activeListModel = (ContextListModel)cellEditor.getCellEditorValue();

        for (int index = 0; index != activeListModel.getAllContexts().size(); index++) {
            if (activeListModel.getAllContexts().get(index).equals(selectedContext)) {
                // This is the component which should either be marked as selected, or as not selected
                if (newSelectedState) {
                    assert !activeListModel.getSelectedContexts()
                                           .contains(selectedContext) : "Context is already selected";
                    assert !fContextCheckBoxList.getCheckModel().isIndexChecked(index) : "Checkbox list is already selected";
                    fContextCheckBoxList.getCheckModel().checkIndex(index);
                } else {
                    assert activeListModel.getSelectedContexts().contains(selectedContext) : "Context isn't selected";
                    assert fContextCheckBoxList.getCheckModel().isIndexChecked(index) : "Checkbox list should be selected";
                    fContextCheckBoxList.getCheckModel().uncheckIndex(index);
                }
            }
        }

        // Stops the edit and updates the model's cell end state.
        fShortcutTable.editingStopped(null);
    }

    /** Method used to change the value in a row while also selecting it. */
    void changeBinding(KeyStrokeList list,
                       int rowIndex) {
        // This will ensure we get the focus
        TableCellEditor cellEditor = selectCellAndEdit(rowIndex, SHORTCUT_FIELD_COLUMN);

        assert cellEditor instanceof KeyStrokeEditor : "Editor is wrong " + cellEditor;
        ((KeyStrokeEditor)cellEditor).fActiveField.typeKeyBinding(list);
    }

    KeyStrokeList getBinding(int rowIndex) {
        return (KeyStrokeList)fShortcutTable.getValueAt(rowIndex, SHORTCUT_FIELD_COLUMN);
    }

    void clearGlobalBinding() {
        // Row 0 is the shared row, so clearing it removes a global binding.
        changeBinding(null, 0);
    }

    int getShortcutTableNumRows() {
        return fShortcutTable.getRowCount();
    }

    private TableCellEditor selectCellAndEdit(int row,
                                              int column) {
        fShortcutTable.setRowSelectionInterval(row, row);
        fShortcutTable.setColumnSelectionInterval(column, column);
        fShortcutTable.editCellAt(row, column);
        return fShortcutTable.getCellEditor();
    }

    boolean isAddButtonEnabled() {
        return fAddButton.isEnabled();
    }

    boolean isDeleteButtonEnabled() {
        return fRemoveButton.isEnabled();
    }

    void addNewBinding(KeyStrokeList list) {
        assert isAddButtonEnabled() : "Can't add a new binding if the add button is disabled";
        int numRows = fShortcutTable.getRowCount();
        fAddButton.doClick();
        assert fShortcutTable.getRowCount() > numRows : "A row should have been added to the table after pressing the add button";

        changeBinding(list, fShortcutTable.getRowCount() - 1);
    }

    void deleteBinding() {
        assert isDeleteButtonEnabled() : "Can't delete the binding if the delete button is disabled";

        int numRows = fShortcutTable.getRowCount();
        assert numRows > 0 : "Must be at least one row to delete";

        fRemoveButton.doClick();
        // The remove button's handler is expected to take out exactly one row.
        assert fShortcutTable.getRowCount() <= (numRows - 1) : "A row should have been deleted to the table after pressing the add button";
    }

    void selectKeybindingEntry(int row) {
        fShortcutTable.setRowSelectionInterval(row, row);
    }

}
