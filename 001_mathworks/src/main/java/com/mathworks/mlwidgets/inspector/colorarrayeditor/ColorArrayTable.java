/*
 * JIDE CellStyleTable that displays and edits color cells, with multi-interval row selection so
 * several colors can be removed together. Cells of class Color are drawn and edited by the ML
 * color renderer and editor, which share one converter. When the table is placed in a scroll pane,
 * the viewport takes the table background.
 */
package com.mathworks.mlwidgets.inspector.colorarrayeditor;

import com.jidesoft.grid.CellStyleTable;
import com.jidesoft.validation.ValidationResult;
import com.mathworks.mlwidgets.inspector.celleditors.color.MLColorCellEditor;
import com.mathworks.mlwidgets.inspector.celleditors.color.MLColorCellRenderer;
import com.mathworks.mlwidgets.inspector.celleditors.color.MLColorConverter;
import com.mathworks.util.ResolutionUtils;

import java.awt.Color;

import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

final class ColorArrayTable extends CellStyleTable {
    private final AncestorListener ancestorListener = new AncestorListener() {
        public void ancestorMoved(final AncestorEvent event) {
        }

        public void ancestorRemoved(final AncestorEvent event) {
        }

        public void ancestorAdded(final AncestorEvent event) {
            // Runs when the table gets an ancestor; inside a scroll pane the parent is the
            // viewport, whose visible area below the last row then matches the rows.
            if (getParent() instanceof JViewport) {
                // Give the enclosing viewport the table background color
                getParent().setBackground(UIManager.getColor("Table.background")); //$NON-NLS-1$
            }
        }
    };

    ColorArrayTable(final TableModel tableModel) {
        super(tableModel);

        if (tableModel == null) {
            throw new IllegalArgumentException("Argument tableModel must not be null"); //$NON-NLS-1$
        }

        setRowSelectionAllowed(true);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        final JTableHeader tableHeader = getTableHeader();
        tableHeader.setReorderingAllowed(false);

        // Makes the table end an open edit when another component takes focus, so a half-typed
        // color is not left pending.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);    //$NON-NLS-1$

        initCustomCellEditorsAndRenderers();

        setName("colorarrayeditor.table"); //$NON-NLS-1$

        addAncestorListener(ancestorListener);

        // Scales the default row height for the display resolution.
        setRowHeight(ResolutionUtils.scaleSize(getRowHeight()));
    }

    private void initCustomCellEditorsAndRenderers() {
        // One converter is shared so the renderer and the editor format colors the same way.
        final MLColorConverter converter = new MLColorConverter(false);

        final MLColorCellRenderer colorPropertyRenderer = new MLColorCellRenderer();
        colorPropertyRenderer.setConverter(converter);

        final MLColorCellEditor colorPropertyEditor = new MLColorCellEditor(false);
        // Invalid input typed into a cell reverts to the previous value.
        colorPropertyEditor.setDefaultErrorBehavior(ValidationResult.FAIL_BEHAVIOR_REVERT);

        colorPropertyEditor.setConverter(converter);

        // Chosen by column class, so they apply only to columns for which the table model reports
        // Color.
        setDefaultRenderer(Color.class, colorPropertyRenderer);
        setDefaultEditor(Color.class, colorPropertyEditor);
    }

}
