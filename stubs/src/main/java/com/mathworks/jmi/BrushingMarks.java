// Stand-in for the host engine's linked-brushing display (part of the Octave-backed engine stand-in): the engine's data manager marks a variable's brushed rows in the Variables editor's tables and copies brushed data.
package com.mathworks.jmi;

import com.mathworks.mlwidgets.array.ArrayTable;
import com.mathworks.widgets.spreadsheet.color.ColorTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;

/** Engine code (the +datamanager functions) calls these through jmi_post. */
public final class BrushingMarks {
    private BrushingMarks() {
    }

    /**
     * The open tables of VAR show its brushing: the cells at the zero-based ROWS and COLUMNS pairs
     * in the colour RGB (0 to 1), in place of the table's earlier brushing layer ("colormodel").
     */
    public static void mark(final String var, final int[] rows, final int[] columns, final double[] rgb) {
        final ColorTableModel model = new ColorTableModel();
        final Color color = new Color((float) rgb[0], (float) rgb[1], (float) rgb[2]);
        for (int i = 0; i < rows.length; i++) model.setColorAt(color, rows[i], columns[i]);
        EventQueue.invokeLater(() -> {
            for (Window w : Window.getWindows()) mark(w, var, model);
        });
    }

    private static void mark(Component c, String var, ColorTableModel model) {
        if (c instanceof ArrayTable && var.equals(((ArrayTable) c).getVariableName())) {
            ArrayTable table = (ArrayTable) c;
            table.getCellColorArrayTableModel().removeColorTableModel((ColorTableModel) table.getClientProperty("colormodel"));
            table.getCellColorArrayTableModel().addColorTableModel(model);
            table.putClientProperty("colormodel", model);
            table.repaint();
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) mark(child, var, model);
        }
    }

    /** The brushed data, as text, on the system clipboard. */
    public static void copy(String text) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
    }
}
