/*
 * Adds keyboard-style navigation and tree actions to the explorer's DocumentTable. These move the
 * caret or stretch the selection to the first or last row, expand or collapse the selected row,
 * step into its first child or out to its parent, and collapse all first-level rows. Each action
 * is bound once in configureActions to an anonymous StatusRunnable. When run, it casts the
 * ActionInput to ActionInputImpl to reach the table, works on the table's selection model and
 * rows, and returns Status.COMPLETED before returning, with no asynchronous work. The static
 * ActionDefinition constants are shared by every instance of the provider.
 */
package com.mathworks.mlwidgets.explorer.providers;

import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.Row;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.FileWithAttributes;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.DocumentTable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.actions.ActionInputImpl;
import com.mathworks.mlwidgets.explorer.model.actions.CoreMenuSection;
import com.mathworks.widgets.grouptable.GroupingTable;
import com.mathworks.widgets.grouptable.GroupingTableRow;

import java.util.List;

/**
 * Applies to every file and registers its actions only through configureActions; it keeps no
 * per-instance state.
 */
public final class BasicTableActionProvider implements ActionProvider
{
    /**
     * Each definition pairs an action id with the "Explorer" group; the four selection and caret
     * definitions also carry a localized label.
     */
    private static final ActionDefinition SELECT_TO_BEGINNING =
        new ActionDefinition("selection-begin", "Explorer", // NOI18N
                             ExplorerResources.getString("context.selectToBeginning")); //NOI18N
    private static final ActionDefinition SELECT_TO_END =
        new ActionDefinition("selection-end", "Explorer", // NOI18N
                             ExplorerResources.getString("context.selectToEnd")); //NOI18N
    private static final ActionDefinition MOVE_TO_BEGINNING =
        new ActionDefinition("caret-begin", "Explorer", // NOI18N
                             ExplorerResources.getString("context.moveToBeginning")); //NOI18N
    private static final ActionDefinition MOVE_TO_END =
        new ActionDefinition("caret-end", "Explorer", // NOI18N
                             ExplorerResources.getString("context.moveToEnd")); //NOI18N
    /**
     * The expand and collapse definitions, including the two "or-select" variants, are created
     * without a label string.
     */
    private static final ActionDefinition EXPAND =
        new ActionDefinition("expand", "Explorer"); // NOI18N
    private static final ActionDefinition EXPAND_OR_SELECT =
        new ActionDefinition("expand-or-select", "Explorer"); // NOI18N
    private static final ActionDefinition COLLAPSE =
        new ActionDefinition("collapse", "Explorer"); // NOI18N
    private static final ActionDefinition COLLAPSE_OR_SELECT =
        new ActionDefinition("collapse-or-select", "Explorer"); // NOI18N
    /**
     * Unlike the others, collapse-all is placed in the refresh menu section rather than the
     * "Explorer" group.
     */
    private static final ActionDefinition COLLAPSE_ALL =
        new ActionDefinition("collapseAll",  // NOI18N
                             CoreMenuSection.REFRESH.getSection(),
                             ExplorerResources.getString("context.collapseAll")); //NOI18N

    /**
     * Returns true for any file without reading the argument, so these actions are offered
     * everywhere.
     */
    public boolean isApplicable(FileWithAttributes file)
    {
        return true;
    }

    public void configureActions(ActionRegistry registry)
    {
        // Every action here is NOT_SELECTION_SENSITIVE, so each run method reads the selection
        // from the table itself instead of from the input.
        registry.defineAction(SELECT_TO_BEGINNING).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>()
        {
            @Override
            public Status run(ActionInput input)
            {
                DocumentTable table = ((ActionInputImpl)input).getTable();
                // The anchor is -1 when the table has no selection anchor; in that case nothing
                // changes and the action still reports completion.
                int anchorIndex = table.getSelectionModel().getAnchorSelectionIndex();
                if (anchorIndex > -1)
                {
                    // The anchor is captured before the selection is cleared, so the new interval
                    // starts from the row the user anchored on.
                    table.clearSelection();
                    // The anchor is passed first so it stays fixed and row 0 becomes the lead;
                    // with the anchor at row 5 this selects rows 0 to 5, and the view scrolls to
                    // the top.
                    table.getSelectionModel().setSelectionInterval(anchorIndex, 0);
                    table.scrollRowToVisible(0);
                }
                return Status.COMPLETED;
            }
        });

