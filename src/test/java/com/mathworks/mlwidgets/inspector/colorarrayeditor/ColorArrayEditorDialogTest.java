/*
 * Builds the dialog on the event thread over a three-colour list and drives its table and buttons
 * by component name. It then checks both the list the dialog was given and the result it reports.
 * The dialog is packed but never shown.
 */
package com.mathworks.mlwidgets.inspector.colorarrayeditor;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.junit.Assume;
import org.junit.Test;

/** The colour-array editor dialog edits the list of colours it is given. */
public class ColorArrayEditorDialogTest {

    /**
     * Searches the component tree depth first and returns the first component with that name, or
     * null.
     */
    private static Component named(Container c, String name) {
        for (Component child : c.getComponents()) {
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                Component found = named((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void movesAddsAndRemovesColoursAndReportsOk() throws Exception {
        Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
        final List<Color> colors = new ArrayList<Color>(Arrays.asList(Color.RED, Color.GREEN, Color.BLUE));
        // One-element arrays let the lambda hand values back to the test thread.
        final int[] result = new int[1];
        final List<Object> shown = new ArrayList<Object>();
        // invokeAndWait blocks until the block has run on the event thread, so the assertions see
        // its results.
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            ColorArrayEditorDialog dialog = ColorArrayEditorDialog.newInstance(
                    frame, "Edit ColorOrder", Dialog.ModalityType.MODELESS, null, colors);
            dialog.pack();
            JTable table = (JTable) named(dialog.getContentPane(), "colorarrayeditor.table");
            // The last column of row 2 shows the colour itself, here BLUE.
            shown.add(table.getValueAt(2, table.getColumnCount() - 1));
            // Trace: moving row 0 down gives GREEN, RED, BLUE, and the added colour must land
            // after BLUE, since removing row 2 then leaves GREEN, RED, BLACK.
            table.getSelectionModel().setSelectionInterval(0, 0);
            ((AbstractButton) named(dialog.getContentPane(), "colorarrayeditor.movedown")).doClick();
            ((AbstractButton) named(dialog.getContentPane(), "colorarrayeditor.addcolor")).doClick();
            table.getSelectionModel().setSelectionInterval(2, 2);
            ((AbstractButton) named(dialog.getContentPane(), "colorarrayeditor.removecolor")).doClick();
            ((AbstractButton) named(dialog.getContentPane(), "colorarrayeditor.ok")).doClick();
            result[0] = dialog.getResult();
            frame.dispose();
        });
        assertEquals(Color.BLUE, shown.get(0));
        // The list passed in is the one checked, so the edits are written into it.
        assertEquals(Arrays.asList(Color.GREEN, Color.RED, Color.BLACK), colors);
        assertEquals(JOptionPane.OK_OPTION, result[0]);
    }
}
