/*
 * Lists, in a four-column table, the bindings of other actions that would clash with the key
 * bindings of the chosen action in the key binding set being edited, and lets the user unassign a
 * selected clashing binding. The caller must first call selectedActionChanged to supply the set in
 * progress. setChanged then rebuilds the model from that set and the manager, and refreshes the
 * unassign button. The model, the tooltip and marker renderers, the accessible text provider and
 * the button listener all read the shared fSetInProgress field. Each row groups one conflicting
 * action and binding with every context where that clash occurs.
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

class ConflictPanel {

    private final JComponent fPanel;
    private final KeyBindingManager fManager;
    /**
     * Assigned only by selectedActionChanged; the renderers, the accessible text, the button
     * listener and recreateData (for a non-null action) all dereference it.
     */
    private KeyBindingSetEntry fSetInProgress;
    private final MJTable fConflictTable;
    /**
     * Built in the field initializer, which runs before the constructor body, so the model already
     * exists when the constructor passes it to createTable.
     */
    private final ConflictTableModel fConflictTableModel = new ConflictTableModel();
    private final MJButton fUnassignButton;
    /**
     * Column indices shared by getValueAt, the renderers and the column setup in createTable;
     * column 0 carries no data value because its renderer draws a conflict marker computed from
     * the row.
     */
    private static final int CONFLICT_COLUMN = 0;
    private static final int SHORTCUT_COLUMN = 1;
    private static final int ACTION_COLUMN = 2;
    private static final int CONTEXT_COLUMN = 3;

    ConflictPanel(KeyBindingManager mgr) {
        fManager = mgr;
        fConflictTable = createTable(fConflictTableModel);
        fUnassignButton = new MJButton(KeyBindingPanelUtils.lookup("conflictPanel.unassign.button"));
        fUnassignButton.setName("ConflictUnassignButton");
        fUnassignButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                assert (fConflictTable.getSelectedRowCount() == 1) : "Unassign button should be disabled if there is no selection";

                // One row stands for one conflicting action and binding, which may be spread over
                // several contexts.
                final TableEntry entry = fConflictTableModel.getEntryAt(fConflictTable.getSelectedRow());

                // Removes that binding from the conflicting action in each context gathered into
                // the entry, so one click clears the whole row's clash in the set in progress.
                for (final Context context : entry.getContexts()) {
                    fSetInProgress.removeKeyBindingFromContext(entry.getAction(),
                                                               context,
                                                               entry.getBinding());
                }

            }
        });


        fPanel = KeyBindingPanelUtils.layoutTablePanel(new MJLabel(KeyBindingPanelUtils.lookup("conflictPanel.title")),
                                                       fConflictTable,
                                                       ButtonFactory.makeComponentUtilityButtonGroup(new AbstractButton[]{fUnassignButton}),
                                                       true);
    }

    JComponent getComponent() {
        return fPanel;
    }

    /**
     * Rebuilds the rows for commandAction, where null empties and disables the table, then
     * re-derives the button state from whatever selection remains.
     */
    void setChanged(final ActionData commandAction) {

        fConflictTableModel.recreateData(commandAction);
        updateUnassignButtonState();
    }

    void selectedActionChanged(final ActionData action,
                               final KeyBindingSetEntry setInProgress) {
        assert (setInProgress != null) : "KeyBindingSetEntry cannot be null";
        // Stored before setChanged because recreateData and every renderer read it.
        fSetInProgress = setInProgress;
        setChanged(action);
    }

    private class ConflictTableModel extends AbstractTableModel {

        private final List<TableEntry> fEntries = new ArrayList<>();

        TableEntry getEntryAt(final int row) {
            return fEntries.get(row);
        }

        /**
         * CONFLICT_COLUMN and any other index fall through to an empty string.
         */
        public Object getValueAt(final int rowIndex,
                                 final int columnIndex) {
            final TableEntry entry = fEntries.get(rowIndex);

            return (columnIndex == SHORTCUT_COLUMN) ? entry.getShortcut()
                        : (columnIndex == ACTION_COLUMN) ? entry.getActionName() :
                                    (columnIndex == CONTEXT_COLUMN) ? entry.getComponents() : "";
        }

        public int getColumnCount() {
            // Must equal the number of column constants (0 to 3), since createTable fetches each
            // of those columns by index.
            return 4;
        }

        public int getRowCount() {
            return fEntries.size();
        }

        /**
         * Gathers bindings in two passes: first all global bindings of the action as one list,
         * then, for each context the manager reports as holding the action, each non-global
         * binding wrapped in its own one-element list. Both passes feed addTableEntries, which
         * merges clashes that reach the same action and binding.
         */
        private void recreateData(final ActionData commandAction) {
            fEntries.clear();

            if (commandAction != null) {
                //add entries for global key bindings
                final List global = fSetInProgress.getActionGlobalKeyBindings(commandAction);
                addTableEntries(global, commandAction);

                //add entries for non-global key bindings
                final Collection<Context> contexts = fManager.getContextsWithAction(commandAction);
                for (final Context context : contexts) {
                    final List<KeyStrokeList> nonglobal = fSetInProgress.getNonGlobalKeyBindings(context, commandAction);
                    for (final KeyStrokeList binding : nonglobal) {
                        addTableEntries(Arrays.asList(new KeyStrokeList[]{binding}), commandAction);
                    }
                }
            }
            // An empty result leaves a disabled table rather than an enabled one with no rows.
            fConflictTable.setEnabled(!fEntries.isEmpty());
            // Notifies the table after the whole list is rebuilt, so listeners never see a
            // half-filled model.
            this.fireTableDataChanged();
        }

        /**
         * Adds information about other actions that conflict with the bindings associated with "action".
         */
        private void addTableEntries(final List<KeyStrokeList> bindings,
                                     final ActionData commandAction) {
            // Fetched once per call and reused for every binding in the list below.
            final Collection<Context> contexts = fManager.getContextsWithAction(commandAction);

            for (final KeyStrokeList binding : bindings) {
                // Asks which actions would clash if this binding were active in the modifiable
                // set; an empty answer means the binding adds no rows.
                final List<KeyBindingManager.Conflict> bindingConflicts = KeyBindingPanelUtils.getConflictsIfBindingIsActive(fSetInProgress.getModifiableSet(),
                                                                                                                             fManager,
                                                                                                                             binding,
                                                                                                                             commandAction);
                if (!bindingConflicts.isEmpty()) {
                    // retrieve list of contexts where the action would be bound, if the binding was added
                    // don't report conflicts from other contexts, which are not in this set.
                    final Collection<Context> actionContexts = KeyBindingPanelUtils.getContextsWithBindingForAction(contexts,
                                                                                                                    fSetInProgress.getModifiableSet(),
                                                                                                                    commandAction,
                                                                                                                    binding);
                    for (final KeyBindingManager.Conflict conflict : bindingConflicts) {
                        final ActionData conflictAction = conflict.getAction();
                        boolean newEntry = true;
                        // Checked first, so the action being edited never appears as a conflict
                        // with itself.
                        if (conflictAction.equals(commandAction)) {
                            // a conflict with the action itself is not reported
                        } else if ((!actionContexts.contains(conflict.getContext())) && !(binding.equals(conflict.getBinding()))) {
                            // the conflict context is irrelevant (binding is conflicting with one in another context)
                        } else {
                            // Check to see if we already have an entry that covers this conflict, based on the
                            // action and the binding. We lump all components where such a binding exists into
                            // a single entry
                            for (final TableEntry entry : fEntries) {
                                // Matching uses the conflicting action and the conflicting
                                // binding, not the binding that triggered the check, so two of the
                                // action's bindings that hit the same clash share one row.
                                if ((entry.getAction().equals(conflictAction)) &&
                                    (entry.getBinding().equals(conflict.getBinding()))) {
                                    newEntry = false;
                                    if (!entry.getContexts().contains(conflict.getContext())) {
                                        // set is not a structural change, so the enclosing
                                        // for-each over fEntries stays valid, and the break just
                                        // after leaves it at once; the contains check keeps a
                                        // context from being listed twice.
                                        fEntries.set(fEntries.indexOf(entry), entry.addContext(conflict.getContext()));
                                    }
                                    break;  // don't break out of outer loop
                                }
                            }
                            if (newEntry) {
                                // Create a new entry
                                fEntries.add(new TableEntry(conflict.getBinding(),
                                                            conflictAction,
                                                            Arrays.asList(new Context[]{conflict.getContext()})));
                            }
                        }

                    }

                }
            }
        }
    }

    private MJTable createTable(final ConflictTableModel model) {
        // Called from the constructor before fConflictTable is assigned, so the field is still
        // null on the only intended call.
        assert (fConflictTable == null) : "Create table should only be called onece";
        final MJTable table = new MJTable(model) {
            // Make it so that there's room for three rows when initially laid out
            public Dimension getPreferredScrollableViewportSize() {
                final Dimension size = super.getPreferredScrollableViewportSize();
                // Keeps the natural width but fixes the height at three rows; with a row height of
                // 16 the viewport asks for 48 pixels.
                return new Dimension((int) size.getWidth(), getRowHeight() * 3);
            }

            // Provide cell-specific tool tips.
            @Override
            public Component prepareRenderer(TableCellRenderer renderer,
                                             int row,
                                             int column) {
                // The tooltip is set on the renderer component for each cell it paints: the
                // conflict column explains the clash, and every other column shows the action's
                // own description.
                Component component = super.prepareRenderer(renderer, row, column);
                if (component instanceof JComponent) {
                    final TableEntry entry = model.getEntryAt(row);
                    final String description;
                    if (column == CONFLICT_COLUMN) {
                        // Passes the entry's full context list, so the explanation covers every
                        // context merged into the row.
                        description = KeyBindingPanelUtils.getConflictDescription(fManager,
                                                                                  fSetInProgress.getModifiableSet(),
                                                                                  entry.getAction(),
                                                                                  entry.getBinding(),
                                                                                  entry.getContexts());
                    } else {
                        description = KeyBindingPanelUtils.getActionDescription(entry.getAction());
                    }
                    ((JComponent) component).setToolTipText(description);
                }
                return component;
            }
        };

        // Screen readers get the same sentence for every column of a row: shortcut, action and
        // components, followed by the conflict explanation.
        table.setAccessibleTextProvider(new AccessibleTextProvider() {
            public String getAccessibleText(final int row, 
                                            final int col) {
                final TableEntry entry = model.getEntryAt(row);
                String text = "Shortcut " + entry.getShortcut() + " assigned to action " +
                              entry.getActionName() + " in " + entry.getComponents() + ". ";
                // When we're narrating, explain the conflict.
                text += KeyBindingPanelUtils.getConflictDescription(fManager,
                                                                    fSetInProgress.getModifiableSet(),
                                                                    entry.getAction(),
                                                                    entry.getBinding(),
                                                                    entry.getContexts());
                return text;
            }
        });
        table.setName("ConflictTable");
        //the first column shows the colored conflict markers
        final TableColumnModel columnModel = table.getColumnModel();
        final TableColumn conflictColumn = columnModel.getColumn(CONFLICT_COLUMN);
        conflictColumn.setHeaderValue("");
        conflictColumn.setCellRenderer(new ConflictTableRenderer());
        // The maximum width stops the marker column from growing when the table is resized.
        conflictColumn.setMaxWidth(KeyBindingPanelUtils.getConflictColumnWidth()); //keep the conflict column small
        final TableColumn shortcutColumn = columnModel.getColumn(SHORTCUT_COLUMN);
        shortcutColumn.setHeaderValue(KeyBindingPanelUtils.lookup("conflictPanel.table.shortcutHeader"));
        shortcutColumn.setPreferredWidth(60);
        columnModel.getColumn(ACTION_COLUMN).setHeaderValue(KeyBindingPanelUtils.lookup("conflictPanel.table.actionHeader"));
        final TableColumn contextColumn = columnModel.getColumn(CONTEXT_COLUMN);
        contextColumn.setHeaderValue(KeyBindingPanelUtils.lookup("conflictPanel.table.componentsHeader"));
        contextColumn.setPreferredWidth(200);
        // Keeps the unassign button in step with the selection whenever the user or
        // selectConflictByAction changes it.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent e) {
                updateUnassignButtonState();
            }
        });
        return table;
    }

    /**
     * Adapts the conflict data into the display strings the table model and accessible text need.
     */
    private static class TableEntry extends KeyBindingPanelUtils.ConflictData {

        TableEntry(final KeyStrokeList shortcut,
                   final ActionData action,
                   final List<Context> contexts) {
            super(action, shortcut, contexts);
        }

        String getShortcut() {
            // Converts the stored key strokes into readable shortcut text for the table.
            return KeyStrokeUtils.translateKeyStrokes(getBinding());
        }

        String getActionName() {
            return getAction().getPreferencePanelLabel();
        }

        String getComponents() {
            // Formats all merged contexts into the single string shown in the components column.
            return KeyBindingPanelUtils.makeContextList(getContexts());
        }

        /**
         * Returns a new entry instead of changing this one, so the caller must put the result back
         * into the model list.
         */
        TableEntry addContext(final Context context) {
            // Copying into an ArrayList is required because the first context list comes from
            // Arrays.asList, which cannot grow.
            final List<Context> contexts = new ArrayList<>(getContexts());
            contexts.add(context);
            return new TableEntry(getBinding(), getAction(), contexts);
        }
    }

    private class ConflictTableRenderer extends KeyBindingPanelUtils.ConflictRenderer {

        /**
         * Computes the marker for a row from the live modifiable set each time it is painted, so
         * it is never cached from when the rows were built.
         */
        public KeyBindingPanelUtils.ConflictType getConflictType(final int row) {

            final TableEntry entry = fConflictTableModel.getEntryAt(row);
            return KeyBindingPanelUtils.getConflictType(fManager,
                                                        fSetInProgress.getModifiableSet(),
                                                        entry.getAction(),
                                                        entry.getBinding(),
                                                        entry.getContexts());
        }
    }

    private void updateUnassignButtonState() {
        // Enabled for any non-empty selection; the button listener acts on the single selected
        // row.
        fUnassignButton.setEnabled(fConflictTable.getSelectedRowCount() > 0);
    }


    //The availability of the unassign button is linked to whether a row in the table is selected
    boolean isUnassignButtonEnabled() {
        return fUnassignButton.isEnabled();
    }

    //Unassigns the selected conflict
    void unassignConflict() {
        assert isUnassignButtonEnabled() : " This method should only be called if the unassign button is enabled";
        // doClick runs the same listener as a user click, so programmatic and manual unassigning
        // share one removal path.
        fUnassignButton.doClick();
    }

    //Returns the number of row entries in the conflict table
    int getNumberOfConflicts() {
        // Counts rows as the table reports them, which match the model's entries after each
        // rebuild.
        return fConflictTable.getRowCount();
    }

    void clearConflictTableSelection() {
        fConflictTable.clearSelection();
    }

    //Selects the first row in the conflict table which contains the action(action).
    void selectConflictByAction(final ActionData action) {
        assert (getNumberOfConflicts() > 0) : "Conflicts must be present.";

        // Linear scan that stops at the first row for the action; when no row matches, the
        // selection is left as it was.
        for (int i = 0; i < fConflictTable.getRowCount(); i++) {
            if (fConflictTableModel.getEntryAt(i).getAction().equals(action)) {
                // Selecting a single row fires the selection listener, which enables the unassign
                // button.
                fConflictTable.getSelectionModel().setSelectionInterval(i, i);
                break;
            }
        }
    }

}