        registry.defineAction(SELECT_TO_END).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>()
        {
            @Override
            public Status run(ActionInput input)
            {
                DocumentTable table = ((ActionInputImpl)input).getTable();
                int anchorIndex = table.getSelectionModel().getAnchorSelectionIndex();
                if (anchorIndex > -1)
                {
                    // On a 10-row table the target is row 9, so an anchor at row 3 selects rows 3
                    // to 9 and the view scrolls to row 9.
                    int targetIndex = table.getRowCount() - 1;
                    table.clearSelection();
                    table.getSelectionModel().setSelectionInterval(anchorIndex, targetIndex);
                    table.scrollRowToVisible(targetIndex);
                }
                return Status.COMPLETED;
            }
        });

        registry.defineAction(MOVE_TO_BEGINNING).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>()
        {
            @Override
            public Status run(ActionInput input)
            {
                DocumentTable table = ((ActionInputImpl)input).getTable();
                // This guards the empty table, where row 0 would not exist.
                if (table.getRowCount() > 0)
                {
                    // A one-row interval replaces the whole selection with the first row, making
                    // it both anchor and lead.
                    table.getSelectionModel().setSelectionInterval(0, 0);
                    table.scrollRowToVisible(0);
                }
                return Status.COMPLETED;
            }
        });

        registry.defineAction(MOVE_TO_END).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>()
        {
            @Override
            public Status run(ActionInput input)
            {
                DocumentTable table = ((ActionInputImpl)input).getTable();
                if (table.getRowCount() > 0)
                {
                    // With 10 rows this selects only row 9, the last row.
                    int last = table.getRowCount() - 1;
                    table.getSelectionModel().setSelectionInterval(last, last);
                    table.scrollRowToVisible(last);
                }
                return Status.COMPLETED;
            }
        });

        registry.defineAction(EXPAND).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>()
        {
            @Override
            public Status run(ActionInput input)
            {
                DocumentTable table = ((ActionInputImpl)input).getTable();
                // getSelectedRow gives the lowest selected index, so with several rows selected
                // only the topmost one is expanded; -1 means no selection.
                int selectedRow = table.getSelectedRow();
                if (selectedRow > -1)
                {
                    // The boolean picks the direction: true here expands, while the collapse
                    // action below passes false for the same row.
                    table.expandRow(selectedRow, true);
                }
                return Status.COMPLETED;
            }
        });

        registry.defineAction(COLLAPSE).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>()
        {
            @Override
            public Status run(ActionInput input)
            {
                DocumentTable table = ((ActionInputImpl)input).getTable();
                int selectedRow = table.getSelectedRow();
                if (selectedRow > -1)
                {
                    // This is the same call as expand with false, so the selected row is collapsed
                    // in place.
                    table.expandRow(selectedRow, false);
                }
                return Status.COMPLETED;
            }
        });

        registry.defineAction(EXPAND_OR_SELECT).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>()
        {
            @Override
            public Status run(ActionInput input)
            {
                // The behaviour depends on state: an already expanded row moves the selection to
                // its first child, and any other row is expanded.
                DocumentTable table = ((ActionInputImpl)input).getTable();
                int selectedRow = table.getSelectedRow();
                if (selectedRow > -1)
                {
                    GroupingTableRow row = table.getRowAt(selectedRow);
                    // Only an Expandable row that reports isExpanded takes the step-into-child
                    // branch; null rows and rows that are not Expandable fall to the else branch
                    // and are passed to expandRow.
                    if ((row != null) && (row instanceof Expandable) && ((Expandable)row).isExpanded())
                    {
                        // The cast relies on an expanded Expandable row also being an
                        // ExpandableRow; otherwise it throws ClassCastException. An expanded row
                        // with no children leaves the selection unchanged.
                        java.util.List children = ((ExpandableRow)row).getChildren();
                        if (!children.isEmpty()) 
                        {
                            Row first = (Row)children.get(0);
                            // The child row object is mapped back to its view index through
                            // GroupingTable; -1 means the row is not found in the table, and then
                            // the selection is left alone.
                            int firstIndex = ((GroupingTable)table).getRowIndex(first);
                            if (firstIndex > -1)
                            {
                                // The first child becomes the only selected row and is scrolled
                                // into view, so repeating the action walks one level deeper each
                                // time.
                                table.getSelectionModel().setSelectionInterval(firstIndex, firstIndex);
                                table.scrollRowToVisible(firstIndex);
                            }
                        }
                    }
                    else
                    {
                        table.expandRow(selectedRow, true);
                    }
                }
                return Status.COMPLETED;
            }
        });

        registry.defineAction(COLLAPSE_OR_SELECT).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>()
        {
            @Override
            public Status run(ActionInput input)
            {
                DocumentTable table = ((ActionInputImpl)input).getTable();
                int selectedRow = table.getSelectedRow();
                if (selectedRow > -1)
                {
                    GroupingTableRow row = table.getRowAt(selectedRow);
                    // This mirrors expand-or-select. A leaf row or a collapsed row moves the
                    // selection up to its parent, and an expanded row is collapsed. A null row
                    // makes the condition false and so reaches the collapse call.
                    if ((row != null) && (!(row instanceof Expandable) || !((Expandable)row).isExpanded()))
                    {
                        // The parent index comes from the input rather than the row. It is -1 for
                        // top-level rows, and then the selection stays where it is.
                        int parentRow = ((ActionInputImpl)input).getParentRowIndex();
                        if (parentRow > -1)
                        {
                            table.getSelectionModel().setSelectionInterval(parentRow, parentRow);
                            table.scrollRowToVisible(parentRow);
                        }
                    }
                    else
                    {
                        table.expandRow(selectedRow, false);
                    }
                }
                return Status.COMPLETED;
            }
        });

        registry.defineAction(COLLAPSE_ALL).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>()
        {
            @Override
            public Status run(ActionInput input)
            {
                DocumentTable table = ((ActionInputImpl)input).getTable();
                // Collapsing is left entirely to the table's collapseFirstLevel; the action
                // ignores the selection.
                table.collapseFirstLevel();
                return Status.COMPLETED;
            }
        });
    }
}
