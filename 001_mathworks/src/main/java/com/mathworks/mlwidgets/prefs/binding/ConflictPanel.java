/*
 * Builds the table that lists key bindings clashing with the bindings of the selected action in
 * the key binding set being edited, plus a button that removes a listed binding. The caller passes
 * the set to selectedActionChanged; setChanged rebuilds the rows through
 * ConflictTableModel.recreateData. That method gathers the action's global bindings and
 * per-context bindings, and addTableEntries merges the conflicts into one row per (action,
 * binding) pair. The renderer, tooltips and accessible text compute the conflict type and
 * descriptions from the same stored set. The unassign button removes the selected row's binding
 * from that set for each context the row lists.
 */
package com.mathworks.mlwidgets.prefs.binding;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.binding.ActionData;
import com.mathworks.mwswing.binding.Context;
import com.mathworks.mwswing.binding.KeyBindingManager;
import com.mathworks.mwswing.binding.KeyStrokeList;
import com.mathworks.mwswing.binding.KeyStrokeUtils;
import com.mathworks.mwswing.table.AccessibleTextProvider;
import com.mathworks.widgets.ButtonFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The GUI displays conflict information and allows the user to
 * unassign conflicts.
 */
class ConflictPanel
{
    private final JComponent fPanel;

    private final KeyBindingManager fManager;
    /**
     * Null until selectedActionChanged runs. recreateData (with a non-null action), the renderer,
     * the tooltips and the unassign button all dereference it, so that call must come before any
     * of them.
     */
    private KeyBindingSetEntry fSetInProgress;

    private final MJTable fConflictTable;
    private final ConflictTableModel fConflictTableModel = new ConflictTableModel();
    private final MJButton fUnassignButton;

