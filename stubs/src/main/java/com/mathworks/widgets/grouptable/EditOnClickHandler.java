// Stand-in for the platform's grouped-table widget (com.mathworks.widgets.grouptable), written from its callers.
package com.mathworks.widgets.grouptable;

import com.mathworks.util.ParameterRunnable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Starts editing a row when an already selected row is clicked once more, in a cell that can be
 * edited (after a pause, so a double click does not count).
 */
public class EditOnClickHandler {
    private final JTable fTable;
    private final ParameterRunnable<Integer> fEditor;
    private boolean fEnabled = true;
    private int fSelectedRowAtPress = -1;
    private Timer fPending;

    public EditOnClickHandler(JTable table, ParameterRunnable<Integer> editor) {
        fTable = table;
        fEditor = editor;
        // The table's own listeners select the clicked row at the press: this one goes first, to note the row selected before it.
        java.awt.event.MouseListener[] others = table.getMouseListeners();
        for (java.awt.event.MouseListener l : others) table.removeMouseListener(l);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                fSelectedRowAtPress = fTable.getSelectedRowCount() == 1 ? fTable.getSelectedRow() : -1;
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                cancelPending();
                final int row = fTable.rowAtPoint(e.getPoint());
                final int column = fTable.columnAtPoint(e.getPoint());
                if (!fEnabled || e.getClickCount() != 1 || !SwingUtilities.isLeftMouseButton(e) || row < 0
                        || row != fSelectedRowAtPress || column < 0 || !fTable.isCellEditable(row, column)) {
                    return;
                }
                fPending = new Timer(600, new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent event) {
                        if (fEnabled && fTable.getSelectedRowCount() == 1 && fTable.getSelectedRow() == row) {
                            fEditor.run(Integer.valueOf(row));
                        }
                    }
                });
                fPending.setRepeats(false);
                fPending.start();
            }
        });
        for (java.awt.event.MouseListener l : others) table.addMouseListener(l);
    }

    private void cancelPending() {
        if (fPending != null) {
            fPending.stop();
            fPending = null;
        }
    }

    public void setEnabled(boolean enabled) {
        fEnabled = enabled;
        if (!enabled) {
            cancelPending();
        }
    }

    public boolean isEnabled() {
        return fEnabled;
    }
}
