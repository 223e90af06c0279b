/*
 * Shows and edits the keyboard shortcuts of one selected action in a three-column table (conflict
 * marker, shortcut field, context list) and keeps that table in step with a KeyBindingSetEntry.
 * selectedActionChanged rebuilds the ShortcutTableModel rows from the entry and hands them to
 * KeyStrokeEditor, whose per-row fields must stay index-aligned with the model's rows. Edits reach
 * the entry along three paths: typing in a shortcut field goes through acceptNewBinding, closing
 * the context popup goes through hideContextPopup, and the Add and Remove buttons add or delete
 * rows; each path writes between suspendEventFiring and resumeEventFiring. Row 0 is treated as the
 * shared (global) shortcut, and other rows switch between global and per-context bindings
 * depending on whether their contexts match row 0's. Plain Tab and Shift+Tab pressed inside
 * editors are routed through a TabActionHandler to table-level actions, which move focus out of
 * the table at its first and last cells.
 */
package com.mathworks.mlwidgets.prefs.binding;

import com.jidesoft.shortcut.KeyboardShortcut;
import com.jidesoft.shortcut.ShortcutField;
import com.jidesoft.swing.OverlayTextField;
import com.mathworks.common.icons.MiscellaneousIcon;
import com.mathworks.mwswing.ControlKeyOverride;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MPopup;
import com.mathworks.mwswing.PopupListener;
import com.mathworks.mwswing.binding.ActionData;
import com.mathworks.mwswing.binding.Context;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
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
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.DefaultFocusManager;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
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
 * The ShortcutModifierPanel allows the user to add, remove and modify
 * keyboard shortcuts for a given action. It displays the
 * conflict types between different shortcuts, and displays the list of 
 * shortcuts currently in use for this action along with a list describing
 * which contexts each entry should be enabled for. It extracts the shortcut
 * information for a given action directly from the KeyBindingSetEntry.
 *
 */
class ShortcutModifierPanel {

    /**
     * Root component built by layoutPanel and handed out by getComponent; it wraps the label, the
     * table and the Add/Remove button group.
     */
    private final JComponent fPanel;
    private final MJTable fShortcutTable;
    private final ShortcutTableModel fShortcutTableModel;
    private final KeyBindingManager fManager;
    /**
     * Entry that every edit writes to; selectedActionChanged sets it, and it must be set before
     * any row exists, because the model, the renderers and the accessible text provider all read
     * it.
     */
    private KeyBindingSetEntry fSetInProgress;
    /**
     * Text used by the model listener to build the table label; when it is null the label shows
     * the "select an action" prompt instead of a title.
     */
    private String fSelectedActionName;
    /**
     * Popup that holds the context checkbox list while a context cell is being edited;
     * showContextPopup creates it and hideContextPopup hides it.
     */
    private MPopup fContextPopup;
    /**
     * Recreated every time the popup opens, on the edited row's ContextListModel, so its checked
     * indices are positions in that row's sorted fAllContexts; getCheckedContexts depends on this
     * mapping.
     */
    private CheckBoxList fContextCheckBoxList;
    /**
     * Null when no action is selected; the Add button is disabled in that state, and most editing
     * paths assert that it is non-null.
     */
    private ActionData fActionBeingEdited;
    
    private final MJLabel fTableLabel = new MJLabel();
    /**
     * Single editor shared by every row of the shortcut column; it keeps one persistent field per
     * row.
     */
    private final KeyStrokeEditor fKeyStrokeEditor;
    private final MJButton fAddButton = new MJButton(MiscellaneousIcon.ADD_ENTRY.getIcon());
    private final MJButton fRemoveButton = new MJButton(MiscellaneousIcon.REMOVE_ENTRY.getIcon());
    /**
     * Both Tab actions are assigned inside the ShortcutTable constructor, which runs in this
     * class's constructor, so they exist before any key event can reach fTabActionHandler.
     */
    private Action fTabAction;
    private Action fShiftTabAction;
    /**
     * Shared by the editor fields, the renderer fields and the checkbox list so that Tab behaves
     * the same in every cell.
     */
    private final TabActionHandler fTabActionHandler;

    /**
     * Column indices for the three model columns; getColumnCount, getColumnClass, getValueAt and
     * the column setup in ShortcutTable all rely on this order.
     */
    private static final int CONFLICT_COLUMN = 0;
    private static final int SHORTCUT_FIELD_COLUMN = 1;
    private static final int CONTEXT_LIST_COLUMN = 2;
    
    /**
     * One-pixel line in the list selection colour, marking editors as editable; the renderer
     * matches its left inset so text does not shift when a cell switches into edit mode.
     */
    private static final Border ACTIVE_EDITOR_BORDER = BorderFactory.createLineBorder(UIManager.getColor("List.selectionBackground"), 1);
    private static final Border FOCUS_CELL_BORDER = UIManager.getBorder("Table.focusCellHighlightBorder");
    
    /**
     * Accessible names returned for the context and shortcut cells, and also set on the checkbox
     * list and the shortcut fields.
     */
    private static final String CONTEX_LIST_ACC_NAME = "Selectable list of tools with action";
    private static final String SHORTCUT_FIELD_ACC_NAME = "Field for typing keyboard shortcut";
    