    /**
     * Column indices 0 to 3; getColumnCount returns 4 to match. The conflict column has no model
     * value and is drawn by ConflictTableRenderer.
     */
    private final static int CONFLICT_COLUMN = 0;
    private final static int SHORTCUT_COLUMN = 1;
    private final static int ACTION_COLUMN = 2;
    private final static int CONTEXT_COLUMN = 3;
    
    
    ConflictPanel(KeyBindingManager manager)
    {
        fManager = manager;
       
        // Runs while fConflictTable is still null, which is the single-call condition createTable
        // asserts.
        fConflictTable = createTable(fConflictTableModel);
     
        fUnassignButton = new MJButton(KeyBindingPanelUtils.lookup("conflictPanel.unassign.button"));
        fUnassignButton.setName("ConflictUnassignButton");       
        fUnassignButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The assertion only runs with assertions enabled. The listener removes the
                // selected entry's binding for its action from every context the entry lists.
                assert fConflictTable.getSelectedRowCount() == 1 : "Unassign button should be disabled if there is no selection";
                
                TableEntry tableEntry = fConflictTableModel.getEntryAt(fConflictTable.getSelectedRow());
                for (Context context : tableEntry.getContexts()) {
                    fSetInProgress.removeKeyBindingFromContext(tableEntry.getAction(), context, tableEntry.getBinding());
                }
            }
        });                               

        fPanel = KeyBindingPanelUtils.layoutTablePanel(new MJLabel(KeyBindingPanelUtils.lookup("conflictPanel.title")),                                                    
                                                       fConflictTable,
                                                       ButtonFactory.makeComponentUtilityButtonGroup(new AbstractButton[]{fUnassignButton}),
                                                       true);
    }
    
    
    JComponent getComponent()
    {
        return fPanel;
    }


    /**
     * fireTableDataChanged inside recreateData clears the JTable selection, so the button state is
     * refreshed afterward.
     */
    void setChanged(ActionData data)
    {
        fConflictTableModel.recreateData(data);
        updateUnassignButtonState();
    }

   
    void selectedActionChanged(ActionData data, KeyBindingSetEntry setInProgress)
    {
        // Stores the set first, because setChanged reads it while rebuilding.
        assert setInProgress != null : "KeyBindingSetEntry cannot be null";
        
        fSetInProgress = setInProgress;
        setChanged(data);
    }
    
        
    private class ConflictTableModel extends AbstractTableModel
    {  
        private final List<TableEntry> fEntries = new ArrayList<TableEntry>();
                        
        TableEntry getEntryAt(int i)
        {
            return fEntries.get(i);
        }

        public Object getValueAt(int row, int column)
        {
            TableEntry entry = fEntries.get(row);
            // Column 0 and any other index yield "", since that column shows only the icon from
            // the conflict renderer.
            return column == SHORTCUT_COLUMN ? entry.getShortcut() :
                   column == ACTION_COLUMN ? entry.getActionName() :
                   column == CONTEXT_COLUMN ? entry.getComponents() : "";
        }

        public int getColumnCount() { return 4; }
        public int getRowCount() { return fEntries.size(); }
        
        /**
         * A null action leaves the table empty and disabled. Otherwise, all global bindings are
         * checked as one list. Then each context that has the action contributes its non-global
         * bindings one at a time.
         */
        private void recreateData(ActionData selectedAction)
        {
            fEntries.clear();
            if (selectedAction != null) {
                
                List<KeyStrokeList> globals = fSetInProgress.getActionGlobalKeyBindings(selectedAction);
                addTableEntries(globals, selectedAction);
                
                Collection<Context> onlyWithAction = fManager.getContextsWithAction(selectedAction);
                
                for (Context context: onlyWithAction) {
                    List<KeyStrokeList> bindings = fSetInProgress.getNonGlobalKeyBindings(context, selectedAction);
                    for (KeyStrokeList binding: bindings) {
                        addTableEntries(Arrays.asList(binding), selectedAction);
                    }
                }                
            }
            
            // The table is disabled whenever no conflicts were found.
            fConflictTable.setEnabled(!fEntries.isEmpty());
            fireTableDataChanged();
        }

        private void addTableEntries(List<KeyStrokeList> bindings, ActionData actionData)
        {
            // Computed once per call and used to find which of these contexts actually hold the
            // binding for this action.
            Collection<Context> onlyWithAction = fManager.getContextsWithAction(actionData);
            for (KeyStrokeList binding: bindings) {
                List<KeyBindingManager.Conflict> conflicts = KeyBindingPanelUtils.getConflictsIfBindingIsActive(
                        fSetInProgress.getModifiableSet(), fManager, 
                        binding, actionData);

                 
                // Bindings that would not conflict if active add nothing.
                if (!conflicts.isEmpty()) {
                    Collection<Context> keyBindingContexts =
                            KeyBindingPanelUtils.getContextsWithBindingForAction(onlyWithAction,
                                                                   fSetInProgress.getModifiableSet(),
                                              actionData, binding);
                    for (KeyBindingManager.Conflict conflict: conflicts)
                    {
                        ActionData conflictActionData = conflict.getAction();
                        // Keeps a conflict only if it belongs to another action and either sits in
                        // a context where this binding is set for the action or uses exactly the
                        // same binding. Example: if action A has Ctrl+S in context X, a conflict
                        // of action B in X is kept, while one reported for A itself is dropped.
                        if (!conflictActionData.equals(actionData) &&
                            (keyBindingContexts.contains(conflict.getContext()) ||
                             binding.equals(conflict.getBinding()))) 
                        {
                            // Rows are keyed by (action, binding). Example: B's Ctrl+S conflicting
                            // in X and then in Y produces one row listing X and Y instead of two
                            // rows.
                            boolean isNewConflict = true;
                            for (TableEntry tableEntry : fEntries)
                            {
                                if (tableEntry.getAction().equals(conflictActionData) &&
                                    tableEntry.getBinding().equals(conflict.getBinding()))
                                {
                                    isNewConflict  = false;
                                    
                                    if (!tableEntry.getContexts().contains(conflict.getContext())) {
                                        // addContext returns a new entry, so the old one is
                                        // replaced at its position. A context the row already
                                        // lists is not added again.
                                        fEntries.set(fEntries.indexOf(tableEntry), 
                                                     tableEntry.addContext(conflict.getContext()));
                                    }
                                    // Stops at the first match; because of this merge, at most one
                                    // row exists per pair.
                                    break;
                                }
                            }
                            
                            if (isNewConflict) {
                                // Starts a new row holding just the single context of this
                                // conflict.
                                fEntries.add(new TableEntry(conflict.getBinding(), conflictActionData, 
                                        Arrays.asList(conflict.getContext())));
                            }
                        }
                    }
                }
            }
        }
    } // End of inner class: ConflictTableModel
    
    private MJTable createTable(final ConflictTableModel model)
    {
        assert fConflictTable == null : "Create table should only be called onece";
        
        MJTable table = new MJTable(model)
        {   
            public Dimension getPreferredScrollableViewportSize()
            {
                final Dimension d = super.getPreferredScrollableViewportSize();
                // Keeps the width from super but sizes the visible area to three rows.
                return new Dimension((int) d.getWidth(), getRowHeight() * 3);
            }
            
            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
            {
                // Sets the tooltip on every render, so it matches the row being painted: the
                // conflict description for column 0 and the action description for other columns.
                Component c = super.prepareRenderer(renderer, row, column);
                if (c instanceof JComponent) {          
                    TableEntry tableEntry = model.getEntryAt(row);
                    JComponent jc = (JComponent)c;
                    String toolTip = null;
                    if (column == 0 ) {
                        toolTip = KeyBindingPanelUtils.getConflictDescription(fManager, 
                                    fSetInProgress.getModifiableSet(), 
                                    tableEntry.getAction(), 
                                    tableEntry.getBinding(),
                                    tableEntry.getContexts());
                    } else {
                        toolTip = KeyBindingPanelUtils.getActionDescription(tableEntry.getAction());
                    }
                    jc.setToolTipText(toolTip);
                }
                
                return c;
            }
            
        };
        
        table.setAccessibleTextProvider(new AccessibleTextProvider()
        {
            // Gives the same text for every column of a row: the shortcut, the action and its
            // contexts, followed by the conflict description.
            public String getAccessibleText(int row, int column)
            {
                TableEntry tableEntry = model.getEntryAt(row);
                String text = "Shortcut " + tableEntry.getShortcut() + " assigned to action " 
                    + tableEntry.getActionName() + " in " + tableEntry.getComponents() + ". ";
                text = text + KeyBindingPanelUtils.getConflictDescription(fManager, fSetInProgress.getModifiableSet(),
                            tableEntry.getAction(), tableEntry.getBinding(), tableEntry.getContexts());
                return text;
            }
        });

        table.setName("ConflictTable");
        
        TableColumnModel columnModel = table.getColumnModel();
        
        TableColumn conflictColumn = columnModel.getColumn(CONFLICT_COLUMN);
        // The icon column gets no header text and is capped at the width KeyBindingPanelUtils
        // provides.
        conflictColumn.setHeaderValue("");
        conflictColumn.setCellRenderer(new ConflictTableRenderer());
        conflictColumn.setMaxWidth(KeyBindingPanelUtils.getConflictColumnWidth());

        TableColumn shortcutColumn = columnModel.getColumn(SHORTCUT_COLUMN);
        shortcutColumn.setHeaderValue(KeyBindingPanelUtils.lookup("conflictPanel.table.shortcutHeader"));
        shortcutColumn.setPreferredWidth(60);

        TableColumn actionColumn = columnModel.getColumn(ACTION_COLUMN);
        actionColumn.setHeaderValue(KeyBindingPanelUtils.lookup("conflictPanel.table.actionHeader"));

        TableColumn componentsColumn = columnModel.getColumn(CONTEXT_COLUMN);
        componentsColumn.setHeaderValue(KeyBindingPanelUtils.lookup("conflictPanel.table.componentsHeader"));
        componentsColumn.setPreferredWidth(200);

        // Keeps the unassign button enabled only while at least one row is selected.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                updateUnassignButtonState();
            }
        });

        return table;
    }
    
    
    /**
     * Adds the display strings for the shortcut, action and context columns to the conflict data.
     */
    private static class TableEntry extends KeyBindingPanelUtils.ConflictData {

        TableEntry(KeyStrokeList binding, ActionData action, List<Context> contexts)
        {
            super(action, binding, contexts);
        }

        String getShortcut() { return KeyStrokeUtils.translateKeyStrokes(getBinding()); }
        String getActionName() { return getAction().getPreferencePanelLabel(); }
        String getComponents() { return KeyBindingPanelUtils.makeContextList(getContexts()); }
        
        /**
         * Returns a new instance.
         */
        TableEntry addContext(Context context) {
            // Copies the context list, so this entry's own list is left unchanged.
            List<Context> contexts = new ArrayList<Context>(getContexts());
            contexts.add(context);
            return new TableEntry(getBinding(), getAction(), contexts);
        }
        
    } // End of inner class: TableEntry
 

    private class ConflictTableRenderer extends KeyBindingPanelUtils.ConflictRenderer
    {   
        @Override
        public KeyBindingPanelUtils.ConflictType getConflictType(int row)
        {
            TableEntry conflictTableEntry = fConflictTableModel.getEntryAt(row);
            // Computes the type for each row from the stored set whenever a cell is rendered.
            return KeyBindingPanelUtils.getConflictType(fManager, fSetInProgress.getModifiableSet(), 
                                                        conflictTableEntry.getAction(), 
                                                        conflictTableEntry.getBinding(),
                                                        conflictTableEntry.getContexts());
        }
    } // End of inner class: ConflictTableRenderer

    
    private void updateUnassignButtonState()
    {
        fUnassignButton.setEnabled(fConflictTable.getSelectedRowCount() > 0);
    }

    boolean isUnassignButtonEnabled()
    {
        return fUnassignButton.isEnabled();
    }

    void unassignConflict()
    {
        assert isUnassignButtonEnabled() : " This method should only be called if the unassign button is enabled";
        // Goes through the button's own action listener, so the programmatic path and the user
        // click both remove bindings the same way.
        fUnassignButton.doClick();
    }
    
    int getNumberOfConflicts()
    {
        // Equal to the number of entries built by the last rebuild.
        return fConflictTable.getRowCount();
    }
    
    /**
     * Select the first (and hopefully only) table row matching the given <code>ActionData</code>.
     */
    void selectConflictByAction(ActionData actionData)
    {
        assert getNumberOfConflicts() > 0 : "Conflicts must be present.";
        
        // Scans in row order and selects only the first row whose action matches. With no match,
        // the selection stays as it was; a new selection also enables the unassign button through
        // the selection listener.
        for (int i = 0; i < fConflictTable.getRowCount(); i++) {
            if (fConflictTableModel.getEntryAt(i).getAction().equals(actionData)) {
                fConflictTable.getSelectionModel().setSelectionInterval(i, i);
                break;
            }
        }       
    }
    
    void clearConflictTableSelection()
    {
        fConflictTable.clearSelection();
    }

    
} // End of class ConflictPanel
