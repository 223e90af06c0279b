/*
 * Registers table navigation actions for the file browser: extending the selection to the first or
 * last row, moving the selection to either end, expanding and collapsing the selected row,
 * tree-style expand-or-select and collapse-or-select, and collapsing everything. Each action's
 * code casts its ActionInput to TableActionInput to reach the FileTable, works from the selection
 * anchor or the selected row, and returns Status.COMPLETED whether or not it changed anything. The
 * provider declines every entry when running in MATLAB Online. Its action definitions are shared
 * static constants, so configureActions only binds code to them.
 */
package com.mathworks.mlwidgets.explorer.extensions.basic;

import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.Row;
import com.mathworks.matlab.api.explorer.ActionDefinition;
import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.ActionProvider;
import com.mathworks.matlab.api.explorer.ActionRegistry;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.MatlabPlatformUtil;
import com.mathworks.matlab.api.explorer.SelectionMode;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.mlwidgets.explorer.model.ExplorerResources;
import com.mathworks.mlwidgets.explorer.model.actions.CoreMenuSection;
import com.mathworks.mlwidgets.explorer.model.actions.TableActionInput;
import com.mathworks.mlwidgets.explorer.widgets.table.FileTable;
import com.mathworks.widgets.grouptable.GroupingTableRow;

import java.util.List;

public final class BasicTableActionProvider implements ActionProvider {

    /**
     * The four selection and caret actions and collapse-all carry context-menu labels looked up
     * from the explorer resources; the expand and collapse variants below are defined with no
     * label.
     */
    private static final ActionDefinition SELECT_TO_BEGINNING = new ActionDefinition("selection-begin", true, ExplorerResources.getString("context.selectToBeginning"));
    private static final ActionDefinition SELECT_TO_END = new ActionDefinition("selection-end", true, ExplorerResources.getString("context.selectToEnd"));
    private static final ActionDefinition MOVE_TO_BEGINNING = new ActionDefinition("caret-begin", true, ExplorerResources.getString("context.moveToBeginning"));
    private static final ActionDefinition MOVE_TO_END = new ActionDefinition("caret-end", true, ExplorerResources.getString("context.moveToEnd"));
    private static final ActionDefinition EXPAND = new ActionDefinition("expand", true);
    private static final ActionDefinition EXPAND_OR_SELECT = new ActionDefinition("expand-or-select", true);
    private static final ActionDefinition COLLAPSE = new ActionDefinition("collapse", true);
    private static final ActionDefinition COLLAPSE_OR_SELECT = new ActionDefinition("collapse-or-select", true);
    /**
     * Collapse-all is placed in the REFRESH section of the core menu instead of taking the boolean
     * flag the other definitions use.
     */
    private static final ActionDefinition COLLAPSE_ALL = new ActionDefinition("collapseAll", CoreMenuSection.REFRESH.getSection(), ExplorerResources.getString("context.collapseAll"));

    @Override
    public boolean isApplicable(FileSystemEntry file) {
        // Returning false for every entry keeps these table actions out of MATLAB Online.
        if (MatlabPlatformUtil.isMatlabOnline()) {
            return false;
        }
        return true;
    }