    ShortcutModifierPanel(KeyBindingManager manager) {
        fManager = manager;
        // Only Tab or Shift+Tab with no other modifier is intercepted; any other key, including
        // Ctrl+Tab (which the text field records as a keystroke), passes through unconsumed to
        // normal processing.
        fTabActionHandler = new TabActionHandler() {
            public void handleKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_TAB && (event.getModifiers() == 0 || event.getModifiers() == KeyEvent.SHIFT_MASK)) {
                    // Consuming the event stops the field or list from handling it; removing the
                    // editor ends the edit, and for the context column that also commits the
                    // popup's checkboxes through the removeEditor override.
                    event.consume();
                    fShortcutTable.removeEditor();
                    final boolean isShiftTab = event.getModifiers() == KeyEvent.SHIFT_MASK;
                    if (isShiftTab || !isLastCellSelected()) { // Tabbing forward from the last cell is left to fTabAction
                        // Focus goes back to the table first so the table's traversal action moves
                        // the cell selection from the table itself rather than from the closed
                        // editor.
                        fShortcutTable.requestFocusInWindow();
                    }
                    (isShiftTab ? fShiftTabAction : fTabAction).actionPerformed(new ActionEvent(fShortcutTable, 0, event.toString()));
                }
            }
        };
        
        // Fires when the active shortcut field's keystrokes change, and writes the new binding
        // into the entry for the row that is being edited or is selected.
        fKeyStrokeEditor = new KeyStrokeEditor(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                final int editingRow = getActiveRowIndex();
                // getActiveRowIndex returns -1 when no row is selected or being edited, and in
                // that case the change is ignored.
                if (editingRow != -1) {
                    acceptNewBinding(editingRow);
                    // Now re-select the changed row
                    fShortcutTable.getSelectionModel().setSelectionInterval(editingRow, editingRow);
                }
            }
        }, fTabActionHandler);
        fShortcutTableModel = new ShortcutTableModel();
        // Refreshes the label on every model change; selectedActionChanged sets
        // fSelectedActionName before it fires fireTableDataChanged so this listener sees the new
        // name.
        fShortcutTableModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent event) {
                final String title;
                if (fSelectedActionName == null) {
                    title = KeyBindingPanelUtils.lookup("shortcutPanel.selectAction");
                } else {
                    title = MessageFormat.format(KeyBindingPanelUtils.lookup("shortcutPanel.Title"), fSelectedActionName);
                }
                fTableLabel.setText(title);
            }
        });
        
        // The ShortcutTable constructor installs fKeyStrokeEditor and fTabActionHandler and
        // assigns the Tab actions, so both must be created before this line.
        fShortcutTable = new ShortcutTable(fShortcutTableModel);
        
        // Screen readers get the conflict description for the conflict column and fixed names for
        // the other two columns.
        final AccessibleTextProvider tableTextProvider = new AccessibleTextProvider() {
            public String getAccessibleText(int row, int column) {
                if (column == CONFLICT_COLUMN) {
                    // The context list passed on also contains contexts that follow one of the
                    // row's selected contexts (see addContextFollowingComponentsToList), so
                    // conflicts in those contexts are reported too.
                    return KeyBindingPanelUtils.getConflictDescription(fManager, fSetInProgress.getModifiableSet(), fActionBeingEdited, 
                                              fShortcutTableModel.getShortcut(row), 
                                              addContextFollowingComponentsToList(fShortcutTableModel.getContextList(row).getSelectedContexts(), fActionBeingEdited));
                } else if (column == CONTEXT_LIST_COLUMN) {
                    return CONTEX_LIST_ACC_NAME;
                }
                return SHORTCUT_FIELD_ACC_NAME;
            }
        };
        fShortcutTable.setAccessibleTextProvider(tableTextProvider);

        // Built only once the table exists, because layoutPanel places fShortcutTable in the
        // panel.
        fPanel = layoutPanel();
        fAddButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                addNewShortcut();
            }
        });
        fAddButton.getAccessibleContext().setAccessibleName("Add new shortcut");
        // Deletes the active row from the table and its bindings from the entry; the binding and
        // contexts are read before the row is removed because removal shifts every later row up by
        // one index.
        fRemoveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                final int selectedRow = getActiveRowIndex();
                assert selectedRow != -1 : "The remove button should be disabled if there is no selection";
                assert fActionBeingEdited != null : "The remove button should be disabled if no action is selected";
                final ActionData actionToRemoveFrom = fActionBeingEdited;
                final KeyStrokeList oldBinding = fShortcutTableModel.getShortcut(selectedRow);
                final ContextListModel selectedContexts = fShortcutTableModel.getContextList(selectedRow);
                
                // Removing the row from the model also drops the editor field at the same index,
                // so the checks below already see the shortened table.
                fShortcutTableModel.removeEntryFromTable(selectedRow);
                try {
                    // Event firing is suspended across the several entry changes and always
                    // resumed in the finally block, even if one of the calls throws.
                    fSetInProgress.suspendEventFiring();
                    // A shared row owns a global binding, which is removed; a row without a
                    // binding (one not yet typed) has nothing to remove in the entry.
                    if (selectedContexts.fIsSharedShortcut) {
                        if (oldBinding != null) {
                            fSetInProgress.removeGlobalBinding(oldBinding, actionToRemoveFrom);
                        }
                        // Promote the non-shared entry now at the shared index to the shared entry
                        if (fShortcutTable.getRowCount() > 0 && 
                            selectedRow == fShortcutTableModel.getKnownSharedIndex() && 
                            !fShortcutTableModel.fTableEntries.get(selectedRow).isSharedShortcut()) {

                            // The new shared index is the newly shared entry
                            final List<Context> followedContexts = fShortcutTableModel.fTableEntries.get(selectedRow).getSelectedContexts();
                            // changeToGlobal moves that row's binding from per-context to global
                            // and marks it shared.
                            changeToGlobal(selectedRow, followedContexts, actionToRemoveFrom);

                            // Every other row is then compared with the new row 0. Example: with
                            // rows [A shared {X,Y}, B non-shared {X}, C shared {X,Y}], deleting A
                            // promotes B to global with {X}, and C, whose contexts no longer
                            // match, is turned non-global.
                            updateAllOtherRows(selectedRow, actionToRemoveFrom);
                        }
                    } else {
                        // A non-shared row holds a custom binding in each of its selected
                        // contexts, so each one is removed separately.
                        if (oldBinding != null) {
                            for (Context contextToRemove : selectedContexts.getSelectedContexts()) {
                                fSetInProgress.removeCustomKeyBinding(oldBinding, contextToRemove, actionToRemoveFrom);
                            }
                        }
                    }
                } finally {
                    fSetInProgress.resumeEventFiring();
                }
                

                // Example: deleting row 2 of three leaves two rows, and min(2, 1) selects row 1;
                // deleting row 0 of three selects the new row 0.
                if (fShortcutTable.getRowCount() > 0) {
                    // Select the row now at the removed index, or the last row if the last entry was removed
                    final int newSelectedRow = Math.min(selectedRow, fShortcutTable.getRowCount() - 1);
                    fShortcutTable.setRowSelectionInterval(newSelectedRow, newSelectedRow);
                    // Focus stays on the Remove button so repeated presses keep deleting rows.
                    fRemoveButton.requestFocusInWindow();
                }
            }
        });
        fRemoveButton.getAccessibleContext().setAccessibleName("Delete selected shortcut");
    }
    
    JComponent getComponent() {
        return fPanel;
    }

    
    /**
     * Changes the ActionData that this panel is modifying the shortcuts of. 
     * @param newAction The ActionData whose shortcuts should be displayed and edited.
     *        This value may be null.
     * @param setToEdit The KeyBindingSetEntry whose shortcuts should be modified.
     *        This parameter should never be null.
     */
    void selectedActionChanged(ActionData newAction, KeyBindingSetEntry setToEdit) {
        // The entry and the action are stored before updateSelectedAction runs, because it reads
        // both to rebuild the rows; the rebuilt rows are passed straight to the editor so that its
        // fields line up with them.
        assert setToEdit != null : "KeyBindingSetEntry cannot be null";
        fSetInProgress = setToEdit;
        fActionBeingEdited = newAction;
        fTableLabel.setToolTipText(newAction == null ? "": KeyBindingPanelUtils.getActionDescription(newAction));
        fKeyStrokeEditor.populateShortcutFields(fShortcutTableModel.updateSelectedAction());

        // The name is set before fireTableDataChanged so the model listener builds the label from
        // the new action.
        fSelectedActionName = (newAction != null ? newAction.getPreferencePanelLabel() : null);
        fShortcutTableModel.fireTableDataChanged();
        
        // Add works only with a selected action, and Remove depends on selection, which the data
        // change may have cleared.
        fAddButton.setEnabled(fActionBeingEdited != null);
        updateRemoveButtonState();
    }
    
    /**
     * Forces an update of the conflict column for all rows in the shortcut panel.
     */
    void setChanged() {
        // Fires one cell update per row in the conflict column so the renderer recomputes
        // conflicts; with zero rows nothing is fired.
        for (int i = 0; i < fShortcutTable.getRowCount(); i++) {
            fShortcutTableModel.fireTableCellUpdated(i, ShortcutModifierPanel.CONFLICT_COLUMN);
        }
    }
    
    /**
     * Appends a row with no binding, which leaves the entry unchanged until a shortcut is typed,
     * then starts editing its shortcut field.
     */
    void addNewShortcut() {
        assert fActionBeingEdited != null : "This method should not be called if no action is selected";
        final int newRow = fShortcutTableModel.addNewEntryToTable(fActionBeingEdited);
        editRowEntry(newRow);
    }
    
    /**
     * Starts editing the first shortcut in the table.
     */
    void editFirstShortcut() {
        assert fActionBeingEdited != null : "This method should not be called if no action is selected";
        assert fShortcutTable.getRowCount() > 0 : "This method should not be called if no shortcuts exist";
        
        final int firstRow = 0;
        editRowEntry(firstRow);
    }

    private JPanel layoutPanel() {
        fAddButton.setName("AddShortcutButton");
        fRemoveButton.setName("RemoveShortcutButton");
        // Delegates layout to KeyBindingPanelUtils, grouping the two buttons as one utility button
        // group under the table.
        return KeyBindingPanelUtils.layoutTablePanel(fTableLabel, fShortcutTable, ButtonFactory.makeComponentUtilityButtonGroup(new AbstractButton[] { fAddButton, fRemoveButton }), false);
    }
    
    /**
     * @return The index of the row that is currently being edited. The index of the
     *         selected row is returned if no editing is occuring. The index -1 is
     *         returned if no row is being edited or selected.
     */
    private int getActiveRowIndex() {
        // Both getters return -1 when nothing is selected or edited, so the larger value picks
        // whichever is set. Example: selected -1 and editing 2 gives 2; when both are set, the
        // larger index is returned.
        return Math.max(fShortcutTable.getSelectedRow(), fShortcutTable.getEditingRow());
    }
    
    private void updateRemoveButtonState() {
        // Remove is enabled while any row is selected or any cell is being edited.
        fRemoveButton.setEnabled(fShortcutTable.getSelectedRowCount() > 0 || fShortcutTable.isEditing());
    }
    
    /**
     * Moves a row's binding from per-context to global: the global binding is added with this
     * row's priority, and the custom binding is removed from each context the row currently holds.
     * Those old contexts are read before updateActionShortcut replaces them with selectedContexts.
     * A row without a binding only has its flag and contexts changed.
     */
    private void changeToGlobal(int rowToChange, List<Context> selectedContexts, ActionData actionData) {
        final KeyStrokeList currentBinding = fShortcutTableModel.getShortcut(rowToChange);
        if (currentBinding != null) {
            addGlobalBinding(actionData, rowToChange, currentBinding);
            for (final Context oldContext : fShortcutTableModel.getContextList(rowToChange).getSelectedContexts()) {
                fSetInProgress.removeCustomKeyBinding(currentBinding, oldContext, actionData);
            }
        }
        fShortcutTableModel.updateSharedProperty(rowToChange, true);
        fShortcutTableModel.updateActionShortcut(rowToChange, selectedContexts);
    }
    
    /**
     * Reverse of changeToGlobal: the global binding is removed and a custom binding is added in
     * each new context. The row is still flagged shared while addNonGlobalBinding runs, but that
     * method always includes the row it prioritizes, so its binding is still ordered correctly.
     */
    private void changeToNonGlobal(int rowToChange, List<Context> selectedContexts, ActionData actionData) {
        final KeyStrokeList currentBinding = fShortcutTableModel.getShortcut(rowToChange);
        if (currentBinding != null) {
            fSetInProgress.removeGlobalBinding(currentBinding, actionData);
            for (final Context newContext : selectedContexts) {
                addNonGlobalBinding(newContext, actionData, rowToChange, currentBinding);
            }
        }
        fShortcutTableModel.updateSharedProperty(rowToChange, false);
        fShortcutTableModel.updateActionShortcut(rowToChange, selectedContexts);
    }
    
    /**
     * Rechecks every row except triggerRow against the shared row 0 and converts rows whose shared
     * state no longer matches; rows that already match are left alone.
     */
    private void updateAllOtherRows(int triggerRow, ActionData actionData) {
        for (int row = 0; row != fShortcutTableModel.getRowCount(); row++) {
            if (row != triggerRow) {
                ContextListModel contextList = fShortcutTableModel.getContextList(row);

                // The empty branch stops a still-shared row from falling through to the conversion
                // checks below.
                if (wasSharedShortcutAndStillIs(contextList, row)) {
                    // No change
                } else if (wasSharedShortcutButNoLongerIs(contextList, row)) {
                    changeToNonGlobal(row, contextList.getSelectedContexts(), actionData);
                } else if (wasNonSharedButNowIsShared(contextList, row)) {
                    changeToGlobal(row, contextList.getSelectedContexts(), actionData);
                } 
            }
        }
    }
    
    /**
     * True for a row flagged shared that is either row 0 itself or has the same set of contexts as
     * row 0.
     */
    private boolean wasSharedShortcutAndStillIs(ContextListModel contextList, int row) {
        return (contextList.fIsSharedShortcut) && 
                (row == fShortcutTableModel.getKnownSharedIndex() || selectedEntriesSameAsShared(contextList, row));
    }
    
    /**
     * True for a row flagged shared that is not row 0 and whose contexts now differ from row 0's.
     */
    private boolean wasSharedShortcutButNoLongerIs(ContextListModel contextList, int row) {
        return (contextList.fIsSharedShortcut) && 
               (row != fShortcutTableModel.getKnownSharedIndex()) && 
               !selectedEntriesSameAsShared(contextList, row);
    }
    
    /**
     * Row 0 always qualifies, whatever its flag, so callers that reach this check turn row 0
     * global; any other row qualifies only if it is not shared and its contexts match row 0's.
     */
    private boolean wasNonSharedButNowIsShared(ContextListModel contextList, int row) {
        return row == fShortcutTableModel.getKnownSharedIndex() || 
                    (!contextList.fIsSharedShortcut && selectedEntriesSameAsShared(contextList, row));
    }
    
    /**
     * The row being edited is judged by its live checkbox state, since its stored contexts are not
     * updated until the popup closes; all other rows use their stored contexts. Either way the
     * comparison is against row 0's stored contexts.
     */
    private boolean selectedEntriesSameAsShared(ContextListModel contextList, int row) {
        final List<Context> rowEntries;
        if (fShortcutTable.getEditingRow() == row) {
            rowEntries = getCheckedContexts(contextList, row);
        } else {
            rowEntries = contextList.getSelectedContexts();
        }
            
        return containsSameElements(rowEntries, fShortcutTableModel.getSharedEntry().getSelectedContexts());
    }
    
    private static boolean containsSameElements(List<?> list1, List<?> list2) {
        // Order is ignored when the sizes match. Example: [X, Y] and [Y, X] are equal; [X] and [X,
        // Y] differ in size.
        return list1.size() == list2.size() && list1.containsAll(list2);
    }
    
    /**
     * Converts the checkbox list's checked indices into contexts through the row's sorted
     * fAllContexts; this mapping is only valid for the row being edited, because the list was
     * built on that row's model. Example: sorted [A, B, C] with checked {0, 2} gives [A, C].
     */
    private List<Context> getCheckedContexts(ContextListModel contextList, int row) {
        assert fContextCheckBoxList != null : "The context checkbox list is null";
        assert row == fShortcutTable.getEditingRow() : "The row specified is not the row being edited: " + row;
        
        final int[] checkedIndicies = fContextCheckBoxList.getCheckedIndicies();
        final List<Context> checkedContexts = new LinkedList<Context>();
        for (final int index : checkedIndicies) {
            checkedContexts.add(contextList.fAllContexts.get(index));
        }
        return checkedContexts;
    }
    
    /**
     * Adds the new keybinding to the KeyBindingSetEntry and the shortcut table for 
     * the row being edited.
     */
    private void acceptNewBinding(int row) {
        assert fActionBeingEdited != null : "Should not be able to edit keybinding if no action selected";
        // Copied into a local so the whole update uses one action even if the field is reassigned
        // during the calls below.
        final ActionData actionBeingEdited = fActionBeingEdited;
        final ActionShortcut shortcut = fShortcutTableModel.fTableEntries.get(row);
        final KeyStrokeList newBinding = fKeyStrokeEditor.getCellEditorValue();
        final KeyStrokeList oldBinding = shortcut.getShortcut();
        // Nothing happens when the binding is unchanged. When the old binding is null the update
        // always runs; if the new one is null as well, only the row value is set and refreshed.
        if (oldBinding == null || !oldBinding.equals(newBinding)) {
            try {
                fSetInProgress.suspendEventFiring();
                // A shared row replaces the global binding, and every context it selects is made
                // to follow global so the new global binding applies there.
                if (shortcut.isSharedShortcut()) {
                    if (oldBinding != null) {
                        fSetInProgress.removeGlobalBinding(oldBinding, actionBeingEdited);
                    }
                    if (newBinding != null) {
                        addGlobalBinding(actionBeingEdited, row, newBinding);
                        for (final Context changedContext : shortcut.getSelectedContexts()) {
                            if (!fSetInProgress.followsGlobalContext(changedContext, actionBeingEdited)) {
                                fSetInProgress.changeFollowsGlobal(changedContext, actionBeingEdited, true);
                            }
                        }
                    }
                } else {
                    // A non-shared row moves its custom binding: the old one is removed from each
                    // selected context and the new one is added to each.
                    if (oldBinding != null) {
                        for (final Context changedContext : shortcut.getSelectedContexts()) {
                            fSetInProgress.removeCustomKeyBinding(oldBinding, changedContext, actionBeingEdited);
                        }
                    }
                    if (newBinding != null) {
                        for (final Context changedContext : shortcut.getSelectedContexts()) {
                            addNonGlobalBinding(changedContext, actionBeingEdited, row, newBinding);
                        }
                    }
                }
                // The row's value changes after the entry has been written and before the row
                // update fires, so renderers and the conflict column show the new binding.
                shortcut.setShortcut(newBinding);
                fShortcutTableModel.fireTableRowsUpdated(row, row);
            } finally {
                fSetInProgress.resumeEventFiring();
            }
        }
    }
    
    /**
     * After adding the binding, the entry's global bindings are reordered to match table row
     * order. Example: rows [K1 shared, K2 non-shared, K3 shared] with new binding N for row 2 give
     * the order [K1, N]. The prioritized row is always included, even when it is not flagged
     * shared, and rows with null bindings are skipped.
     */
    private void addGlobalBinding(ActionData actionBeingEdited, int rowToPrioritize, KeyStrokeList newBinding) {
        fSetInProgress.addGlobalBinding(actionBeingEdited, newBinding);
        final List<KeyStrokeList> bindings = new ArrayList<KeyStrokeList>();
        for (int row = 0; row != fShortcutTableModel.getRowCount(); row++) {
            final ActionShortcut shortcutToCheck = fShortcutTableModel.fTableEntries.get(row);
            if (row == rowToPrioritize) {
                addBindingIfNonNull(bindings, newBinding);
            } else if (shortcutToCheck.isSharedShortcut()) {
                addBindingIfNonNull(bindings, shortcutToCheck.getShortcut());
            }
        }
        fSetInProgress.prioritizeGlobalBindings(actionBeingEdited, bindings);
    }
    
    /**
     * Same reordering for the custom bindings of one context: the list holds the prioritized row's
     * new binding plus the bindings of non-shared rows whose contexts include this context, in row
     * order. Example: rows [G shared, K1 {X}, K2 {Y}, new N for row 3 in X] give [K1, N] for X.
     */
    private void addNonGlobalBinding(Context context, ActionData actionBeingEdited, int rowToPrioritize, KeyStrokeList newBinding) {
        fSetInProgress.addCustomKeyBinding(context, actionBeingEdited, newBinding);
        final List<KeyStrokeList> bindings = new ArrayList<KeyStrokeList>();
        for (int row = 0; row != fShortcutTableModel.getRowCount(); row++) {
            final ActionShortcut shortcutToCheck = fShortcutTableModel.fTableEntries.get(row);
            if (row == rowToPrioritize) {
                addBindingIfNonNull(bindings, newBinding);
            } else if (shortcutToCheck.isSharedShortcut()) {
                // Do Nothing
            } else if (shortcutToCheck.getSelectedContexts().contains(context)) {
                addBindingIfNonNull(bindings, shortcutToCheck.getShortcut());
            }
        }
        fSetInProgress.prioritizeCustomBindings(context, actionBeingEdited, bindings);
    }
    
    /**
     * Rows whose shortcut has not been typed yet have a null binding and are left out of the
     * priority list.
     */
    private static void addBindingIfNonNull(List<KeyStrokeList> list, KeyStrokeList binding) {
        if (binding != null) {
            list.add(binding);
        }
    }
    
    /**
     * Extends the list with each context of the action whose follows-context (as reported by the
     * modifiable set) is in the original list. Example: contexts [X] where Y follows X gives [X,
     * Y]. Only one level is added, because the check looks at the original list and not at the
     * growing copy.
     */
    private List<Context> addContextFollowingComponentsToList(List<Context> contexts, ActionData actionData) {
        final List<Context> newContextList = new LinkedList<Context>(contexts);
        for (final Context context : fManager.getContextsWithAction(actionData)) {
            if (!newContextList.contains(context) && 
                    contexts.contains(fSetInProgress.getModifiableSet().getFollowsContext(context, actionData))) {
                newContextList.add(context);
            }
        }
        return newContextList;
    }
    
    private boolean isLastCellSelected() {
        // True only when the last row is selected and the selected column is the context column,
        // the cell from which forward Tab leaves the table.
        return fShortcutTable.getRowCount() > 0 && fShortcutTable.getSelectedRow() == fShortcutTable.getRowCount() - 1 &&
                fShortcutTable.getSelectedColumn() == CONTEXT_LIST_COLUMN;
    }
    
    private boolean isFirstCellSelected() {
        // Counterpart for Shift+Tab: row 0 with the conflict column selected.
        return fShortcutTable.getSelectedRow() == 0 && fShortcutTable.getSelectedColumn() == CONFLICT_COLUMN;
    }
    
    private boolean isTableEmpty() {
        return fShortcutTable.getRowCount() == 0;
    }
    
    /**
     * Selecting the row first lets the Remove button act on the row that is being edited.
     */
    private void editRowEntry(int rowToEdit) {
        // The row replaces the current selection, so Remove acts on it.
        fShortcutTable.setRowSelectionInterval(rowToEdit, rowToEdit);
        // Scrolls so that a newly appended row is visible before its editor appears.
        fShortcutTable.scrollRectToVisible(fShortcutTable.getCellRect(rowToEdit, SHORTCUT_FIELD_COLUMN, true));
        // editCellAt makes the KeyStrokeEditor point fActiveField at this row's field;
        // requestFocusInActiveEditor depends on this having happened first.
        fShortcutTable.editCellAt(rowToEdit, SHORTCUT_FIELD_COLUMN);
        fKeyStrokeEditor.requestFocusInActiveEditor();
    }

    /**
     * Callback for raw key events from editor components; an implementation signals that it
     * handled an event by consuming it, and callers then skip their own processing.
     */
    interface TabActionHandler {
        void handleKeyEvent(KeyEvent event);
    }
    
    /* Inner Class to represent an individual shortcut to an action */
    private static class ActionShortcut {
        /**
         * Null until a shortcut has been typed for the row; such a row has no binding in the
         * entry.
         */
        private KeyStrokeList fBinding;
        /**
         * Holds this row's context selection and its shared flag, and serves as the row's value in
         * the context column.
         */
        private final ContextListModel fContextListModel;
        
        private ActionShortcut(KeyStrokeList initialBinding, List<Context> initialEnabledContexts, Collection<Context> allContexts, boolean isShared) {
            fBinding = initialBinding;
            fContextListModel = new ContextListModel(allContexts, initialEnabledContexts, isShared);
        }
        
        KeyStrokeList getShortcut() {
            return fBinding;
        }
        
        void setShortcut(KeyStrokeList newBinding) {
            fBinding = newBinding;
        }

        boolean isSharedShortcut() {
            return fContextListModel.fIsSharedShortcut;
        }
        
        void setIsSharedShortcut(boolean isShared) {
            fContextListModel.fIsSharedShortcut = isShared;
        }
        
        /**
         * addSelectedContext builds a new list instead of changing the current one, so the list
         * passed in at construction is never modified.
         */
        void addEntryToSelectedContexts(Context context) {
            fContextListModel.addSelectedContext(context);
        }
        
        List<Context> getSelectedContexts() {
            return fContextListModel.getSelectedContexts();
        }
        
        void setSelectedContexts(List<Context> contexts) {
            fContextListModel.setSelectedContexts(contexts);
        }
    }
    
    /**
     * Rows in table order; row 0 is read as the shared entry whenever the table is not empty.
     */
    private class ShortcutTableModel extends AbstractTableModel {
        /**
         * Replaced as a whole by updateSelectedAction; the enclosing class also reads and indexes
         * it directly.
         */
        private List<ActionShortcut> fTableEntries = new LinkedList<ActionShortcut>();
        
        /**
         * Updates the list of entries in the table based on the new action
         * that should be edited. This method includes retrieving all the 
         * entries from the stored KeyBindingSetEntry for the current action. It 
         * also determines which contexts of the action follow the global bindings.
         */
        List<ActionShortcut> updateSelectedAction() {
            // A fresh list makes the table empty when no action is selected or the action has no
            // editable contexts.
            fTableEntries = new LinkedList<ActionShortcut>();
            
            if (fActionBeingEdited != null) {
                final ActionData actionData = fActionBeingEdited;
                // Contexts that follow a component context are left out of the rows entirely; they
                // are added back only for conflict checks.
                final Collection<Context> allContexts = getContextsNotFollowingComponentWithAction(actionData);
                if (!allContexts.isEmpty()) {
                    // Contexts that follow the global bindings; they form the selected contexts of
                    // every shared row.
                    final List<Context> followsContext = new LinkedList<Context>();
                    for (final Context context : allContexts) {
                        if (fSetInProgress.followsGlobalContext(context, actionData)) {
                            followsContext.add(context);
                        }
                    }

                    // Each global binding becomes one shared row, in the order the entry returns
                    // them, so the shared rows come first and the first global binding sits at row
                    // 0.
                    for (final KeyStrokeList binding : fSetInProgress.getActionGlobalKeyBindings(actionData)) {
                        fTableEntries.add(new ActionShortcut(binding, followsContext, allContexts, true)); 
                    }

                    // Custom bindings are appended after the shared rows, one context at a time,
                    // in the collection's order.
                    for (final Context contextToAdd : allContexts) {
                        addNonGlobalBindings(fTableEntries, actionData, contextToAdd, allContexts);
                    }
                }
            }
            
            // Returned as a read-only view for KeyStrokeEditor.populateShortcutFields, which
            // creates one field per row in this order.
            return Collections.unmodifiableList(fTableEntries);
        }
        
        /**
         * Merges equal bindings across contexts into one non-shared row. Example: K bound in
         * context X and again in context Y gives one row K with contexts {X, Y}; shared rows are
         * never merged into.
         */
        private void addNonGlobalBindings(List<ActionShortcut> updatedEntries, ActionData actionData, Context entryContext, Collection<Context> allContexts) {
            for (final KeyStrokeList binding : fSetInProgress.getNonGlobalKeyBindings(entryContext, actionData)) {
                boolean updatedExistingEntry = false;
                for (ActionShortcut entry : updatedEntries) {
                    if (!entry.isSharedShortcut() && entry.getShortcut().equals(binding)) {
                        entry.addEntryToSelectedContexts(entryContext);
                        updatedExistingEntry = true;
                        break;
                    }
                }
                if (!updatedExistingEntry) {
                    // A one-element list; addSelectedContext copies it before adding a later
                    // context.
                    final List<Context> soleContext = Arrays.asList(new Context[] {entryContext});
                    updatedEntries.add(new ActionShortcut(binding, soleContext, allContexts, false)); 
                }
            }
        }
        
        /**
         * The new row starts with every editable context selected. It is shared when the table is
         * empty or when row 0 already selects all contexts. Example: contexts {X, Y} with row 0
         * shared on {X} give a non-shared row on {X, Y}. A matching editor field is appended so
         * that rows and fields stay aligned.
         */
        int addNewEntryToTable(ActionData selectedAction) {
            final List<Context> allContexts = new LinkedList<Context>(getContextsNotFollowingComponentWithAction(selectedAction));
            final boolean shouldBeShared = !hasSharedEntry() || containsSameElements(getSharedEntry().getSelectedContexts(), allContexts);
            final ActionShortcut newEntry = new ActionShortcut(null, allContexts, allContexts, shouldBeShared);
            fTableEntries.add(newEntry);
            fKeyStrokeEditor.addNewField(newEntry);
            final int newRowIndex = fTableEntries.size() - 1;
            fireTableRowsInserted(newRowIndex, newRowIndex);
            return newRowIndex;
        }
        
        /**
         * The editor field at the same index is removed as well, so the two lists stay aligned.
         */
        void removeEntryFromTable(int rowIndex) {
            assert rowIndex < fTableEntries.size() : "Specified row is out of range";
            fTableEntries.remove(rowIndex);
            fKeyStrokeEditor.removeField(rowIndex);
            fireTableRowsDeleted(rowIndex, rowIndex);
        }
        
        public int getRowCount() {
            return fTableEntries.size();
        }
        
        public int getColumnCount() {
            // Conflict, shortcut and context columns, matching the column index constants.
            return 3;
        }
        
        /**
         * The column class selects the default editor and renderer that ShortcutTable registers:
         * KeyStrokeList for the shortcut column and ContextListModel for the context column; the
         * conflict column has its own renderer.
         */
        public Class getColumnClass(int column) {
            return column == SHORTCUT_FIELD_COLUMN ? KeyStrokeList.class : (column == CONTEXT_LIST_COLUMN ? ContextListModel.class : String.class); 
        }
        
        public Object getValueAt(int row, int column) {
            // The conflict column holds an empty string; ConflictTableRenderer computes what to
            // show from the row index.
            return (column == SHORTCUT_FIELD_COLUMN ? getShortcut(row) : (column == CONTEXT_LIST_COLUMN ? getContextList(row) : "")); 
        }
        
        public boolean isCellEditable(int row, int column) {
            // The conflict column is the only read-only column.
            return column != CONFLICT_COLUMN;
        }
        
        void updateActionShortcut(int row, List<Context> enabledContexts) {
            fTableEntries.get(row).setSelectedContexts(enabledContexts);
        }
        
        void updateSharedProperty(int row, boolean isShared) {
            fTableEntries.get(row).setIsSharedShortcut(isShared);
        }
        
        KeyStrokeList getShortcut(int row) {
            return fTableEntries.get(row).getShortcut();
        }
        
        ContextListModel getContextList(int row) {
            return fTableEntries.get(row).fContextListModel;
        }
        
        /**
         * Null when the table is empty; otherwise the context model of row 0.
         */
        ContextListModel getSharedEntry() {
            return hasSharedEntry() ? getContextList(getKnownSharedIndex()) : null;
        }
        
        /**
         * Treats any non-empty table as having a shared entry at row 0, without checking that
         * row's shared flag.
         */
        boolean hasSharedEntry() {
            return getRowCount() > 0;
        }
        
        int getKnownSharedIndex() {
            return 0;  // Known shared index is beginning of the list
        }
        
        /**
         * Contexts where the action exists, minus those that the entry reports as following a
         * component context for this action; the result is in the manager's order.
         */
        private List<Context> getContextsNotFollowingComponentWithAction(ActionData actionData) {
            Collection<Context> actionContexts = fManager.getContextsWithAction(actionData);
            final List<Context> returnedContexts = new ArrayList<Context>();
            for (Context context : actionContexts) {
                if (!fSetInProgress.getFollowsComponentContext(context, actionData)) {
                    returnedContexts.add(context);
                }
            }
            return returnedContexts;
        }
    }
    
    /* Class to manage the ContextPopupList */
    private static class ContextListModel extends AbstractListModel {

        /**
         * Sorted copy, so the checkbox list, getSelectedIndexes and getCheckedContexts all use the
         * same index order.
         */
        private final List<Context> fAllContexts;
        /**
         * Always an unmodifiable list that is replaced, never changed in place.
         */
        private List<Context> fSelectedContexts;
        /**
         * Set directly by ActionShortcut and read directly by the enclosing panel.
         */
        private boolean fIsSharedShortcut;
        
        private ContextListModel(Collection<Context> allContexts, List<Context> selectedContexts, boolean isShared) {
            fAllContexts = new ArrayList<Context>(allContexts);
            // Sorting requires Context to be Comparable; the sorted order is the order shown in
            // the popup.
            Collections.sort(fAllContexts);
            setSelectedContexts(selectedContexts);
            fIsSharedShortcut = isShared;
        }
        
        List<Context> getAllContexts() {
            return Collections.unmodifiableList(fAllContexts);
        }

        List<Context> getSelectedContexts() {
            return Collections.unmodifiableList(fSelectedContexts);
        }
        
        void setSelectedContexts(List<Context> selectedContexts) {
            assert fAllContexts.containsAll(selectedContexts) : "The selected contexts should be a subset of all contexts";
            // unmodifiableList is a view, so the stored list reflects whatever the caller's list
            // holds.
            fSelectedContexts = Collections.unmodifiableList(selectedContexts); 
        }
        
        void addSelectedContext(Context context) {
            assert getAllContexts().contains(context) : "The specified context must be in the list of all contexts supporting this action";
            final List<Context> newSelectedContexts = new ArrayList<Context>(fSelectedContexts);
            newSelectedContexts.add(context);
            fSelectedContexts = Collections.unmodifiableList(newSelectedContexts);
        }
        
        /**
         * Positions in the sorted list of the contexts that are selected, used to pre-check the
         * popup. Example: all [A, B, C] with selected [C, A] gives [0, 2].
         */
        List<Integer> getSelectedIndexes() {
            final List<Integer> selectedIndexes = new ArrayList<Integer>();
            for (int i = 0; i != fAllContexts.size(); i++) {
                if (fSelectedContexts.contains(fAllContexts.get(i))) {
                    selectedIndexes.add(i);
                }
            }
            return selectedIndexes;
        }
        
        /**
         * Text shown in the context cell: the "all contexts" label when every context is selected
         * and there is more than one; otherwise a list of the selected contexts, so a single
         * selected context is shown by name.
         */
        public String toString() {
            return fSelectedContexts.containsAll(fAllContexts) && fAllContexts.size() > 1 ? 
                        KeyBindingPanelUtils.lookup("contextList.allContexts") : 
                        KeyBindingPanelUtils.makeContextList(fSelectedContexts);
        }
        
        public int getSize() {
            // The list model exposes every context, selected or not; checked state is held by the
            // checkbox list.
            return fAllContexts.size();
        }
        
        public String getElementAt(int index) {
            return fAllContexts.get(index).getName();
        }
    }
    
    /**
     * Draws the shortcut column with a new CustomShortcutField built for each call, laid out like
     * the editor's field.
     */
    private static class KeyStrokeRenderer extends DefaultTableCellRenderer {

        private final TabActionHandler fTabActionHandler;
        
        KeyStrokeRenderer(TabActionHandler tabActionHandler) {
            fTabActionHandler = tabActionHandler;
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Colours come from KeyBindingPanelUtils so that selected and unselected rows look
            // consistent with the rest of the table.
            return createRenderer((KeyStrokeList) value, KeyBindingPanelUtils.getTableBackgroundColor(table, row, isSelected), KeyBindingPanelUtils.getTableForegroundColor(table, isSelected), hasFocus);
        }

        private CustomShortcutField createRenderer(KeyStrokeList strokes, Color backgroundColor, Color foregroundColor, boolean isFocused) {
            // The renderer creates a textfield that is laid out exactly in the same manner 
            // as the editor so that the editor is shown on top of itself when switching from 
            // render mode to editing mode.
            CustomShortcutField label = new CustomShortcutField(strokes, fTabActionHandler);
            // Only the left inset of the editor border is copied, so renderer and editor text
            // start at the same x position.
            label.setBorder(BorderFactory.createEmptyBorder(0, ACTIVE_EDITOR_BORDER.getBorderInsets(label).left, 0, 0)); // Align to editor border left inset
            label.setForeground(foregroundColor);
            label.getTextField().setForeground(foregroundColor);
            label.setBackground(backgroundColor);
            label.getTextField().setBackground(backgroundColor);
            // A focused cell shows the table's focus border instead of the empty one set above.
            if (isFocused) {
                label.setBorder(FOCUS_CELL_BORDER);
            }
            return label;
        }
    }
    
    /**
     * Keeps one persistent CustomShortcutField per table row, index-aligned with the model rows,
     * and returns that row's field as the editing component, so each row keeps its typed strokes
     * between edits.
     */
    private static class KeyStrokeEditor extends AbstractCellEditor implements TableCellEditor {

        /**
         * Rebuilt by populateShortcutFields and changed only together with the model rows, by
         * addNewField and removeField.
         */
        private final List<CustomShortcutField> fKeyBindingFields = new ArrayList<CustomShortcutField>();
        /**
         * The field being edited; it is the only field that carries the change listener, so only
         * its changes reach acceptNewBinding.
         */
        private CustomShortcutField fActiveField;
        private final ChangeListener fActiveFieldChangeListener;
        private final TabActionHandler fTabActionHandler;
        
        KeyStrokeEditor(ChangeListener activeFieldChangeListener, TabActionHandler tabActionHandler) {
            assert activeFieldChangeListener != null : "ChangeListener cannot be null";
            fActiveFieldChangeListener = activeFieldChangeListener;
            fTabActionHandler = tabActionHandler;
        }
        
        void populateShortcutFields(List<ActionShortcut> entries) {
            // Old fields are dropped, and one new field is built per row from the row's current
            // binding.
            fKeyBindingFields.clear();
            
            for (ActionShortcut shortcut : entries) {
                addNewField(shortcut);
            }
        }
        
        void addNewField(ActionShortcut shortcut) {
            // stopCellEditing ends any edit in progress before the field list changes, so the
            // table is not left editing with a field at a shifted index.
            stopCellEditing();
            final CustomShortcutField customField = createEditor(shortcut.getShortcut());
            // Focus that lands on the outer field is forwarded to its text field, and the text
            // field selects all of its text on focus, so new keystrokes replace the displayed
            // shortcut.
            final FocusAdapter cellSelector = new FocusAdapter() {
                public void focusGained(FocusEvent focusEvent) {
                    if (focusEvent.getComponent() == customField) {
                        customField.getTextField().requestFocusInWindow(); // forward focus to the text field
                    } else if (focusEvent.getComponent() == customField.getTextField()) {
                        customField.getTextField().selectAll();
                    }
                }
            };
            customField.getTextField().addFocusListener(cellSelector);
            customField.addFocusListener(cellSelector);
            fKeyBindingFields.add(customField);
        }
        
        private CustomShortcutField createEditor(KeyStrokeList strokes) {
            CustomShortcutField label = new CustomShortcutField(strokes, fTabActionHandler);
            // The editor border stays on every editor field, marking it as the editable cell.
            label.setBorder(ACTIVE_EDITOR_BORDER); // Highlight the border of editors to make it clear they are editable, when all other cells have empty borders
            return label;
        }
        
        void removeField(int indexToRemove) {
            // The edit is stopped first because the field at this index may be the one being
            // edited.
            stopCellEditing();
            fKeyBindingFields.remove(indexToRemove);
        }

        /* (non-Javadoc)
         * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
         */
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // The value argument is ignored; the row index alone chooses the persistent field.
            updateActiveField(row);
            return fActiveField;
        }
        
        private void updateActiveField(int row) {
            assert row < fKeyBindingFields.size() : "The list of CustomShortcutFields does not match the table size";
            // The listener is moved from the previous active field, so changes in a field that is
            // no longer edited never update a row.
            if (fActiveField != null) {
                fActiveField.removeChangeListener(fActiveFieldChangeListener);
            }
            fActiveField = fKeyBindingFields.get(row);
            // Add listener to update table when a change occurs 
            fActiveField.addChangeListener(fActiveFieldChangeListener);
        }
        
        /* (non-Javadoc)
         * @see javax.swing.CellEditor#getCellEditorValue()
         */
        public KeyStrokeList getCellEditorValue() {
            assert fActiveField != null : "No active field has been set";
            final KeyboardShortcut retrievedShortcut = fActiveField.getShortcut();
            // An empty shortcut counts as no binding. Example: a field with zero strokes returns
            // null, and acceptNewBinding then removes the old binding without adding a new one.
            return (retrievedShortcut == null || retrievedShortcut.getCount() == 0) ? null 
                                                                                    : new KeyStrokeList(retrievedShortcut.getKeyStrokes());
            
        }
        
        void requestFocusInActiveEditor() {
            assert fActiveField != null : "No active field has been set";
            fActiveField.getTextField().requestFocusInWindow();
        }
    }
    
    /**
     * Shortcut field for up to three strokes whose text field routes key events through the
     * TabActionHandler and records Ctrl+Tab as a stroke.
     */
    private static class CustomShortcutField extends ShortcutField {

        /**
         * Set only while typeKeyBinding runs, so programmatic keystroke insertion does not pull
         * focus into the field.
         */
        private boolean fIgnoreFocusRequest = false;  // Suppresses focus requests while a binding is typed in programmatically

        private final TabActionHandler fTabActionHandler;
        
        CustomShortcutField(KeyStrokeList strokes, TabActionHandler tabActionHandler) {
            super(1);
            fTabActionHandler = tabActionHandler;
            setIcon(MiscellaneousIcon.KEYBOARD_KEY.getIcon());
            getAccessibleContext().setAccessibleName(SHORTCUT_FIELD_ACC_NAME);
            // Caps multi-stroke input at three strokes; typeKeyBinding asserts that the same limit
            // applies to bindings typed in by code.
            setMaximumAllowedKeystrokes(3);
            // A transparent text field lets the field's background, set by the renderer, show
            // through.
            getTextField().setOpaque(false);
            // Fills the field with the row's binding at creation time.
            typeKeyBinding(strokes);
        }

        public void setNextFocusableComponent(Component component) {
            super.setNextFocusableComponent(component);
            getTextField().setNextFocusableComponent(component);
        } 

        protected JTextField createTextField() {
            return new CustomOverlayTextField();
        }

        protected KeyboardShortcut createKeyboardShortcut() {
            return new CustomKeyboardShortcut();
        }
        
        /**
         * Clears the field and sets the allowed stroke count to the binding's size before adding
         * its strokes. Example: a two-stroke binding sets the limit to 2 and adds both strokes.
         * With null, the field is only cleared and the previous limit stays in place.
         */
        void typeKeyBinding(KeyStrokeList newBinding) {
            fIgnoreFocusRequest = true;
            clearShortcut();
            if (newBinding != null) {
                if (!newBinding.isMultiStroke()) {
                    setAllowedKeystrokes(1);
                } else {
                    assert newBinding.getKeyStrokes().size() <= 3 : "GUI doesn't support multi-stroke keybindings with more than 3 strokes";
                    setAllowedKeystrokes(newBinding.getKeyStrokes().size());
                }
                for (KeyStroke keyStroke : newBinding.getKeyStrokes()) {
                    addKeyStroke(keyStroke);
                }
            }
            fIgnoreFocusRequest = false;
        }
        
        /**
         * Text field that records Ctrl+Tab as a keystroke, shows the field's context menu on a
         * popup mouse event, and hands key events to the TabActionHandler first.
         */
        private class CustomOverlayTextField extends OverlayTextField implements ControlKeyOverride {
            
            private CustomOverlayTextField() {
                // Ctrl+Tab is mapped to an action that adds Ctrl+Tab as a stroke, so it can be
                // used in shortcuts instead of moving focus.
                String key = "custom-ctrl-tab";
                InputMap inMap = this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
                KeyStroke ctrlTab = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_MASK);
                inMap.put(ctrlTab, key);
                ActionMap actMap = this.getActionMap();
                actMap.put(key, new MJAbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        addKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_MASK));
                    }
                });
                
                this.setColumns(10);
                // A popup mouse trigger on the text field shows the field's context menu.
                this.addMouseListener(new PopupListener() {
                    public void showPopup(MouseEvent me) {
                        showContextMenu();
                    }
                });
            }
            
            /**
             * Focus requests made while fIgnoreFocusRequest is set are dropped.
             */
            public void requestFocus() {
                if (!fIgnoreFocusRequest) {
                    super.requestFocus();
                }
            }

            /**
             * The handler sees each key first; plain Tab and Shift+Tab are consumed there and
             * never reach the field.
             */
            protected void processKeyEvent(KeyEvent event) {
                fTabActionHandler.handleKeyEvent(event);
                if (!event.isConsumed()) {
                    super.processKeyEvent(event);
                }
            }
            
            /**
             * Claims only Tab strokes that come from this text field itself.
             */
            public boolean wantKey(KeyStroke stroke, Component componentFrom) {
                return componentFrom == this && (stroke.getKeyCode() == KeyEvent.VK_TAB);
            }
        }
    }
    
    // KeyboardShortcut whose toString uses KeyStrokeUtils to describe the strokes
    private static class CustomKeyboardShortcut extends KeyboardShortcut {

        /**
         * The displayed text comes from KeyStrokeUtils, so it matches how key strokes are written
         * elsewhere in this package.
         */
        public String toString() {
            return KeyStrokeUtils.translateKeyStrokes(new KeyStrokeList(getKeyStrokes()));
        }
    }
    
    /**
     * Draws the context cell as its text on the left and a drop-down arrow on the right, on the
     * row's background colour.
     */
    public static class ContextListRenderer extends DefaultTableCellRenderer {
        
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // DefaultTableCellRenderer shows value.toString(), which for this column is
            // ContextListModel.toString.
            final JComponent contextLabel = (JComponent) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The label is transparent so the panel's background shows through.
            contextLabel.setOpaque(false);
            contextLabel.setForeground(KeyBindingPanelUtils.getTableForegroundColor(table, isSelected));
            final MJLabel icon = new MJLabel(MiscellaneousIcon.DROP_DOWN_ARROW_5x3.getIcon());
            icon.setOpaque(false);
            icon.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
            final MJPanel panel = new MJPanel(new BorderLayout());
            panel.setBackground(KeyBindingPanelUtils.getTableBackgroundColor(table, row, isSelected));
            panel.add(contextLabel, BorderLayout.WEST);
            panel.add(icon, BorderLayout.EAST);
                        
            return panel;
        }
    }

    /**
     * Editor for the context column; its component is only a label, and the real editing happens
     * in the popup that ShortcutTable.prepareEditor opens.
     */
    private static class ContextListEditor extends AbstractCellEditor implements TableCellEditor {
        private ContextListModel fCurrentValue;
        
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            fCurrentValue = (ContextListModel) value;
            final MJLabel label = new MJLabel(fCurrentValue.toString());
            label.setFocusable(false); // The whole table must capture focus so that it firsts focuses on the table itself
            return label;
        }

        /**
         * Returns the model the edit started with; the checkbox changes are applied to it in
         * hideContextPopup, not through this value.
         */
        public ContextListModel getCellEditorValue() {
            return fCurrentValue;
        }
    }
    
    /**
     * Table that replaces Tab and Shift+Tab with actions that leave the table at its ends,
     * registers the custom editors and renderers, and opens or closes the context popup as editing
     * starts and stops.
     */
    private class ShortcutTable extends MJTable {
        
        ShortcutTable(TableModel dataModel) {
            super(dataModel);
            setName("ShortcutModifierTable");
            
            // The table's existing Tab action is found through its input map and kept as the
            // fallback inside the new action.
            Object tabKey = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
            final Action defaultTabAction = getActionMap().get(tabKey);
            // Forward Tab moves focus to the Add button when the table is empty or the last cell
            // is selected; otherwise the default cell traversal runs.
            fTabAction = new MJAbstractAction() {
                public void actionPerformed(ActionEvent event) {
                    if (isTableEmpty() || isLastCellSelected()) {
                        fAddButton.requestFocusInWindow();
                    } else {
                        defaultTabAction.actionPerformed(event);
                    }
                }
            };
            getActionMap().put(tabKey, fTabAction);

            Object shiftTabKey = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK));
            final Action defaultShiftTabAction = getActionMap().get(shiftTabKey);
            // Shift+Tab leaves the table backwards when it is empty or the first cell is selected;
            // otherwise the default traversal runs.
            fShiftTabAction = new MJAbstractAction() {
                public void actionPerformed(ActionEvent event) {
                    if (isTableEmpty() || isFirstCellSelected()) {
                        DefaultFocusManager.getCurrentManager().focusPreviousComponent();
                    } else {
                        defaultShiftTabAction.actionPerformed(event);
                    }
                }
            };
            getActionMap().put(shiftTabKey, fShiftTabAction);
            
            // Editing ends when the table loses focus, and a keystroke that starts editing passes
            // focus to the editor.
            setTerminateEditOnFocusLost(true);
            setSurrendersFocusOnKeystroke(true);
            
            // Binds the column classes from ShortcutTableModel.getColumnClass to their editors and
            // renderers.
            setDefaultEditor(KeyStrokeList.class, fKeyStrokeEditor);
            setDefaultRenderer(KeyStrokeList.class, new KeyStrokeRenderer(fTabActionHandler));
            
            setDefaultEditor(ContextListModel.class, new ContextListEditor());
            setDefaultRenderer(ContextListModel.class, new ContextListRenderer());
            
            TableColumnModel columnModel = getColumnModel();
            
            TableColumn contextColumn = columnModel.getColumn(CONTEXT_LIST_COLUMN); 
            contextColumn.setPreferredWidth(260);
            contextColumn.setHeaderValue(KeyBindingPanelUtils.lookup("conflictPanel.table.componentsHeader"));
            
            columnModel.getColumn(SHORTCUT_FIELD_COLUMN).setHeaderValue(KeyBindingPanelUtils.lookup("conflictPanel.table.shortcutHeader"));
            
            TableColumn conflictColumn = columnModel.getColumn(CONFLICT_COLUMN);
            conflictColumn.setHeaderValue("");
            // The conflict column gets its renderer directly, since its String class would
            // otherwise select the default renderer.
            conflictColumn.setCellRenderer(new ConflictTableRenderer());
            conflictColumn.setMaxWidth(KeyBindingPanelUtils.getConflictColumnWidth());
            
            // Each selection change updates whether Remove is enabled.
            getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent event) {
                    updateRemoveButtonState();
                }
            });
            
            if (KeyBindingPanelUtils.SPACING_IS_TIGHT) {
                // Adds one pixel to the row height for the editor border.
                setRowHeight(getRowHeight() + 1); // Height of borders
            }
        }
        
        public Dimension getPreferredScrollableViewportSize() {
            // Height of three rows; the width is left as the superclass computes it.
            final Dimension superPrefSize = super.getPreferredScrollableViewportSize();
            // Show a max of 3 rows by default
            return new Dimension((int)superPrefSize.getWidth(), getRowHeight() * 3);
        }
        
        /**
         * Opening a context cell shows the popup, and ending the edit on focus loss is turned off
         * because focus is about to move into the popup.
         */
        public Component prepareEditor(TableCellEditor editor, int row, int column) {
            final Component editingComponent = super.prepareEditor(editor, row, column);
            if (column == CONTEXT_LIST_COLUMN) {
                setTerminateEditOnFocusLost(false); // Need to allow multiple cell editor component switching to handle scrollbar and popup
                showContextPopup(row, editor); 
            }
            return editingComponent;
        }

        /**
         * hideContextPopup runs before super.removeEditor because it reads the editing row and the
         * cell editor, both of which are cleared by the superclass; ending the edit on focus loss
         * is then turned back on.
         */
        public void removeEditor() {
            if (getEditingColumn() == CONTEXT_LIST_COLUMN) {
                hideContextPopup();
                setTerminateEditOnFocusLost(true);
            }
            super.removeEditor();
        }
       
        /**
         * Each conflict cell also gets a tooltip with the same conflict description as its
         * accessible text.
         */
        public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {

            final Component rendererComponent = super.prepareRenderer(renderer, row, column);
            
            if (rendererComponent instanceof JComponent) {
                final JComponent renderedComponent = (JComponent) rendererComponent;
                if (column == CONFLICT_COLUMN) {
                    assert fActionBeingEdited != null : "No shortcut table entries should exist if an action is not selected";
                    renderedComponent.setToolTipText(KeyBindingPanelUtils.getConflictDescription(fManager, fSetInProgress.getModifiableSet(), fActionBeingEdited, 
                                                     fShortcutTableModel.getShortcut(row), addContextFollowingComponentsToList(fShortcutTableModel.getContextList(row).getSelectedContexts(), fActionBeingEdited)));
                }
            }
            return rendererComponent;
        }
        
        private void setTerminateEditOnFocusLost(boolean terminate) {
            // JTable reads the "terminateEditOnFocusLost" client property to decide whether losing
            // focus ends editing.
            putClientProperty("terminateEditOnFocusLost", terminate);
        }
        
        //Specialized methods for the ContextListEditor
        private void showContextPopup(int row, final TableCellEditor tableCellEditor) {
            // Builds the checkbox list on the edited row's model, pre-checks its selected
            // contexts, and shows it in a popup over the cell, then moves focus into the list.
            assert tableCellEditor instanceof ContextListEditor : "Should only go into showContextPopup with a ContextListEditor " + tableCellEditor;
            final ContextListModel model = (ContextListModel) tableCellEditor.getCellEditorValue();
            final Rectangle cellRect = fShortcutTable.getCellRect(row, CONTEXT_LIST_COLUMN, true);

            final MJScrollPane pane = new MJScrollPane();
            pane.setBorder(ACTIVE_EDITOR_BORDER); // Highlight the border of editors to make it clear they are editable, when all other cells have empty borders
            
            // The list is as wide as the cell, minus the border's right inset.
            fContextCheckBoxList = new CheckBoxList(model) {
                public Dimension getPreferredSize() {
                    final Dimension prefSize = super.getPreferredSize();
                    int width = 0;
                    if (pane.getBorder() != null) {
                        width = pane.getBorder().getBorderInsets(new CheckBoxList()).right; // Use CheckBoxList() to get CheckBoxList defaults.
                    }
                    return new Dimension(cellRect.width-width, prefSize.height);
                }
                
                // Tab keys in the list go through the same handler as in the shortcut fields, so
                // Tab leaves the popup and commits the checkboxes.
                protected void processKeyEvent(KeyEvent event) {
                    fTabActionHandler.handleKeyEvent(event);
                    if (!event.isConsumed()) {
                        super.processKeyEvent(event);
                    }
                }
            };
            fContextCheckBoxList.getAccessibleContext().setAccessibleName(CONTEX_LIST_ACC_NAME);

            // Enter and Escape both end the edit through removeEditor, which applies the checked
            // contexts, so Escape commits the changes as well.
            final MJAbstractAction hideAction = new MJAbstractAction() {
                public void actionPerformed(ActionEvent event) { 
                    fShortcutTable.removeEditor();
                    fShortcutTable.requestFocusInWindow();
                }
            };
            fContextCheckBoxList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "hide-context-popup");
            fContextCheckBoxList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "hide-context-popup");
            fContextCheckBoxList.getActionMap().put("hide-context-popup", hideAction);
            
            // Turning off focus traversal keys delivers Tab to processKeyEvent, and so to the
            // handler.
            fContextCheckBoxList.setFocusTraversalKeysEnabled(false); // Override table traversal keys
            // Checkbox state starts from the row's stored contexts.
            for (Integer selectedIndex : model.getSelectedIndexes()) {
                fContextCheckBoxList.getCheckModel().checkIndex(selectedIndex.intValue());
            }
            pane.setViewportView(fContextCheckBoxList);
            
            // Moving the mouse out of the list stops editing, which closes the popup and applies
            // the changes.
            fContextCheckBoxList.addMouseListener(new MouseAdapter() {
                public void mouseExited(MouseEvent event) {
                    tableCellEditor.stopCellEditing();
                }
            });
            
            fContextCheckBoxList.addFocusListener(new FocusAdapter() {
                public void focusGained(final FocusEvent event) {
                    // Re-enable ending the edit on focus loss once the list has gained focus
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            setTerminateEditOnFocusLost(true);
                        }
                    });
                }
            });
            // Adjust the height of the scroll pane, but keep the width that fShortcutTable matches
            fContextCheckBoxList.setVisibleRowCount(Math.min(10, model.getSize()));
            // The cell's origin is converted to screen coordinates and moved by the border insets,
            // so the list lines up with the cell.
            final Point tableLocation = cellRect.getLocation();
            SwingUtilities.convertPointToScreen(tableLocation, fShortcutTable);
            final Insets borderInsets = pane.getBorder().getBorderInsets(fContextCheckBoxList);
            
            // On macOS the popup is resizable and its window is made focusable so the list can
            // take focus.
            if (PlatformInfo.isMacintosh()) {
                fContextPopup = MPopup.getResizablePopup(fShortcutTable, pane, tableLocation.x-borderInsets.left, tableLocation.y-borderInsets.top);
                final Window popupWindow = SwingUtilities.windowForComponent(pane);
                if (popupWindow != null) {
                    popupWindow.setFocusableWindowState(true);
                }
            } else {
                fContextPopup = MPopup.getPopup(fShortcutTable, pane, tableLocation.x-borderInsets.left, tableLocation.y-borderInsets.top);
            }

            fContextPopup.show();
            
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fContextCheckBoxList.requestFocusInWindow();  // Move focus into the checkbox list once the popup is shown
                    fContextCheckBoxList.setSelectionInterval(0, 0);
                }
            });
        }
        
        private void hideContextPopup() {
            // Applies the checked contexts to the entry and the row, choosing among four cases by
            // whether the row was shared and whether it now matches row 0.
            assert fContextPopup != null : "Should not go into hiding the context popup if it is null";
            assert fActionBeingEdited != null : "The context popup should not have been displayed if no action is selected";
            final ActionData actionProxy = fActionBeingEdited;
            final TableCellEditor tableCellEditor = fShortcutTable.getCellEditor();
            assert tableCellEditor instanceof ContextListEditor : "Wrong editor type returned " + tableCellEditor;
            // The editing row is still set here because removeEditor calls this before the
            // superclass clears it.
            final int editingRow = fShortcutTable.getEditingRow();
            assert editingRow != -1 : "We are removing the editor, so getEditingRow can not return -1";
            
            try {
                // Event firing is suspended for all four cases and resumed in the finally block.
                fSetInProgress.suspendEventFiring();
                final KeyStrokeList bindingBeingEdited = fShortcutTableModel.getShortcut(editingRow);
                final ContextListModel model = (ContextListModel) tableCellEditor.getCellEditorValue();
                // Checkbox state read once; the branch tests below read it again through
                // selectedEntriesSameAsShared.
                final List<Context> checkedContexts = getCheckedContexts(model, editingRow);
                
                // The row stays shared, so only the follows-global state of contexts whose check
                // flipped changes. Example: row 0 shared on {X} and Y newly checked makes Y follow
                // global; a shared row still on {X} is then turned non-global, and a non-shared
                // row on {X, Y} turned global.
                if (wasSharedShortcutAndStillIs(model, editingRow)) {
                    for (final Context context : model.fAllContexts) {
                        if (model.fSelectedContexts.contains(context) != checkedContexts.contains(context)) {
                            fSetInProgress.changeFollowsGlobal(context, actionProxy, checkedContexts.contains(context));
                        }
                    }
                    fShortcutTableModel.updateActionShortcut(editingRow, checkedContexts);
                    updateAllOtherRows(editingRow, actionProxy);
                } else if (wasSharedShortcutButNoLongerIs(model, editingRow)) {
                    // The row no longer matches row 0, so its global binding becomes custom
                    // bindings in the checked contexts.
                    changeToNonGlobal(editingRow, getCheckedContexts(model, editingRow), actionProxy);
                } else if (wasNonSharedButNowIsShared(model, editingRow)) {
                    // The row now matches row 0 (or is row 0), so its custom bindings become the
                    // global binding.
                    changeToGlobal(editingRow, getCheckedContexts(model, editingRow), actionProxy);
                } else {
                    // The row stays non-shared: only the difference is applied. Example: selected
                    // {X} and checked {Y} remove the custom binding in X and add it in Y. A row
                    // without a binding only has its contexts updated.
                    if (bindingBeingEdited != null) {
                        for (Context context : model.getAllContexts()) {
                            if (model.getSelectedContexts().contains(context) && !checkedContexts.contains(context)) {
                                // Was selected but not anymore
                                fSetInProgress.removeCustomKeyBinding(bindingBeingEdited, context, actionProxy);
                            } else if (!model.getSelectedContexts().contains(context) && checkedContexts.contains(context)) {
                                // Was not selected but now is
                                addNonGlobalBinding(context, actionProxy, editingRow, bindingBeingEdited);
                            }
                        }
                    }
                    fShortcutTableModel.updateActionShortcut(editingRow, checkedContexts);
                }
            } finally {
                fSetInProgress.resumeEventFiring();
            }
            
            // The popup is hidden only after the entry and the row reflect the new contexts.
            fContextPopup.hide();
        }
        

    }
    
    /**
     * Computes each row's conflict type from the row's binding and its contexts, with the contexts
     * that follow them added in.
     */
    private class ConflictTableRenderer extends KeyBindingPanelUtils.ConflictRenderer {

        public KeyBindingPanelUtils.ConflictType getConflictType(int row) {
            assert fActionBeingEdited != null : "No entries should exist in the table if an action is not selected";
            
            return KeyBindingPanelUtils.getConflictType(fManager, fSetInProgress.getModifiableSet(), fActionBeingEdited, fShortcutTableModel.getShortcut(row), 
                                   addContextFollowingComponentsToList(fShortcutTableModel.getContextList(row).getSelectedContexts(), fActionBeingEdited));
        }
    }

    /**
     * Edits the row specified by the parameters and sets the selected context at that row
     * to be the state specified by the selected parameter.
     */
    void setContextSelected(Context context, boolean selected, int row) {
        // Opening the context cell builds and shows the popup, so fContextCheckBoxList belongs to
        // this row; one checkbox is toggled at the index of the matching context in the sorted
        // list.
        final TableCellEditor editor = selectCellAndEdit(row, CONTEXT_LIST_COLUMN);
        assert editor instanceof ContextListEditor;
        final ContextListModel currentValue = (ContextListModel) editor.getCellEditorValue();
        for (int index = 0; index != currentValue.getAllContexts().size(); index++) {
            final Context indexContext = currentValue.getAllContexts().get(index);
            if (indexContext.equals(context)) {
                if (selected) {
                    assert !currentValue.getSelectedContexts().contains(context) : "Context is already selected";
                    assert !fContextCheckBoxList.getCheckModel().isIndexChecked(index) : "Checkbox list is already selected";
                    fContextCheckBoxList.getCheckModel().checkIndex(index);
                } else {
                    assert currentValue.getSelectedContexts().contains(context) : "Context isn't selected";
                    assert fContextCheckBoxList.getCheckModel().isIndexChecked(index) : "Checkbox list should be selected";
                    fContextCheckBoxList.getCheckModel().uncheckIndex(index);
                }
            }
        }
        // Ending the edit calls removeEditor, which applies the toggled checkbox through
        // hideContextPopup.
        fShortcutTable.editingStopped(null);
    }
    
    // Edits the row specified by the parameters and sets the binding of the
    // KeyStrokeList the editor uses.
    void changeBinding(KeyStrokeList binding, int row) {
        // Opens the row's shortcut field and replaces its strokes with the given binding; a null
        // binding clears the field.
        final TableCellEditor editor = selectCellAndEdit(row, SHORTCUT_FIELD_COLUMN);
        assert editor instanceof KeyStrokeEditor : "Editor is wrong " + editor;
        final KeyStrokeEditor keyEditor = (KeyStrokeEditor) editor;
        keyEditor.fActiveField.typeKeyBinding(binding);
    }
    
    KeyStrokeList getBinding(int row) {
        // Reads the shortcut column value for the row, which is the row's binding, null when none.
        return (KeyStrokeList) fShortcutTable.getValueAt(row, SHORTCUT_FIELD_COLUMN);
    }
    
    /**
     * Clears the global key binding
     */
    void clearGlobalBinding() {
        changeBinding(null, 0);     // First binding is always global
    }
    
    int getShortcutTableNumRows() {
        return fShortcutTable.getRowCount();
    }
    
    /**
     * Selects the specified row and column and starts editing it.
     */
    private TableCellEditor selectCellAndEdit(int row, int column) {
        // Both row and column are selected before editCellAt, so the selection matches the cell
        // being edited.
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
    
    /**
     * Clicks Add to append an empty row, then types the binding into that new last row.
     */
    void addNewBinding(KeyStrokeList binding) {
        assert isAddButtonEnabled() : "Can't add a new binding if the add button is disabled";
        final int startingRows = fShortcutTable.getRowCount();
        fAddButton.doClick();
        assert fShortcutTable.getRowCount() > startingRows : "A row should have been added to the table after pressing the add button"; 
        changeBinding(binding, fShortcutTable.getRowCount()-1);
    }
    
    void deleteBinding() {
        assert isDeleteButtonEnabled() : "Can't delete the binding if the delete button is disabled";
        final int startingRows = fShortcutTable.getRowCount();
        assert startingRows > 0 : "Must be at least one row to delete";
        // Clicks Remove, which deletes the active row and its bindings as a user click would.
        fRemoveButton.doClick();
        assert fShortcutTable.getRowCount() <= startingRows-1 : "A row should have been deleted to the table after pressing the add button"; 
    }
    
    void selectKeybindingEntry(int index) {
        // Selects exactly one row, replacing any current selection.
        fShortcutTable.setRowSelectionInterval(index, index);
    }
}
