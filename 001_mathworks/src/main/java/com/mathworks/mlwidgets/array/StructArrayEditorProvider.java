/*
 * Assembles the struct array editor. createProvider builds one StructArrayDataProxy for the
 * variable's workspace and gives it to both a TabularObjectTableModel and a StructArrayTable. It
 * then wraps the table in a named StructArrayPanel and passes all three to the superclass. The
 * provider also supplies the fixed set of extraction types and the sort labels read from
 * resources, and the tooltip text simply reuses the label.
 */
package com.mathworks.mlwidgets.array;

import com.mathworks.mlservices.WorkspaceVariable;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

/**
 * Top-level editor component for the StructArrayTable.
 */
public final class StructArrayEditorProvider extends TabularObjectEditorProvider implements ISortLabelProvider
{

    /**
     * Private, so instances come only from the createProvider factories.
     */
    private StructArrayEditorProvider(final TabularObjectTableModel tableModel,
                                final StructArrayTable tableView,
                                final StructArrayPanel container)
    {
        super(tableModel, tableView, container);
    }

    /**
     * Construct a Struct Array editor component for a given variable (variable name and workspace ID).
     *
     * @param workspaceVar WorkspaceVariable to wrap - non-null workspaceVar is required.
     **/
    public static StructArrayEditorProvider createProvider(WorkspaceVariable workspaceVar)
    {
        // The proxy's workspace ID decides whether its commands take the local or the by-ID path,
        // and the same proxy object serves both the model and the table.
        final StructArrayDataProxy dataProxy = new StructArrayDataProxy(workspaceVar.getWorkspaceID());
        TabularObjectTableModel tableModel = new TabularObjectTableModel(workspaceVar, dataProxy, true);
        StructArrayTable tableView = new StructArrayTable(tableModel, dataProxy);
        StructArrayPanel container = new StructArrayPanel(tableView);
        container.setName("StructArrayPanel");
        return new StructArrayEditorProvider(tableModel, tableView, container);
    }

    /**
     * Wraps parts that were built elsewhere; no new model or table is created, and only the
     * container's name is set.
     */
    private static StructArrayEditorProvider createProvider(WorkspaceVariable workspaceVar,
                                                            StructArrayTable tableView,
                                                            StructArrayPanel container,
                                                            TabularObjectTableModel tableModel,
                                                            VarEditorDataProxy dataProxy)
    {
        container.setName("StructArrayPanel");
        return new StructArrayEditorProvider(tableModel, tableView, container);
    }

    /**
     * Return list of panel creation parameters applicable to currently selected table item.
     */
    @Override
    public List<INewVariableProvider.CreationParams> getCreationParamsForSelection()
    {
        // Each type listed here has a matching case in StructArrayDataProxy.createNewVariable;
        // CELL_ARRAY and DATASET_ARRAY are handled there but are not offered for a selection.
        List<INewVariableProvider.CreationParams> actions = new ArrayList<INewVariableProvider.CreationParams>();
        actions.add(INewVariableProvider.CreationParams.STRUCTURE);
        actions.add(INewVariableProvider.CreationParams.SEPARATE_VARS);
        actions.add(INewVariableProvider.CreationParams.NUMERIC_ARRAY);
        actions.add(INewVariableProvider.CreationParams.TABLE);
        return actions;
    }


    @Override
    public String getSortLabel(ITableController.SortDirection sortDirection )
    {
        // Any value other than ASCENDING, including null, falls through to the descending text.
        if (sortDirection == ITableController.SortDirection.ASCENDING) {
            return ArrayUtils.getResource("structureArray.sortAscending");
        }
        // Descending.
        return ArrayUtils.getResource("structureArray.sortDescending");
    }

    @Override
    public String getSortTooltip(ITableController.SortDirection sortDirection)
    {
        // Tooltip and label are the same string for each direction.
        return getSortLabel(sortDirection);
    }

    @Override
    public void setOpenActionListener(ActionListener actionListener)
    {
        // Forwarded to fModel, so the table model holds the listener.
        fModel.setOpenActionListener(actionListener);
    }

}