    @Override
    public void configureActions(ActionRegistry registry) {
        registry.defineAction(SELECT_TO_BEGINNING).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input) {
                FileTable table = ((TableActionInput) input).getTable();
                // The anchor, not the lead, is the fixed end of the range, so repeating the action
                // keeps extending from the same row; -1 means there is no anchor and the action
                // does nothing.
                int index = table.getSelectionModel().getAnchorSelectionIndex();
                if (index > -1) {
                    // Clearing first drops any other selected ranges; setSelectionInterval(index,
                    // 0) then keeps index as the anchor and makes row 0 the lead. With the anchor
                    // on row 5, rows 0 to 5 end up selected and row 0 is scrolled into view.
                    table.clearSelection();
                    table.getSelectionModel().setSelectionInterval(index, 0);
                    table.scrollRowToVisible(0);
                }
                return Status.COMPLETED;
            }
        });

        registry.defineAction(SELECT_TO_END).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input) {
                FileTable table = ((TableActionInput) input).getTable();
                int index = table.getSelectionModel().getAnchorSelectionIndex();
                if (index > -1) {
                    // With 10 rows and the anchor on row 3, end is 9 and rows 3 to 9 are selected,
                    // leaving the anchor at 3 for a following select-to-beginning.
                    int end = table.getRowCount() - 1;
                    table.clearSelection();
                    table.getSelectionModel().setSelectionInterval(index, end);
                    table.scrollRowToVisible(end);
                }
                return Status.COMPLETED;
            }
        });

        registry.defineAction(MOVE_TO_BEGINNING).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input) {
                FileTable table = ((TableActionInput) input).getTable();
                // An empty table is skipped because row 0 would not exist; otherwise the selection
                // shrinks to the single first row.
                if (table.getRowCount() > 0) {
                    table.getSelectionModel().setSelectionInterval(0, 0);
                    table.scrollRowToVisible(0);
                }
                return Status.COMPLETED;
            }
        });

        registry.defineAction(MOVE_TO_END).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input) {
                FileTable table = ((TableActionInput) input).getTable();
                // Same empty-table guard; end is rowCount - 1, so a one-row table moves to row 0.
                if (table.getRowCount() > 0) {
                    int end = table.getRowCount() - 1;
                    table.getSelectionModel().setSelectionInterval(end, end);
                    table.scrollRowToVisible(end);
                }
                return Status.COMPLETED;
            }
        });

        registry.defineAction(EXPAND).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input) {
                FileTable table = ((TableActionInput) input).getTable();
                // Only the row reported by getSelectedRow is expanded; -1 means nothing is
                // selected.
                int row = table.getSelectedRow();
                if (row > -1) {
                    table.expandRow(row, true);
                }
                return Status.COMPLETED;
            }
        });

        registry.defineAction(COLLAPSE).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input) {
                FileTable table = ((TableActionInput) input).getTable();
                // Collapses under the same selected-row rule as expand, passing false.
                int row = table.getSelectedRow();
                if (row > -1) {
                    table.expandRow(row, false);
                }
                return Status.COMPLETED;
            }
        });

        registry.defineAction(EXPAND_OR_SELECT).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input) {
                FileTable table = ((TableActionInput) input).getTable();
                int row = table.getSelectedRow();
                if (row > -1) {
                    // An already expanded row moves the selection down to its first child; a row
                    // that is null, not Expandable or collapsed is expanded instead, so a second
                    // invocation then steps into the children.
                    Row rowObject = table.getRowAt(row);
                    if (rowObject != null && rowObject instanceof Expandable && ((Expandable) rowObject).isExpanded()) {
                        ExpandableRow expandable = (ExpandableRow) rowObject;
                        List<GroupingTableRow<?>> children = getChildren(expandable);
                        if (!children.isEmpty()) {
                            // The first child's view index is looked up in the table; it is -1
                            // when the child is not found, and the selection then stays put.
                            int index = table.getRowIndex(children.get(0));
                            if (index > -1) {
                                table.getSelectionModel().setSelectionInterval(index, index);
                                table.scrollRowToVisible(index);
                            }
                        }
                    } else {
                        table.expandRow(row, true);
                    }
                }
                return Status.COMPLETED;
            }

            // Returns the children typed as grouping table rows so the first one can be passed to
            // getRowIndex.
            private List<GroupingTableRow<?>> getChildren(ExpandableRow expandable) {
                return expandable.getChildren();
            }
        });

        registry.defineAction(COLLAPSE_OR_SELECT).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input) {
                FileTable table = ((TableActionInput) input).getTable();
                int row = table.getSelectedRow();
                if (row > -1) {
                    Row rowObject = table.getRowAt(row);
                    // A null or expanded row is collapsed; a collapsed or non-expandable row hands
                    // the selection to its parent, whose index TableActionInput supplies. On an
                    // expanded row, one press collapses it and a second press climbs to the
                    // parent.
                    if (rowObject == null || (rowObject instanceof Expandable && ((Expandable) rowObject).isExpanded())) {
                        table.expandRow(row, false);
                    } else {
                        int index = ((TableActionInput) input).getParentRowIndex();
                        if (index > -1) {
                            table.getSelectionModel().setSelectionInterval(index, index);
                            table.scrollRowToVisible(index);
                        }
                    }
                }
                return Status.COMPLETED;
            }
        });

        registry.defineAction(COLLAPSE_ALL).setCode(SelectionMode.NOT_SELECTION_SENSITIVE, new StatusRunnable<ActionInput>() {
            @Override
            public Status run(ActionInput input) {
                FileTable table = ((TableActionInput) input).getTable();
                // The first level of rows is collapsed, and when the configuration has a group
                // mode its groups are collapsed too; a null group mode means no grouping, so that
                // step is skipped.
                table.collapseFirstLevel();
                if (table.getConfiguration().getGroupMode() != null) {
                    table.getConfiguration().collapseAllGroups();
                }
                return Status.COMPLETED;
            }
        });
    }

}
