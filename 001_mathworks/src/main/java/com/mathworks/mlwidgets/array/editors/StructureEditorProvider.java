package com.mathworks.mlwidgets.array.editors;

import com.mathworks.mlservices.WorkspaceVariable;
import com.mathworks.mlwidgets.array.AbstractTypedViewer;
import com.mathworks.mlwidgets.array.ArrayUtils;
import com.mathworks.mlwidgets.workspace.WorkspaceDialogs;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.widgets.recordlist.RecordlistTable;
import com.mathworks.widgets.spreadsheet.IRegionOpProvider;

import javax.accessibility.AccessibleContext;
import javax.swing.Action;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Provides a panel and the components it contains that will be used for displaying the fields of
 * a structure, one row per field. New fields are inserted above the selected one.
 */
public class StructureEditorProvider extends WorkspaceLikeEditorProvider implements IRegionOpProvider {

    /**
     * Key for the initial shown columns and widths set in createProvider; the same key is given to
     * the table built there.
     */
    private static final String PREF_KEY = "SE_2014b_1";

    /**
     * The engine model that will be used as the backing data for the table.
     */
    private MatlabStructureModel fMatlabStructureModel;

    /**
     * fTable comes from the superclass; the model is kept here so rename, insert and the open
     * action can reach it.
     */
    protected StructureEditorProvider(WorkspaceLikeTable table,
            MatlabStructureModel model, AbstractTypedViewer abstractTypedViewer) {
        super(table, abstractTypedViewer);
        this.fMatlabStructureModel = model;
    }

    /**
     * Creates a provider for <tt>variable</tt>, a structure.
     */
    public static StructureEditorProvider createProvider(WorkspaceVariable variable) {

        MatlabStructureModel model = new MatlabStructureModel(variable);

        // Initially show only the field name and value columns.
        int[] cols = {model.NAME(), model.VALUE()};
        // Set before the table is built with the same key. The field count is passed alongside the
        // column indexes.
        RecordlistTable.setInitialShownColumns(PREF_KEY, cols, model.getFieldCount());
        // One width for each of the two columns set above.
        RecordlistTable.setInitialShownColumnWidths(PREF_KEY, new int[]{COLUMN_WIDTH_MAJOR, COLUMN_WIDTH_MAJOR});

        final WorkspaceLikeTable table = new WorkspaceLikeTable(model, variable, PREF_KEY);
        AbstractTypedViewer viewer = new WorkspaceLikePanel(table);
        viewer.setName("StructurePanel");

        final AccessibleContext ac = table.getAccessibleContext();
        ac.setAccessibleName("Table of fields in the structure named " + variable.getVariableName());

        // Both observers are built from the model and table alone, before the provider exists.
        table.setDeletionObserver(WorkspaceDialogs.getDefaultDeletionObserver(model, table));
        table.setEditingObserver(WorkspaceDialogs.getDefaultEditingObserver(model, table));

        StructureEditorProvider provider = new StructureEditorProvider(table, model, viewer);
        table.setProvider(provider);
        return provider;
    }

    public void setOpenActionListener(ActionListener actionListener) {
        fMatlabStructureModel.setOpenActionListener(actionListener);
    }

    public void setUseMinimalMenus(boolean selected) {
        fTable.setUseMinimalMenus(selected);
    }

    /**
     * Renames the provider.
     *
     * @param title The new name of the variable displayed by this provider.
     */
    public void rename(String title) {
        // Both the model and the table hold the name, so both are renamed.
        fMatlabStructureModel.rename(title);
        fTable.rename(title);
    }

    /**
     * Creates a new field above the first selected one (at the end when none is selected).
     */
    public Action getInsertAction() {
        return new MJAbstractAction(ArrayUtils.getResource("insert.Title")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // With no selection, null is stored; otherwise the NAME column of the row at
                // rows[0] names the field to insert above.
                int[] rows = fTable.getSelectedRowsChron();
                fMatlabStructureModel.setFieldToInsertAbove(rows.length == 0 ? null
                        : String.valueOf(fTable.getModel().getValueAt(rows[0], fMatlabStructureModel.NAME())));
                // The insertion point is stored on the model before the table action runs. When
                // the table has no action under this id, nothing is inserted, but the stored point
                // remains.
                MJAbstractAction create = fTable.getAction(60);
                if (create != null) {
                    create.actionPerformed(e);
                }
            }
        };
    }

    /**
     * Removes the selected fields.
     */
    public Action getDeleteAction() {
        // Null when the table has no action under this id.
        return fTable.getAction(20);
    }
}
